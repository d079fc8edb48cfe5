/*
 * Runs the pole-access charge script for billing date 2026-11-15 on offer OF1. The tests check the
 * contribution rows written per pole and subscription, and the rated charges grouped per billing
 * account and contribution share. setUp gives three subscriptions, two tariff plans with dated
 * tariffs, and a 23% tax on every tariff, while pole() adds one holder of a pole code. The first
 * test runs the script twice to show that a rerun for the same date adds nothing, and the second
 * covers the refusals.
 */
package com.valrara.script;

import static com.valrara.support.TestSupport.quote;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

class CalculatePoleAccessChargesScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        ChargeData.offer(1);
        for (long id = 1; id <= 3; id++) {
            ChargeData.subscription(id, id, null, 1);
        }
        sql("INSERT INTO eir_or_tariff_plan (id, code, offer_id, isdefault) VALUES (1, 'STD', 1, true), (2, 'PROMO', 1, false)");
        // Only the default STD plan's current tariff of 40, named Pole, shows up in the charges.
        // The PROMO tariff of 99 and the Old pole tariff of 30 that ended on 2026-01-01 are not
        // used.
        ChargeData.tariff(1, 2L, "99", "Promo", "2026-01-01", null);
        ChargeData.tariff(1, 1L, "40", "Pole", "2026-01-01", null);
        ChargeData.tariff(1, 1L, "30", "Old pole", "2025-01-01", "2026-01-01");
        // Mappings are deleted before taxes and tax classes because they reference both. Every
        // tariff then gets tax class 1, mapped to VAT23 at 23%, which gives each rated transaction
        // a 23.00 rate and a with-tax to without-tax ratio of 1.23.
        sql("DELETE FROM billing_tax_mapping", "DELETE FROM billing_tax", "DELETE FROM billing_tax_class", "INSERT INTO billing_tax_class (id, code) VALUES (1, 'TC23')",
                "INSERT INTO billing_tax (id, code, tax_percentage) VALUES (1, 'VAT23', 23)", "INSERT INTO billing_tax_mapping (tax_class_id, tax_id) VALUES (1, 1)",
                "UPDATE eir_or_tariff SET tax_class = 1");
    }

    /**
     * Each holder row uses the subscription id as its billing account id and starts on 2026-01-01.
     * A null endDate keeps the pole current.
     */
    private static void pole(String barCode, long subscriptionId, String endDate) throws Exception {
        sql("INSERT INTO eir_pole_access (bar_code, subscription_id, billing_account_id, version, start_date, end_date) VALUES ('" + barCode + "', "
                + subscriptionId + ", " + subscriptionId + ", 0, '2026-01-01', " + quote(endDate) + ")");
    }

    private static Map<String, Object> run(String offerTemplateCode) throws Exception {
        Map<String, Object> context = new HashMap<>();
        context.put("billingDate", "2026-11-15");
        context.put("offerTemplateCode", offerTemplateCode);
        return Launcher.runScript("CalculatePoleAccessChargesScript", context);
    }

    @Test
    void contributionsAndChargesPerAccountAndContribution() throws Exception {
        for (long s = 1; s <= 3; s++) {
            pole("P1", s, null);
            pole("P5", s, null);
        }
        pole("P4", 1, null);
        pole("P4", 2, null);
        pole("P2", 1, null);
        // P3 ends on 2026-06-01, before the billing date, so it gets no contribution and no
        // charge.
        pole("P3", 1, "2026-06-01");

        // Running twice still leaves nine contributions for the date and six rated transactions,
        // so a rerun adds no duplicates.
        run("OF1");
        run("OF1");

        // Each share matches 1/(n+1) for n current holders: P1 and P5 with three holders give
        // 0.2500, P4 with two gives 0.3333, and P2 with one gives 0.5000.
        assertEquals("P1=0.2500,P1=0.2500,P1=0.2500,P2=0.5000,P4=0.3333,P4=0.3333,P5=0.2500,P5=0.2500,P5=0.2500",
                value("SELECT string_agg(p.bar_code || '=' || c.contribution_percentage, ',' ORDER BY p.bar_code, p.subscription_id)"
                        + " FROM eir_pole_access_contribution c JOIN eir_pole_access p ON p.id = c.pole_access_id WHERE c.billing_date = '2026-11-15'"));
        // Charges are 40 times the share, summed per account and share. For account 1, P2 gives 40
        // × 0.5000 = 20.000, P4 gives 40 × 0.3333 = 13.332 (using the rounded share), and P1 and
        // P5 together give 2 × 40 × 0.2500 = 20.000.
        assertEquals("1 1 Pole @33.33% 13.332;1 1 Pole @50.00% 20.000;1 2 Poles @25.00% 20.000;2 1 Pole @33.33% 13.332;2 2 Poles @25.00% 20.000;"
                + "3 2 Poles @25.00% 20.000",
                value("SELECT string_agg(wo.billing_account_id || ' ' || wo.description || ' ' || round(rt.amount_without_tax, 3), ';'"
                        + " ORDER BY wo.billing_account_id, wo.description) FROM billing_wallet_operation wo"
                        + " JOIN billing_rated_transaction rt ON rt.id = wo.rated_transaction_id AND rt.status = 'OPEN' AND rt.amount_with_tax = wo.amount_with_tax"));
        assertEquals(6L, ((Number) value("SELECT count(*) FROM billing_rated_transaction")).longValue());
        assertEquals("23.00 1.23", value("SELECT DISTINCT round(tax_percent, 2) || ' ' || round(amount_with_tax / amount_without_tax, 2) FROM billing_rated_transaction"));
    }

    @Test
    void aMissingOrUnknownOfferOrNoPoleIsRefused() throws Exception {
        // Every refusal is wrapped in the same prefix naming the calculation.
        assertEquals("Error during pole access charge calculation: The offer template code is missing.",
                assertThrows(BusinessException.class, () -> run(null)).getMessage());
        assertEquals("Error during pole access charge calculation: OfferTemplate with code=NOPE does not exist.",
                assertThrows(BusinessException.class, () -> run("NOPE")).getMessage());
        // setUp adds no poles, so a valid offer still fails here. The date appears as
        // day/month/year with a time.
        assertEquals("Error during pole access charge calculation: No pole access found for processing on 15/11/2026 00:00:00",
                assertThrows(BusinessException.class, () -> run("OF1")).getMessage());
    }
}
