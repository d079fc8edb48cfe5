/*
 * Checks how the module rates charges when the platform's RatingJob runs with a rating date, by
 * reading back the wallet operations it writes. Subscription 1 holds a monthly rental and a
 * one-shot connection on service template 1. Its parameters switch from 100M to 1G on 2026-11-11,
 * and both periods are SLA GOLD. Subscription 2 repeats this on template 2, which has no tariffs.
 * All tariffs carry tax class TC23, which maps to VAT at 23 %. Each test adds data (discounts,
 * SLAs, a customer plan, end points), runs the job and compares one summary string of all wallet
 * operations.
 */
package com.valrara.service.rating;

import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

/**
 * The module's rating of the charges the platform's rating engine (stand-in job RatingJob) hands it: a line whose
 * bandwidth changes on 11/11 (monthly rental, 100M at 300 then 1G at 600, SLA GOLD), its one-shot connection, and a
 * service without tariffs.
 */
class ChargeRatingServiceTest {

    /**
     * Each operation reads as code, MM-DD of its start date (or its operation date for one-shots),
     * and the amounts without and with tax. For example, "SE1_RC 11-01 100.00/123.00". Operations
     * are joined with ';' in charge-instance, start-date and code order, so the expected strings
     * are stable.
     */
    private static final String RATED = "SELECT string_agg(code || ' ' || coalesce(to_char(start_date, 'MM-DD'), to_char(operation_date, 'MM-DD')) || ' '"
            + " || round(amount_without_tax, 2) || '/' || round(amount_with_tax, 2), ';' ORDER BY charge_instance_id, start_date, code) FROM billing_wallet_operation";

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        ChargeData.offer(1);
        ChargeData.offer(2);
        // The first period runs 11-01 to 11-11 at priority 1, and the second is open-ended from
        // 11-11 at priority 2. Quotes are double-escaped because the map value is itself a JSON
        // string inside JSON inside SQL.
        String parameters = "{\"SERVICE_PARAMETERS\":[{\"from\":\"2026-11-01\",\"to\":\"2026-11-11\",\"priority\":1,\"mapString\":{\"SI\":\"{\\\"bandwidth\\\":\\\"100M\\\",\\\"sla\\\":\\\"GOLD\\\"}\"}},"
                + "{\"from\":\"2026-11-11\",\"priority\":2,\"mapString\":{\"SI\":\"{\\\"bandwidth\\\":\\\"1G\\\",\\\"sla\\\":\\\"GOLD\\\"}\"}}]}";
        // Plan STD is the offer's default. It has 300 for 100M, 600 for 1G, a priority-2 price of
        // 900 with no bandwidth, and a 150 one-shot for 100M. Plan CUSTOMER has only 240 and 480.
        sql("DELETE FROM eir_sub_endpoint", "DELETE FROM eir_or_flat_discount", "DELETE FROM eir_or_sla", "DELETE FROM eir_or_tariff_plan_map", "DELETE FROM billing_tax_mapping", "DELETE FROM billing_tax",
                "DELETE FROM billing_tax_class", "DELETE FROM ar_customer_account WHERE id = 9101", "DELETE FROM crm_customer WHERE id = 9101",
                "DELETE FROM cat_calendar WHERE id = 9101", "INSERT INTO crm_customer (id, code) VALUES (9101, 'CUST')",
                "INSERT INTO ar_customer_account (id, code, customer_id) VALUES (9101, 'CA', 9101)", "INSERT INTO cat_calendar (id, code, period_months) VALUES (9101, 'MONTHLY', 1)",
                "INSERT INTO billing_tax_class (id, code) VALUES (1, 'TC23')", "INSERT INTO billing_tax (id, code, tax_percentage) VALUES (1, 'VAT23', 23)",
                "INSERT INTO billing_tax_mapping (tax_class_id, tax_id) VALUES (1, 1)", "INSERT INTO billing_invoice_sub_cat (id, code) VALUES (9101, 'RENT') ON CONFLICT DO NOTHING",
                "INSERT INTO billing_accounting_code (id, code) VALUES (9101, 'RENT') ON CONFLICT DO NOTHING",
                "INSERT INTO billing_billing_account (id, code, customer_account_id) VALUES (1, 'BA1', 9101)",
                "INSERT INTO billing_user_account (id, code, billing_account_id) VALUES (1, 'UA1', 1)",
                "INSERT INTO billing_subscription (id, code, user_account_id, offer_id) VALUES (1, 'SUB1', 1, 1), (2, 'SUB2', 1, 1)",
                "INSERT INTO billing_service_instance (id, code, subscription_id, service_template_id, cf_values) VALUES (1, 'SI1', 1, 1, '" + parameters + "'),"
                        + " (2, 'SI2', 2, 2, '" + parameters + "')",
                "INSERT INTO billing_charge_instance (id, code, charge_type, status, subscription_id, service_instance_id, calendar_id, subscription_date, charge_date) VALUES"
                        + " (1, 'RC', 'R', 'ACTIVE', 1, 1, 9101, '2026-11-01', NULL), (2, 'NRC', 'O', 'ACTIVE', 1, 1, NULL, NULL, '2026-11-05'),"
                        + " (3, 'RC2', 'R', 'ACTIVE', 2, 2, 9101, '2026-11-01', NULL), (4, 'NRC2', 'O', 'ACTIVE', 2, 2, NULL, NULL, '2026-11-05')",
                "INSERT INTO eir_or_tariff_plan (id, code, offer_id, isdefault) VALUES (1, 'STD', 1, true), (2, 'CUSTOMER', 1, false)",
                "INSERT INTO eir_or_tariff (offer_id, tariff_plan_id, service_id, charge_type, bandwidth, price, rec_calendar, tax_class, invoice_subcat_id,"
                        + " accounting_code_id, valid_from, priority) VALUES (1, 1, 1, 'R', '100M', 300, 9101, 1, 9101, 9101, '2026-01-01', '1'),"
                        + " (1, 1, 1, 'R', '1G', 600, 9101, 1, 9101, 9101, '2026-01-01', '1'), (1, 1, 1, 'R', NULL, 900, 9101, 1, 9101, 9101, '2026-01-01', '2'),"
                        + " (1, 1, 1, 'O', '100M', 150, NULL, 1, 9101, 9101, '2026-01-01', '1'),"
                        + " (1, 2, 1, 'R', '100M', 240, 9101, 1, 9101, 9101, '2026-01-01', '1'), (1, 2, 1, 'R', '1G', 480, 9101, 1, 9101, 9101, '2026-01-01', '1')");
    }

    private static JobExecutionResultImpl rate() throws Exception {
        // The default rating date 2026-11-30 covers all of November, so the rental is prorated
        // over 30 days.
        return rate("2026-11-30");
    }

    private static JobExecutionResultImpl rate(String ratingDate) throws Exception {
        return Launcher.runJob("RatingJob", Map.of("ratingDate", ratingDate));
    }

    @Test
    void eachServiceParameterPeriodIsRatedAtItsTariffProratedAndAOneShotOnce() throws Exception {
        JobExecutionResultImpl result = rate();
        // The second run must add nothing: the expected string lists each operation once.
        rate();

        // 300 * 10/30 and 600 * 20/30, at 23 %; the one-shot connection of 11/05 at the 100M parameters
        assertEquals("SE1_RC 11-01 100.00/123.00;SE1_RC 11-11 400.00/492.00;SE1_NRC 11-05 150.00/184.50", value(RATED));
        // Only the first run's errors are checked. Service template 2 has no tariff, so instances
        // 3 and 4 each fail at their own operation date.
        assertEquals(List.of("Charge instance 3: Unable to determine a tariff for customer CUST, offer OF1 and operation date 2026-11-01 00:00:00.0",
                "Charge instance 4: Unable to determine a tariff for customer CUST, offer OF1 and operation date 2026-11-05 00:00:00.0"), result.getErrors());
    }

    @Test
    void flatDiscountAndSlaSurchargeApply() throws Exception {
        // The discount applies to recurring charges of customer account 9101 with any migration
        // code. Only the GOLD SLA matches the service parameters, so the SILVER row produces
        // nothing.
        sql("INSERT INTO eir_or_flat_discount (code, customer_account, charge_type, migration_code, valid_from, percent) VALUES ('FD', 9101, 'R', '*', '2026-01-01', 10)",
                "INSERT INTO eir_or_sla (service_id, code, valid_from, percent, invoice_sub_cat, accounting_code, description) VALUES (1, 'GOLD', '2026-01-01', 5, 9101, 9101, 'SLA')",
                "INSERT INTO eir_or_sla (service_id, code, valid_from, percent, invoice_sub_cat, accounting_code, description) VALUES (1, 'SILVER', '2026-01-01', 3, 9101, 9101, 'SLA')");

        rate();

        // 10 % off the rental; SLA 5 % of 90 + 360 over the SLA period
        assertEquals("GOLD 11-01 22.50/27.68;SE1_RC 11-01 90.00/110.70;SE1_RC 11-11 360.00/442.80;SE1_NRC 11-05 150.00/184.50", value(RATED));
    }

    @Test
    void theCustomersTariffPlanComesBeforeTheOffersDefault() throws Exception {
        // Mapping customer 9101 to plan 2 makes its prices win. Only charge instance 1 is kept, so
        // no error or one-shot line remains.
        sql("INSERT INTO eir_or_tariff_plan_map (customer_id, tariff_plan_id) VALUES (9101, 2)", "DELETE FROM billing_charge_instance WHERE id <> 1");

        rate();

        // 240 * 10/30 and 480 * 20/30
        assertEquals("SE1_RC 11-01 80.00/98.40;SE1_RC 11-11 320.00/393.60", value(RATED));
    }

    @Test
    void theEndPointsWorkplaceZoneIsKeptInTheParametersAndAChangeStartsANewVersion() throws Exception {
        sql("DELETE FROM billing_charge_instance WHERE id <> 1",
                "INSERT INTO eir_sub_endpoint (subscription_id, ep_end, ep_version, ep_start_date, workplace_zone) VALUES (1, 'A', 1, '2026-01-01', 'WZ-DUB')");
        rate();
        // The zone changes between the two runs, so the second run has to notice the difference.
        sql("UPDATE eir_sub_endpoint SET workplace_zone = 'WZ-CRK'");

        // Rating on to 2026-12-15 adds a parameter version from 12-01 carrying WZ-CRK. The
        // November versions keep WZ-DUB.
        rate("2026-12-15");

        assertEquals("2026-11-01T00:00:00Z WZ-DUB;2026-11-11T00:00:00Z WZ-DUB;2026-12-01T00:00:00Z WZ-CRK",
                value("SELECT string_agg((v->>'from') || ' ' || (CAST(v->'mapString'->>'SI' AS json)->>'workplace_zone_a'), ';')"
                        + " FROM billing_service_instance, json_array_elements(CAST(cf_values AS json)->'SERVICE_PARAMETERS') v WHERE id = 1"));
        // December is a whole month at 1G: 600, and 600 × 1.23 = 738.
        assertEquals("SE1_RC 11-01 100.00/123.00;SE1_RC 11-11 400.00/492.00;SE1_RC 12-01 600.00/738.00", value(RATED));
    }

    @Test
    void versionsWithoutEndDateEachEndAtTheNextOne() throws Exception {
        // Removing the first period's "to" leaves both versions open-ended.
        sql("DELETE FROM billing_charge_instance WHERE id <> 1", "UPDATE billing_service_instance SET cf_values = replace(cf_values, '\"to\":\"2026-11-11\",', '')");

        rate();

        // The amounts match the dated case, so an open version still stops at the next version's
        // start, 11-11.
        assertEquals("SE1_RC 11-01 100.00/123.00;SE1_RC 11-11 400.00/492.00", value(RATED));
    }

    @Test
    void anSlaSplitByAStrongerOneIsChargedOnEachOfItsPeriods() throws Exception {
        // A 5 % GOLD for any service runs 01-01 to 11-25. A 10 % GOLD for service 1 runs 11-05 to
        // 11-10 and overrides it for those days.
        sql("DELETE FROM billing_charge_instance WHERE id <> 1", "INSERT INTO eir_or_sla (service_id, code, valid_from, valid_to, percent, invoice_sub_cat, accounting_code)"
                + " VALUES (NULL, 'GOLD', '2026-01-01', '2026-11-25', 5, 9101, 9101), (1, 'GOLD', '2026-11-05', '2026-11-10', 10, 9101, 9101)");

        rate();

        // 500 * (5 % * 4/30 + 10 % * 5/30 + 5 % * 15/30)
        assertEquals("GOLD 11-01 24.17/29.73;SE1_RC 11-01 100.00/123.00;SE1_RC 11-11 400.00/492.00", value(RATED));
    }
}
