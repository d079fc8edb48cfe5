/*
 * Runs the sub-duct segment charge script for 2026-11-15 on offer OF2 with a standard unit of 50.
 * For each subscription, the test checks how its area and price are split into two parts in
 * eir_sub_duct_tariff, and the rated charge that results. All ducts share segment S1, of length
 * 10m, and a tariff of 2.
 */
package com.valrara.script;

import static com.valrara.support.TestSupport.quote;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

class CalculateSubDuctSegmentChargesScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        ChargeData.offer(2);
        // The single tariff on offer 2 has no plan and no dates. Its price of 2 is what the tariff
        // rows are filtered on as configured_price.
        ChargeData.tariff(2, null, "2", "Sub-duct rental", null, null);
        sql("INSERT INTO eir_segment (id, segment_code, segment_length) VALUES (1, 'S1', '10m')");
        duct(3, 1, "4000mm²", null);
        duct(1, 1, "3000mm²", null);
        duct(4, 1, "1000mm²", null);
        // Subscription 5's duct ended on 2026-11-01, before the billing date, so it gets neither a
        // tariff row nor a charge.
        duct(5, 1, "9000mm²", "2026-11-01");
        duct(2, 2, "6000mm²", null);
    }

    /**
     * Each duct gets its own subscription on offer 2 with the given billing account, and all ducts
     * start on 2026-01-01 on segment 1.
     */
    private static void duct(long subscriptionId, long ba, String area, String endDate) throws Exception {
        ChargeData.subscription(subscriptionId, ba, null, 2);
        sql("INSERT INTO eir_sub_duct_segment (segment_id, segment_area, billing_account_id, subscription_id, version, start_date, end_date) VALUES (1, '"
                + area + "', " + ba + ", " + subscriptionId + ", 0, '2026-01-01', " + quote(endDate) + ")");
    }

    private static void run() throws Exception {
        Map<String, Object> context = new HashMap<>();
        context.put("billingDate", "2026-11-15");
        context.put("offerTemplateCode", "OF2");
        // The key carries the unit in its name, and the value is passed as text.
        context.put("standardUnit(cm2)", "50");
        Launcher.runScript("CalculateSubDuctSegmentChargesScript", context);
    }

    @Test
    void theFirstDuctPaysTheLengthAndTheOthersTheirShareBeyondTheStandardUnit() throws Exception {
        run();

        assertEquals("1 1000 mm 2000 mm 0.000 8.000;2 5000 mm 1000 mm 20.000 4.000;3 4000 mm - 20.000 -;4 1000 mm - 4.000 -",
                value("SELECT string_agg(concat_ws(' ', subscription_id, segment_area_part1, coalesce(segment_area_part2, '-'), round(calculated_price_part1, 3),"
                        + " coalesce(CAST(round(calculated_price_part2, 3) AS text), '-')), ';' ORDER BY subscription_id) FROM eir_sub_duct_tariff"
                        + " WHERE billing_date = '2026-11-15' AND configured_price = 2"));

        // Each charge is the sum of a subscription's two price parts, such as 0 + 8 for
        // subscription 1 and 20 + 4 for subscription 2. Each wallet operation carries the segment
        // code S1.
        assertEquals("1 8.000 S1;2 24.000 S1;3 20.000 S1;4 4.000 S1",
                value("SELECT string_agg(concat_ws(' ', wo.subscription_id, round(rt.amount_without_tax, 3), CAST(wo.cf_values AS jsonb)->'SEGMENT_CODE'->0->>'string'),"
                        + " ';' ORDER BY wo.subscription_id) FROM billing_wallet_operation wo JOIN billing_rated_transaction rt ON rt.id = wo.rated_transaction_id"
                        + " WHERE rt.description = 'Sub-duct rental' AND rt.status = 'OPEN'"));
        // One rated transaction for each of the four live ducts.
        assertEquals(4L, ((Number) value("SELECT count(*) FROM billing_rated_transaction")).longValue());
    }
}
