/*
 * Runs the technical-fields script on either the tariff stage table or the live tariff table and
 * checks the priority and hash_code values it writes. The rows come from the TariffData catalog,
 * staged rows, and the validate and activate REST calls. The priority and hash_code flags, passed
 * as strings, each switch one field on or off independently.
 */
package com.valrara.script;

import static com.valrara.support.Rest.post;
import static com.valrara.support.TariffData.staged;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TariffData;
import com.valrara.support.TestSupport;

class GenerateTariffsTechnicalFieldsScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        TariffData.catalog();
    }

    private static void run(String tableName, String priority, String hashCode) throws Exception {
        Map<String, Object> context = new HashMap<>();
        context.put("tableName", tableName);
        context.put("priority", priority);
        context.put("hash_code", hashCode);
        Launcher.runScript("GenerateTariffsTechnicalFieldsScript", context);
    }

    @Test
    void setsPriorityAndHashCodeOnStageAndValidRowsAlike() throws Exception {
        // The two staged rows differ only in region, which is how the checks tell them apart.
        staged(31, "OF1", "SE1", "R", "DUBLIN", "100");
        staged(31, "OF1", "SE1", "R", null, "100");
        // With both flags on the stage table, DUBLIN gets priority 46 and the row without a region
        // gets 47.
        run("EIR_OR_TARIFF_STAGE", "true", "true");
        assertEquals("46", value("SELECT priority FROM eir_or_tariff_stage WHERE region = 'DUBLIN'"));
        assertEquals("47", value("SELECT priority FROM eir_or_tariff_stage WHERE region IS NULL"));

        // Validating and activating list 31 puts the staged rows into eir_or_tariff. Their fields
        // are then cleared so that the next run alone sets them.
        post("/tariff/validate/TL/31", null);
        post("/tariff/activate/TL/31", null);
        TestSupport.sql("UPDATE eir_or_tariff SET priority = NULL, hash_code = NULL");
        // With only hash_code requested, the live row gets the same hash as its staged row, and
        // its priority stays null.
        run("EIR_OR_TARIFF", "false", "true");
        assertEquals(value("SELECT hash_code FROM eir_or_tariff_stage WHERE region = 'DUBLIN'"), value("SELECT hash_code FROM eir_or_tariff WHERE region = 'DUBLIN'"));
        assertEquals(null, value("SELECT priority FROM eir_or_tariff WHERE region = 'DUBLIN'"));

        // a row whose offer has no known offer type keeps its fields
        TestSupport.sql("UPDATE cat_offer_template_category SET cf_values = '{\"offerType\":[{\"string\":\"NOPE\"}]}' WHERE id = 2",
                "UPDATE eir_or_tariff SET offer_id = 2, priority = '77' WHERE region IS NULL");
        run("EIR_OR_TARIFF", "true", "false");
        // DUBLIN gets the same priority, 46, that it had on the stage table.
        assertEquals("46", value("SELECT priority FROM eir_or_tariff WHERE region = 'DUBLIN'"));
        assertEquals("77", value("SELECT priority FROM eir_or_tariff WHERE region IS NULL"));
    }

    @Test
    void refusesNoFieldAndUnknownTable() {
        // Both flags set to false is refused.
        assertEquals("You must specify at least one field to be generated (priority or hash_code).",
                assertThrows(BusinessException.class, () -> run("EIR_OR_TARIFF_STAGE", "false", "false")).getMessage());
        // Both flags are on here, so the refusal comes from the table name.
        assertEquals("Unsupported table name: EIR_OTHER", assertThrows(BusinessException.class, () -> run("EIR_OTHER", "true", "true")).getMessage());
    }
}
