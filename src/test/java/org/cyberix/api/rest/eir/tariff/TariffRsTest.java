/*
 * Tests the tariff endpoints: createOrUpdate of plans and plan maps, the validate, activate and
 * cancel cycle of a staged file per offer type, and the CSV export. Each test gets a fresh data
 * directory and the catalog from TariffData.catalog(). staged() puts rows into
 * eir_or_tariff_stage, taking file id, offer, service, charge type, region and price. Failures
 * come back as HTTP 500 with a JSON message that assertFailure matches in full.
 */
package org.cyberix.api.rest.eir.tariff;

import static com.valrara.support.Rest.post;
import static com.valrara.support.Rest.text;
import static com.valrara.support.TariffData.staged;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.zip.ZipInputStream;

import org.cyberix.commons.utils.ParamBeanFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.commons.enums.ApplicationPropertiesEnum;
import com.valrara.support.TariffData;
import com.valrara.support.TestSupport;

/** /tariff: plan and plan-map records, the staged tariff file, the export. */
class TariffRsTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        TariffData.catalog();
    }

    private static void assertFailure(HttpResponse<byte[]> response, String message) {
        assertEquals(500, response.statusCode());
        // A substring match on the quoted message, so the whole message text must agree, not just
        // its start.
        assertTrue(text(response).contains("\"message\":\"" + message + "\""), text(response));
    }

    @Test
    void planAndPlanMapCreatedWithoutIdUpdatedWithIt() throws Exception {
        // With no id, the request creates the plan.
        assertEquals(200, post("/tariff/tariffPlan/createOrUpdate", "{\"value\":{\"values\":{\"code\":\"PROMO\",\"offer_id\":1,\"isdefault\":false}}}").statusCode());
        Object id = value("SELECT id FROM eir_or_tariff_plan WHERE code = 'PROMO'");
        // Here the id sits beside values, so only the description changes on the existing row.
        post("/tariff/tariffPlan/createOrUpdate", "{\"value\":{\"id\":" + id + ",\"values\":{\"description\":\"Promotion\"}}}");
        assertEquals("Promotion", value("SELECT description FROM eir_or_tariff_plan WHERE id = " + id));
        // Two rows are the catalog's plan plus PROMO, which shows the second call did not create a
        // plan.
        assertEquals(2L, ((Number) value("SELECT count(*) FROM eir_or_tariff_plan")).longValue());

        post("/tariff/tariffPlanMap/createOrUpdate", "{\"value\":{\"values\":{\"customer_id\":7,\"tariff_plan_id\":" + id + "}}}");
        Object mapId = value("SELECT id FROM eir_or_tariff_plan_map");
        // For the plan map, the id is given inside values and the call still updates the row found
        // by customer_id 7.
        post("/tariff/tariffPlanMap/createOrUpdate", "{\"value\":{\"values\":{\"id\":" + mapId + ",\"tariff_plan_id\":900}}}");
        assertEquals(900L, ((Number) value("SELECT tariff_plan_id FROM eir_or_tariff_plan_map WHERE customer_id = 7")).longValue());
    }

    @Test
    void fileValidatedThenActivatedWithIdsPriorityAndHash() throws Exception {
        // The two OF1/SE1 recurring rows differ only in region, which sets the priority order
        // checked at 127.
        staged(11, "OF1", "SE1", "R", "DUBLIN", "100");
        staged(11, "OF1", "SE1", "R", null, "120");
        // SE9 is unknown to the catalog, so this row is rejected.
        staged(11, "OF1", "SE9", "O", null, "50");

        // Activation is refused for a file that has not been validated.
        assertFailure(post("/tariff/activate/TL/11", null), "File 11 is not validated");
        // Validation answers 200 even with a rejected row; the outcome is kept on each row's
        // status.
        assertEquals(200, post("/tariff/validate/TL/11", null).statusCode());
        assertEquals("Unknown service SE9", value("SELECT error_message FROM eir_or_tariff_stage WHERE status = 'REJECTED'"));
        assertEquals(2L, ((Number) value("SELECT count(*) FROM eir_or_tariff_stage WHERE status = 'VALID'")).longValue());

        // After the bad service is corrected in the stage, revalidating makes all three rows
        // valid, which the counts at 123 and 129 rely on.
        sql("UPDATE eir_or_tariff_stage SET service = 'SE2' WHERE service = 'SE9'");
        post("/tariff/validate/TL/11", null);
        // Activation must use the offer type the file was validated with.
        assertFailure(post("/tariff/activate/IN/11", null), "File 11 was not validated for offer type IN");
        assertFailure(post("/tariff/activate/TL/12", null), "Unknown file 12");
        assertEquals(200, post("/tariff/activate/TL/11", null).statusCode());

        // All three rows land on offer 1 and plan 900, with every derived reference and the hash
        // filled in.
        assertEquals(3L, ((Number) value("SELECT count(*) FROM eir_or_tariff WHERE offer_id = 1 AND tariff_plan_id = 900 AND rec_calendar IS NOT NULL"
                + " AND accounting_code_id IS NOT NULL AND invoice_subcat_id IS NOT NULL AND tax_class IS NOT NULL AND hash_code IS NOT NULL")).longValue());
        // SE2 resolves to service id 2.
        assertEquals(2L, ((Number) value("SELECT service_id FROM eir_or_tariff WHERE charge_type = 'O'")).longValue());
        // the row naming a region is more specific: fewer wildcards, first in ascending priority
        assertEquals("DUBLIN", value("SELECT region FROM eir_or_tariff ORDER BY priority, id LIMIT 1"));
        // Each activated tariff gets its own hash.
        assertEquals(3L, ((Number) value("SELECT count(DISTINCT hash_code) FROM eir_or_tariff")).longValue());
        assertEquals(3L, ((Number) value("SELECT count(*) FROM eir_or_tariff_stage WHERE status = 'ACTIVATED'")).longValue());
    }

    @Test
    void validationChecksOfferTypeAndMandatoryValues() throws Exception {
        // Price "NULL" leaves the price missing, and OF2 is not a TL offer.
        staged(13, "OF2", "SE2", "O", null, "NULL");
        staged(13, "OF7", "SE2", "O", null, "1");
        post("/tariff/validate/TL/13", null);
        // When both checks fail they are joined with "; ", the missing value first.
        assertEquals("Missing price; Offer OF2 is not of offer type TL", value("SELECT error_message FROM eir_or_tariff_stage WHERE offer = 'OF2'"));
        assertEquals("Unknown offer OF7", value("SELECT error_message FROM eir_or_tariff_stage WHERE offer = 'OF7'"));
        // An unsupported offer type fails the whole request, not single rows.
        assertFailure(post("/tariff/validate/XX/13", null), "Unsupported offer type XX");
    }

    @Test
    void cancelWithdrawsTheFile() throws Exception {
        staged(14, "OF1", "SE1", "O", null, "10");
        staged(15, "OF1", "SE1", "O", null, "10");
        // Cancel deletes only file 14's rows.
        assertEquals(200, post("/tariff/cancel/14", null).statusCode());
        assertEquals(0L, ((Number) value("SELECT count(*) FROM eir_or_tariff_stage WHERE file_id = 14")).longValue());
        assertEquals(1L, ((Number) value("SELECT count(*) FROM eir_or_tariff_stage WHERE file_id = 15")).longValue());
        // Once its rows are gone, the file is unknown.
        assertFailure(post("/tariff/cancel/14", null), "Unknown file 14");
    }

    @Test
    void exportWritesTheOfferTypesTariffsZippedAboveTheThreshold() throws Exception {
        staged(16, "OF1", "SE1", "O", "CORK", "10");
        // OF2 is not of type TL, so the GALWAY row must be left out of a TL export.
        staged(16, "OF2", "SE2", "O", "GALWAY", "10");
        String export = "{\"fileName\":\"%s\",\"fileFormatCode\":\"CSV\",\"exportValidTable\":false,\"exportType\":\"TL\","
                + "\"pagingAndFiltering\":{\"filters\":{\"file_id\":16}}}";
        HttpResponse<byte[]> response = post("/tariff/export", String.format(export, "tl.csv"));
        assertEquals(200, response.statusCode());
        // The header starts with the stage columns, so unvalidated staged rows are exported.
        assertTrue(text(response).startsWith("id,file_id,status"), text(response));
        assertTrue(text(response).contains("CORK") && !text(response).contains("GALWAY"), text(response));

        // A limit of 0.0001 MB is about 105 bytes, so the CSV is larger and comes back zipped as
        // tl.zip.
        ParamBeanFactory.getAppScopeInstance().setProperty(ApplicationPropertiesEnum.DOWNLOAD_MAX_FILE_SIZE_MEGA_BYTE.getKey(), "0.0001");
        response = post("/tariff/export", String.format(export, "tl.csv"));
        assertEquals("attachment; filename=\"tl.zip\"", response.headers().firstValue("Content-Disposition").orElse(null));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.body()))) {
            // The zip entry keeps the requested CSV name.
            assertEquals("tl.csv", zip.getNextEntry().getName());
        }
        // A blank file name is rejected.
        assertFailure(post("/tariff/export", String.format(export, " ")), "Export file name is missing");
    }
}
