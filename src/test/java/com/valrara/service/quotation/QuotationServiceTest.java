/*
 * Checks the quotation REST resource by posting XML to /subscriber/charges/list and
 * /subscriber/quotes/list. The data directory is built once for the class, and setUp rebuilds the
 * fixture before each test. Customer CUST1 owns SUB1 on offer OF_LL with three service instances.
 * Two of them are ACTIVE: BC_ACCESS, with region R1 and bandwidth 100M, and BC_PORT, with class of
 * service EF. BC_OLD is TERMINATED. Every tariff exists twice: under the default plan PLAN_STD and
 * under PLAN_CUST1, the plan mapped to the customer. The two plans carry different prices, so each
 * answer shows which plan was used. Every call, success or error, leaves a row in
 * eir_quotation_request, and the tests assert on those rows too.
 */
package com.valrara.service.quotation;

import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.Rest;
import com.valrara.support.TestSupport;

/**
 * The quotation REST resource on a served instance: a subscriber's service charges, quotes, errors; each call stored.
 */
class QuotationServiceTest {

    /**
     * Only the data directory is shared across tests. Each setUp clears eir_quotation_request, so
     * the stored-call counts only see the current test's requests.
     */
    @BeforeAll
    static void dataDir() throws Exception {
        TestSupport.newDataDir();
    }

    @BeforeEach
    void setUp() throws Exception {
        ChargeData.clear();
        // Calendar 1101 has one month per period and 1102 has twelve. The annual rental is
        // therefore 12 times a monthly price, or the yearly price once.
        sql("DELETE FROM eir_quotation_request", "DELETE FROM eir_or_tariff_plan_map", "DELETE FROM ar_customer_account WHERE id = 1101",
                "DELETE FROM crm_customer WHERE id = 1101", "DELETE FROM cat_calendar WHERE id IN (1101, 1102)",
                "INSERT INTO crm_customer (id, code) VALUES (1101, 'CUST1')",
                "INSERT INTO ar_customer_account (id, code, customer_id) VALUES (1101, 'CA1', 1101)",
                "INSERT INTO billing_billing_account (id, code, customer_account_id) VALUES (1101, 'BA1', 1101)",
                "INSERT INTO billing_user_account (id, code, billing_account_id) VALUES (1101, 'UA1', 1101)",
                "INSERT INTO cat_offer_template (id, code) VALUES (1101, 'OF_LL')",
                "INSERT INTO cat_service_template (id, code) VALUES (1101, 'BC_ACCESS'), (1102, 'BC_PORT'), (1103, 'BC_OLD')",
                "INSERT INTO cat_calendar (id, code, period_months) VALUES (1101, 'MONTHLY', 1), (1102, 'YEARLY', 12)",
                "INSERT INTO billing_subscription (id, code, user_account_id, offer_id) VALUES (1101, 'SUB1', 1101, 1101)",
                "INSERT INTO billing_service_instance (id, code, subscription_id, service_template_id, status, cf_values) VALUES"
                        + " (1101, 'SUB1', 1101, 1101, 'ACTIVE', '" + parameters("{\"region\":\"R1\",\"bandwidth\":\"100M\"}") + "'),"
                        + " (1102, 'SUB1', 1101, 1102, 'ACTIVE', '" + parameters("{\"class_of_service\":\"EF\"}") + "'),"
                        + " (1103, 'SUB1', 1101, 1103, 'TERMINATED', NULL)",
                "INSERT INTO eir_or_tariff_plan (id, code, offer_id, isdefault) VALUES (1101, 'PLAN_STD', 1101, true), (1102, 'PLAN_CUST1', 1101, false)",
                "INSERT INTO eir_or_tariff_plan_map (customer_id, tariff_plan_id) VALUES (1101, 1102)",
                "INSERT INTO eir_or_tariff (offer_id, service_id, tariff_plan_id, charge_type, region, bandwidth, class_of_service, price, rec_calendar, description, valid_from) VALUES"
                        + " (1101, 1101, 1102, 'O', 'R1', '100M', NULL, 500, NULL, 'Access connection', '2026-01-01'),"
                        + " (1101, 1101, 1102, 'R', 'R1', '100M', NULL, 100, 1101, 'Access rental', '2026-01-01'),"
                        + " (1101, 1101, 1102, 'R', 'R1', '1G', NULL, 250, 1101, 'Access rental 1G', '2026-01-01'),"
                        + " (1101, 1102, 1102, 'O', NULL, NULL, 'EF', 75, NULL, 'Port connection', '2026-01-01'),"
                        + " (1101, 1102, 1102, 'R', NULL, NULL, 'EF', 900, 1102, 'Port rental', '2026-01-01'),"
                        + " (1101, 1101, 1101, 'O', 'R1', '100M', NULL, 600, NULL, 'Access connection', '2026-01-01'),"
                        + " (1101, 1101, 1101, 'R', 'R1', '100M', NULL, 120, 1101, 'Access rental', '2026-01-01'),"
                        + " (1101, 1101, 1101, 'R', 'R1', '1G', NULL, 300, 1101, 'Access rental 1G', '2026-01-01'),"
                        + " (1101, 1102, 1101, 'O', NULL, NULL, 'EF', 80, NULL, 'Port connection', '2026-01-01'),"
                        + " (1101, 1102, 1101, 'R', NULL, NULL, 'EF', 1000, 1102, 'Port rental', '2026-01-01')");
    }

    private static String parameters(String json) {
        // Wraps the attribute JSON as a string value under key "1" of one SERVICE_PARAMETERS
        // period starting 2026-01-01. Its quotes are backslash-escaped so the inner JSON stays a
        // string inside the outer JSON.
        return "{\"SERVICE_PARAMETERS\":[{\"from\":\"2026-01-01\",\"priority\":1,\"mapString\":{\"1\":\"" + json.replace("\"", "\\\"") + "\"}}]}";
    }

    private static HttpResponse<String> post(String path, String xml) throws Exception {
        return Rest.call("POST", "/subscriber/" + path, "application/xml", null, xml);
    }

    @Test
    void theActiveServicesOfASubscriptionWithTheirCustomerTariffsAndAttributes() throws Exception {
        // This query gives only the service id; the customer, and with it the tariff plan, is
        // reached through the subscription.
        HttpResponse<String> response = post("charges/list", "<Service_Charges_Query><Transaction_Id>T1</Transaction_Id><System>WSLAM</System>"
                + "<Service_ID>SUB1</Service_ID></Service_Charges_Query>");

        assertEquals(200, response.statusCode());
        // Customer-plan prices apply to BC_ACCESS: a 500 connection and a monthly 100 rental, so
        // 100 × 12 = 1200 a year. The attributes come from the instance's parameter JSON, in its
        // order.
        assertTrue(response.body().contains("<Subscriber_Service_Charges><Bill_Code>BC_ACCESS</Bill_Code>"
                + "<One_Shot_Charge_Description>Access connection</One_Shot_Charge_Description><Recurring_Charge_Description>Access rental</Recurring_Charge_Description>"
                + "<Service_Connection_Amount>500.00</Service_Connection_Amount><Annual_Service_Rental>1200.00</Annual_Service_Rental>"
                + "<Attribute><Code>region</Code><Value>R1</Value></Attribute><Attribute><Code>bandwidth</Code><Value>100M</Value></Attribute>"
                + "</Subscriber_Service_Charges><Subscriber_Service_Charges><Bill_Code>BC_PORT</Bill_Code>"), response.body());
        // BC_PORT is charged a 75 connection, and its yearly 900 rental is 900 a year. The
        // response ends after BC_PORT, so the TERMINATED BC_OLD is not listed.
        assertTrue(response.body().contains("<Service_Connection_Amount>75.00</Service_Connection_Amount><Annual_Service_Rental>900.00</Annual_Service_Rental>"
                + "<Attribute><Code>class_of_service</Code><Value>EF</Value></Attribute></Subscriber_Service_Charges></Service_Charges_Response>"), response.body());
        // Exactly one stored call holds both the request for SUB1 and a response listing BC_PORT,
        // with no error code.
        assertEquals(1L, ((Number) value("SELECT count(*) FROM eir_quotation_request WHERE request LIKE '%<Service_ID>SUB1</Service_ID>%'"
                + " AND response LIKE '%<Bill_Code>BC_PORT</Bill_Code>%' AND error_code IS NULL")).longValue());
    }

    @Test
    void aQuotePerBillCodeWithOnePriceOrOnePerBandwidth() throws Exception {
        String attributes = "<Attribute><Code>region</Code><Value>R1</Value></Attribute><Attribute><Code>class_of_service</Code><Value>EF</Value></Attribute>";

        // A quote names no subscription, so the default plan PLAN_STD prices it. The
        // class_of_service attribute only matches BC_PORT's tariffs, and region and bandwidth only
        // match BC_ACCESS's.
        HttpResponse<String> single = post("quotes/list", "<Quotes_Query><Transaction_Id>T2</Transaction_Id><System>WSLAM</System><Quote_Type>SINGLE</Quote_Type>"
                + "<Bill_Code>BC_ACCESS</Bill_Code><Bill_Code>BC_PORT</Bill_Code>" + attributes + "<Attribute><Code>bandwidth</Code><Value>100M</Value></Attribute></Quotes_Query>");
        // MULTIBW gives no bandwidth, so every bandwidth tariffed for BC_ACCESS is quoted.
        HttpResponse<String> multiBandwidth = post("quotes/list", "<Quotes_Query><Transaction_Id>T3</Transaction_Id><System>WSLAM</System><Quote_Type>MULTIBW</Quote_Type>"
                + "<Bill_Code>BC_ACCESS</Bill_Code>" + attributes + "</Quotes_Query>");

        assertEquals(200, single.statusCode());
        // Default-plan figures apply: a 600 connection and 120 × 12 = 1440 for access, and an 80
        // connection and a yearly 1000 for the port.
        assertTrue(single.body().endsWith("<Quotes_Response><Quote_Details><Bill_Code>BC_ACCESS</Bill_Code><Price><Service_Connection_Amount>600.00</Service_Connection_Amount>"
                + "<Annual_Service_Rental>1440.00</Annual_Service_Rental></Price></Quote_Details><Quote_Details><Bill_Code>BC_PORT</Bill_Code><Price>"
                + "<Service_Connection_Amount>80.00</Service_Connection_Amount><Annual_Service_Rental>1000.00</Annual_Service_Rental></Price></Quote_Details></Quotes_Response>"),
                single.body());
        // The 1G price carries no connection amount, since only 100M has a one-shot tariff; its
        // rental is 300 × 12 = 3600.
        assertTrue(multiBandwidth.body().endsWith("<Quote_Details><Bill_Code>BC_ACCESS</Bill_Code><Price><Bandwidth>100M</Bandwidth>"
                + "<Service_Connection_Amount>600.00</Service_Connection_Amount><Annual_Service_Rental>1440.00</Annual_Service_Rental></Price>"
                + "<Price><Bandwidth>1G</Bandwidth><Annual_Service_Rental>3600.00</Annual_Service_Rental></Price></Quote_Details></Quotes_Response>"), multiBandwidth.body());
    }

    @Test
    void anUnknownOrMissingSubscriptionOrBillCodeAnswersItsErrorAndIsStored() throws Exception {
        HttpResponse<String> unknown = post("charges/list", "<Service_Charges_Query><Transaction_Id>T4</Transaction_Id><System>WSLAM</System>"
                + "<Service_ID>NOSUCH</Service_ID></Service_Charges_Query>");
        HttpResponse<String> missing = post("quotes/list", "<Quotes_Query><Transaction_Id>T5</Transaction_Id><System>WSLAM</System><Quote_Type>SINGLE</Quote_Type></Quotes_Query>");

        // An unknown subscription maps to 404, while a missing Bill_Code maps to 400 before any
        // pricing.
        assertEquals(404, unknown.statusCode());
        assertTrue(unknown.body().contains("<status>FAILURE</status><errorCode>NOT_FOUND</errorCode><message>Subscription NOSUCH not found</message>"), unknown.body());
        assertEquals(400, missing.statusCode());
        assertTrue(missing.body().contains("<errorCode>BAD_REQUEST_MISSING_PARAMETER</errorCode><message>Bill_Code is missing</message>"), missing.body());
        // Failed calls are stored with a null response and their error code. Ordering by id lists
        // T4 before T5, the order in which the calls were made.
        assertEquals("NOT_FOUND T4;BAD_REQUEST_MISSING_PARAMETER T5", value("SELECT string_agg(error_code || ' ' || substring(request from '<Transaction_Id>(.*)</Transaction_Id>'), ';' ORDER BY id)"
                + " FROM eir_quotation_request WHERE response IS NULL"));
        // The stored request column holds only the incoming XML, never the error body.
        assertEquals(0L, ((Number) value("SELECT count(*) FROM eir_quotation_request WHERE request LIKE '%error%'")).longValue());
    }
}
