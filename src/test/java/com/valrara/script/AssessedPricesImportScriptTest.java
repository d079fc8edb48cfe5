/*
 * Runs the assessed-prices import script on one record at a time and reads back the
 * SERVICE_PARAMETERS versions of the service instance. A matching old price closes the version
 * open at the effective date and opens one carrying the new price. A different old price, or a
 * version without a period, makes the script throw a BusinessException and leaves the field
 * unchanged.
 */
package com.valrara.script;

import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.DateUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

class AssessedPricesImportScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        ChargeData.offer(1);
        ChargeData.subscription(1, 1, null, 1);
        // One version from 2026-01-01 with no end, whose SI entry is itself a JSON string holding
        // amt 1200. This is why versions() casts SI to json a second time.
        sql("UPDATE billing_service_instance SET cf_values = '{\"SERVICE_PARAMETERS\":[{\"from\":\"2026-01-01\",\"priority\":1,"
                + "\"mapString\":{\"SI\":\"{\\\"bandwidth\\\":\\\"1G\\\",\\\"amt\\\":\\\"1200\\\"}\"}}]}'");
    }

    /**
     * Only the old price varies between tests. Account BA1, subscription SUB1, service SE1,
     * effective date 2026-12-01 and new price 1500 stay fixed.
     */
    private static void run(String oldPrice) throws Exception {
        Map<String, Object> record = new HashMap<>();
        record.put("billing_account_code", "BA1");
        record.put("subscription_code", "SUB1");
        record.put("service_code", "SE1");
        record.put("effective_date", DateUtils.parseDateWithPattern("2026-12-01", "yyyy-MM-dd"));
        record.put("old_price", new BigDecimal(oldPrice));
        record.put("new_price", new BigDecimal("1500"));
        Map<String, Object> context = new HashMap<>();
        context.put("record", record);
        Launcher.runScript("AssessedPricesImportScript", context);
    }

    private static Object versions() throws Exception {
        // Renders each version as from..to followed by its amt, joined by ';', with a missing
        // bound shown as empty.
        return value("SELECT string_agg(coalesce(v->>'from', '') || '..' || coalesce(v->>'to', '') || ' ' || (CAST(v->'mapString'->>'SI' AS json)->>'amt'), ';')"
                + " FROM billing_service_instance, json_array_elements(CAST(cf_values AS json)->'SERVICE_PARAMETERS') v");
    }

    @Test
    void theOldVersionIsClosedAtTheEffectiveDateAndOneWithTheNewPriceOpens() throws Exception {
        run("1200");

        // The old version ends on the effective date, where the new one starts open-ended. Both
        // dates are written back in ISO instant form.
        assertEquals("2026-01-01T00:00:00Z..2026-12-01T00:00:00Z 1200;2026-12-01T00:00:00Z.. 1500", versions());
    }

    @Test
    void aRecordWhoseOldPriceDiffersIsRejected() throws Exception {
        // The message quotes the stored amt 1200 as found and the record's old price 1100 as
        // expected, and it names the service by id, 1, rather than by code.
        assertEquals("Subscription 'SUB1' service '1' service parameters for period '2026-01-01 - ' have special assessed price '1200' that is different from expected one '1100'",
                assertThrows(BusinessException.class, () -> run("1100")).getMessage());
        // The from date is still in its seeded short form, which shows the field was not
        // rewritten.
        assertEquals("2026-01-01.. 1200", versions());
    }

    @Test
    void aVersionWithoutPeriodIsReportedAsABusinessError() throws Exception {
        // A single version with neither a from nor a to date.
        sql("UPDATE billing_service_instance SET cf_values = '{\"SERVICE_PARAMETERS\":[{\"mapString\":{\"SI\":\"{\\\"amt\\\":\\\"1200\\\"}\"}}]}'");

        assertEquals("Subscription 'SUB1' service '1' has service parameters without a period, which cannot be closed at the effective date",
                assertThrows(BusinessException.class, () -> run("1200")).getMessage());
        assertEquals(".. 1200", versions());
    }
}
