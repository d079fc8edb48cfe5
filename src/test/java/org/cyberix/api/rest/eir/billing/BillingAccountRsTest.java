/*
 * Exercises the billing-account REST endpoints over HTTP against the launcher, each test on a
 * fresh DATA_DIR and a fixed set of rows whose codes start with BAT_. setUp removes earlier BAT_
 * rows and rebuilds two customer accounts, one billing cycle, billing accounts BAT_BA (with
 * address, cycle and custom fields) and BAT_BA2 (bare), one user account and subscription per
 * billing account, and a BAT_LINE service instance on each subscription. Tests send XML through
 * call, then check the status, the body text or the database through value; entries drops the XML
 * declaration so a whole body can be compared as one string.
 */
package org.cyberix.api.rest.eir.billing;

import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.Rest;
import com.valrara.support.TestSupport;

/** /billingAccount over HTTP, served by the launcher. */
class BillingAccountRsTest {

    /**
     * Runs before each test, so every test sees the same BAT_ rows regardless of what earlier
     * tests created or deleted.
     */
    @BeforeEach
    void setUp() throws Exception {
        // Points DATA_DIR at a new temporary directory and boots the launcher on it.
        TestSupport.newDataDir();
        // the rows below take sequence ids: clear the fixed-id charge data other tests leave behind
        ChargeData.clear();
        // The deletes take the tables whose rows carry *_id columns before the tables those
        // columns point at. The inserts look rows up by code because their ids come from
        // sequences. Each user account is named 'BAT_' plus its billing account code, giving
        // BAT_BAT_BA and BAT_BAT_BA2, and the subscription CASE relies on that to name BAT_SUB for
        // BAT_BA and BAT_SUB2 for BAT_BA2. The subscription date 2026-02-01 is what the dated
        // /list queries are measured against.
        sql("DELETE FROM ar_account_operation WHERE cf_values LIKE '%BAT_%'",
                "DELETE FROM billing_service_instance WHERE code LIKE 'BAT_%'",
                "DELETE FROM billing_subscription WHERE code LIKE 'BAT_%'",
                "DELETE FROM billing_user_account WHERE code LIKE 'BAT_%'",
                "DELETE FROM billing_billing_account WHERE code LIKE 'BAT_%'",
                "DELETE FROM cat_service_template WHERE code LIKE 'BAT_%'",
                "DELETE FROM billing_cycle WHERE code LIKE 'BAT_%'",
                "DELETE FROM ar_customer_account WHERE code LIKE 'BAT_%'",
                "INSERT INTO ar_customer_account (code, description) VALUES ('BAT_CA', 'Test customer'), ('BAT_CA2', 'Other')",
                "INSERT INTO billing_cycle (code) VALUES ('BAT_BC')",
                "INSERT INTO billing_billing_account (code, description, customer_account_id, billing_cycle_id, status, address_1, cf_values)"
                        + " SELECT 'BAT_BA', 'Test account', ca.id, bc.id, 'ACTIVE', '1 Main Street',"
                        + " '{\"OAO_ID\":[{\"string\":\"OAO9\"}],\"SERVICE_TYPE\":[{\"string\":\"B2B\"}],\"PROFILE\":[{\"string\":\"WHOLESALE\"}]}'"
                        + " FROM ar_customer_account ca, billing_cycle bc WHERE ca.code = 'BAT_CA' AND bc.code = 'BAT_BC'",
                "INSERT INTO billing_billing_account (code, customer_account_id) SELECT 'BAT_BA2', id FROM ar_customer_account WHERE code = 'BAT_CA2'",
                "INSERT INTO billing_user_account (code, billing_account_id) SELECT 'BAT_' || code, id FROM billing_billing_account WHERE code LIKE 'BAT_%'",
                "INSERT INTO cat_service_template (code) VALUES ('BAT_LINE')",
                "INSERT INTO billing_subscription (code, subscription_date, user_account_id)"
                        + " SELECT CASE ua.code WHEN 'BAT_BAT_BA' THEN 'BAT_SUB' ELSE 'BAT_SUB2' END, '2026-02-01', ua.id FROM billing_user_account ua WHERE ua.code LIKE 'BAT_%'",
                "INSERT INTO billing_service_instance (code, subscription_id, service_template_id)"
                        + " SELECT 'BAT_LINE', s.id, st.id FROM billing_subscription s, cat_service_template st WHERE s.code LIKE 'BAT_%' AND st.code = 'BAT_LINE'");
    }

    /**
     * Accept is always XML; Content-Type is sent only with a body, so the GET calls carry none.
     */
    private HttpResponse<String> call(String method, String path, String xml) throws Exception {
        return Rest.call(method, "/billingAccount" + path, xml == null ? null : "application/xml", "application/xml", xml);
    }

    @Test
    void createsUnderTheCustomerAccountOrSaysWhyNot() throws Exception {
        // The request names no status, yet the stored account is expected under BAT_CA with status
        // ACTIVE.
        HttpResponse<String> created = call("POST", "/create",
                "<BillingAccount><code>BAT_NEW</code><customerAccount>BAT_CA</customerAccount><billingCycle>BAT_BC</billingCycle></BillingAccount>");
        assertEquals(200, created.statusCode(), created.body());
        assertEquals("BAT_CA ACTIVE", value("SELECT ca.code || ' ' || ba.status FROM billing_billing_account ba"
                + " JOIN ar_customer_account ca ON ca.id = ba.customer_account_id WHERE ba.code = 'BAT_NEW'"));

        // An unknown customer account is expected to fail with 500 and a message naming the code;
        // for a missing account code only the message is checked.
        HttpResponse<String> unknown = call("POST", "/create", "<BillingAccount><code>BAT_X</code><customerAccount>BAT_NONE</customerAccount></BillingAccount>");
        assertEquals(500, unknown.statusCode());
        assertTrue(unknown.body().contains("Customer account BAT_NONE not found"), unknown.body());
        assertTrue(call("POST", "/create", "<BillingAccount><customerAccount>BAT_CA</customerAccount></BillingAccount>").body()
                .contains("Billing account code is missing"));
    }

    @Test
    void theSequenceNumberAdvances() throws Exception {
        // The regex keeps only the digits inside the message element; a second call made right
        // after must answer exactly one more, e.g. 41 then 42.
        long first = Long.parseLong(call("GET", "/sequenceNumber", null).body().replaceAll(".*<message>(\\d+)</message>.*", "$1"));
        long second = Long.parseLong(call("GET", "/sequenceNumber", null).body().replaceAll(".*<message>(\\d+)</message>.*", "$1"));
        assertEquals(first + 1, second);
    }

    @Test
    void listsTheCustomerAccountsBillingAccounts() throws Exception {
        // BAT_CA owns only BAT_BA; the service type and profile come from its SERVICE_TYPE and
        // PROFILE custom fields, and the elements are expected in this order.
        String body = call("GET", "/Billing_Account_Details/Customer_Account?customerAccountCode=BAT_CA", null).body();
        assertTrue(body.contains("<Billing_Account_Details><Billing_Account_Number>BAT_BA</Billing_Account_Number><Billing_Account_Name>Test account"
                + "</Billing_Account_Name><Billing_Account_Address_Line_1>1 Main Street</Billing_Account_Address_Line_1>"
                + "<Billing_Account_Service_Type>B2B</Billing_Account_Service_Type><Billing_Account_Status>ACTIVE</Billing_Account_Status>"), body);
        assertTrue(body.contains("<Billing_Account_Profiles><Billing_Account_Profile>WHOLESALE</Billing_Account_Profile></Billing_Account_Profiles>"), body);
        // BAT_BA2 belongs to BAT_CA2, so it must not appear.
        assertTrue(!body.contains("BAT_BA2"), body);
    }

    @Test
    void exportsTheOpenOperationsOfThePeriod() throws Exception {
        // Five operations: I1 and P1 are open and fall within November; I0 is fully matched (open
        // amount 0); I2 is dated December; X1 belongs to BAT_BA2. Only I1 and P1 are expected in
        // the export.
        sql("INSERT INTO ar_account_operation (transaction_type, code, transaction_category, amount, un_matching_amount, transaction_date, cf_values)"
                + " SELECT 'OCC', x.code, x.cat, x.amount, x.open, CAST(x.day AS timestamp), '{\"BILLING_ACCOUNT_NUMBER\":[{\"string\":\"' || x.ba || '\"}]}'"
                + " FROM (VALUES ('I1', 'DEBIT', 120, 120, '2026-11-01', 'BAT_BA'), ('P1', 'CREDIT', 50, 50, '2026-11-30', 'BAT_BA'),"
                + " ('I0', 'DEBIT', 80, 0, '2026-11-02', 'BAT_BA'), ('I2', 'DEBIT', 90, 90, '2026-12-01', 'BAT_BA'),"
                + " ('X1', 'DEBIT', 7, 7, '2026-11-05', 'BAT_BA2')) AS x(code, cat, amount, open, day, ba)");
        // P1, dated on the end date, appears, so the end date is inclusive. The credit is shown
        // negative, and the total of open amounts is 120.00 - 50.00 = 70.00; due date, reference
        // description and description columns stay empty.
        HttpResponse<String> file = call("POST", "/exportDebtorStatement", "<Debtor_Statement_Query><Billing_Account_Number>BAT_BA</Billing_Account_Number>"
                + "<Start_Date>2026-11-01</Start_Date><End_Date>2026-11-30</End_Date></Debtor_Statement_Query>");
        assertEquals(200, file.statusCode(), file.body());
        assertEquals("Transaction_Date;Due_Date;Reference;Description;Category;Amount;Open_Amount\n"
                + "2026-11-01;;I1;;DEBIT;120.00;120.00\n2026-11-30;;P1;;CREDIT;-50.00;-50.00\nTotal;;;;;;70.00\n", file.body());

        // A start date written without dashes must be refused with 400 and the invalid-value tag.
        HttpResponse<String> digits = call("POST", "/exportDebtorStatement", "<Debtor_Statement_Query><Billing_Account_Number>BAT_BA</Billing_Account_Number>"
                + "<Start_Date>20261101</Start_Date><End_Date>2026-11-30</End_Date></Debtor_Statement_Query>");
        assertEquals(400, digits.statusCode(), digits.body());
        assertTrue(digits.body().contains("BAD_REQUEST_INVALID_VALUE"), digits.body());
    }

    @Test
    void findsTheAccountsOfAServiceIdAndNamesAMissingElement() throws Exception {
        // BAT_SUB was subscribed on 2026-02-01, so a query dated 2026-03-01 finds its account,
        // with Operator_Id taken from the OAO_ID custom field.
        String query = "<Transaction_Id>T1</Transaction_Id><System>WSLAM</System><Service_ID>BAT_SUB</Service_ID><Date>2026-03-01</Date>";
        assertEquals("<collection><accountDetailsDto><Master_Account_Number>BAT_BA</Master_Account_Number><Service_Type>B2B</Service_Type>"
                + "<Operator_Id>OAO9</Operator_Id></accountDetailsDto></collection>", entries(call("POST", "/list",
                        "<Account_Query><STD>01</STD>" + query + "</Account_Query>")));
        // Replacing 2026-03 with 2026-01 dates the query 2026-01-01, before the subscription, so
        // the collection comes back empty.
        assertEquals("<collection/>", entries(call("POST", "/list", "<Account_Query><STD>01</STD>" + query.replace("2026-03", "2026-01") + "</Account_Query>")));

        // Dropping the STD element must give 400 and name the element.
        HttpResponse<String> missing = call("POST", "/list", "<Account_Query>" + query + "</Account_Query>");
        assertEquals(400, missing.statusCode());
        assertTrue(missing.body().contains("Missing mandatory element: STD"), missing.body());
    }

    @Test
    void findsTheAccountsOfABillCodeNarrowedByTheOptionalIds() throws Exception {
        // Both subscriptions carry a BAT_LINE service instance. Operator_Id OAO9 narrows the match
        // to BAT_BA, the only account with that custom field, and Customer_Id BAT_CA2 narrows it
        // to BAT_BA2.
        String query = "<Transaction_Id>T2</Transaction_Id><System>UG</System><Bill_Code>BAT_LINE</Bill_Code>";
        assertEquals("<collection><accountDetailsV2Dto><Customer_Id>BAT_CA</Customer_Id><Billing_Account_Code>BAT_BA</Billing_Account_Code>"
                + "<Operator_Id>OAO9</Operator_Id><Billing_Cycle>BAT_BC</Billing_Cycle></accountDetailsV2Dto></collection>",
                entries(call("POST", "/v2/list", "<Billing_Account_Query>" + query + "<Operator_Id>OAO9</Operator_Id><Date>2026-03-01</Date></Billing_Account_Query>")));
        assertTrue(entries(call("POST", "/v2/list", "<Billing_Account_Query>" + query + "<Customer_Id>BAT_CA2</Customer_Id><Date>2026-03-01</Date>"
                + "</Billing_Account_Query>")).contains("<Billing_Account_Code>BAT_BA2</Billing_Account_Code>"));
    }

    /**
     * Asserts 200 before the body is used, and strips the leading XML declaration.
     */
    private static String entries(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return response.body().replaceFirst("<\\?xml[^>]*\\?>", "");
    }
}
