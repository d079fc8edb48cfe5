/*
 * Tests the tax-mapping file cycle: validate, activate into billing_tax_mapping, cancel and
 * export. setUp clears the stage and all mappings, then recreates tax class TCX and tax VATX at
 * 23%, both with id 951. They are deleted first so the inserts do not clash when the data is kept
 * between runs.
 */
package org.cyberix.api.rest.eir.tax;

import static com.valrara.support.Rest.post;
import static com.valrara.support.Rest.text;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

/** /tax/taxMapping: the staged tax-mapping file, activated into the platform's tax mappings. */
class TaxRsTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        sql("DELETE FROM eir_or_tax_mapping_stage", "DELETE FROM billing_tax_mapping", "DELETE FROM billing_tax WHERE code = 'VATX'",
                "DELETE FROM billing_tax_class WHERE code = 'TCX'", "INSERT INTO billing_tax_class (id, code) VALUES (951, 'TCX')",
                "INSERT INTO billing_tax (id, code, tax_percentage) VALUES (951, 'VATX', 23)");
    }

    @Test
    void validMappingsActivatedWithIds() throws Exception {
        // Four rows are staged: one valid row, one unknown tax, one without tax_class or
        // valid_from, and one in file 52.
        sql("INSERT INTO eir_or_tax_mapping_stage (file_id, tax_class, tax, valid_from) VALUES (51, 'TCX', 'VATX', '2026-01-01'),"
                + " (51, 'TCX', 'VAT99', '2026-01-01'), (51, NULL, 'VATX', NULL), (52, 'TCX', 'VATX', NULL)");
        post("/tax/taxMapping/validate/51", null);
        assertEquals("Unknown tax VAT99", value("SELECT error_message FROM eir_or_tax_mapping_stage WHERE tax = 'VAT99'"));
        // The row with a null valid_from reports only the missing tax_class.
        assertEquals("Missing tax_class", value("SELECT error_message FROM eir_or_tax_mapping_stage WHERE tax_class IS NULL"));
        assertEquals(200, post("/tax/taxMapping/activate/51", null).statusCode());
        // The date-only valid_from is stored as midnight, and the mapping reaches the 951 rows
        // through its ids.
        assertEquals("23|2026-01-01 00:00:00", value("SELECT CAST(t.tax_percentage AS int) || '|' || m.valid_from FROM billing_tax_mapping m"
                + " JOIN billing_tax t ON t.id = m.tax_id JOIN billing_tax_class c ON c.id = m.tax_class_id WHERE c.code = 'TCX'"));
        // Only the valid row is activated.
        assertEquals(1L, ((Number) value("SELECT count(*) FROM billing_tax_mapping")).longValue());

        post("/tax/taxMapping/cancel/52", null);
        assertEquals(0L, ((Number) value("SELECT count(*) FROM eir_or_tax_mapping_stage WHERE file_id = 52")).longValue());
        // The export keeps tax_class and tax as adjacent CSV columns.
        assertTrue(text(post("/tax/taxMapping/export", "{\"filters\":{\"status\":\"ACTIVATED\"}}")).contains(",TCX,VATX,"));
    }
}
