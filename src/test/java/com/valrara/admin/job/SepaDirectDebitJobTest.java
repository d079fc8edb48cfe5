/*
 * Tests the direct-debit job and the field check of DDRequestLOTService. setUp creates one
 * provider and one direct-debit customer account. Each invoice added by the helper gets its own
 * billing account, an open invoice operation of 120.5 due a set number of days ahead, and, if
 * given, a bank-details row keyed by the billing account id. The first test checks which
 * operations are paid with an AP operation and matched, and which are rejected with an error
 * naming the first missing field. The second test calls getMissingField directly for each missing
 * input.
 */
package com.valrara.admin.job;

import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.service.payments.impl.DDRequestLOTService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

/** The platform's direct-debit job (stand-in) with the module's date range, checks and payments. */
class SepaDirectDebitJobTest {

    /**
     * SQL literals for the five bank-detail columns in the order the inserts list them: iban, bic,
     * mandate_id, mandate_date, ba_name.
     */
    private static final String COMPLETE = "'IE29AIBK93115212345678', 'AIBKIE2D', 'M-1', DATE '2026-01-15', 'Complete Ltd'";

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        // Cleanup runs before every test as well as after all of them, so rows left by an earlier
        // test never reach the job.
        cleanUp();
        // All providers are deleted by cleanUp, so this one is the only provider present.
        sql("INSERT INTO crm_provider (code, description) VALUES ('DEFAULT', 'Valrara')",
                "INSERT INTO ar_customer_account (code, payment_method) VALUES ('DD-CA', 'DIRECTDEBIT')");
    }

    @AfterAll
    static void cleanUp() throws Exception {
        // Account operations and request items are deleted before the lots, invoices, accounts and
        // providers they refer to. Only DD- billing rows are deleted, so rows from other tests are
        // left in place.
        sql("DELETE FROM ar_account_operation", "DELETE FROM ar_ddrequest_item", "DELETE FROM ar_ddrequest_lot", "DELETE FROM eir_direct_debit_ba",
                "DELETE FROM billing_invoice WHERE code LIKE 'DD-%'", "DELETE FROM billing_billing_account WHERE code LIKE 'DD-%'",
                "DELETE FROM ar_customer_account WHERE code LIKE 'DD-%'", "DELETE FROM crm_provider");
    }

    /** An open invoice of its own billing account, with these bank coordinates (none when null). */
    private static void invoice(String code, String customerAccount, int dueInDays, String bankCoordinates) throws Exception {
        // The billing account is named DD-<code>; the invoice gets the same code, and the account
        // operation gets the bare code.
        String ba = "'DD-" + code + "'";
        // The operation's un_matching_amount equals its amount, so it starts fully open. Its
        // BILLING_ACCOUNT_NUMBER custom field, BAN-<code>, is what the payment is later checked to
        // copy.
        sql("INSERT INTO billing_billing_account (code) VALUES (" + ba + ")",
                "INSERT INTO billing_invoice (code, billing_account_id, already_sent) SELECT code, id, false FROM billing_billing_account WHERE code = " + ba,
                "INSERT INTO ar_account_operation (transaction_type, code, customer_account_id, invoice_id, transaction_category, amount, un_matching_amount, due_date, cf_values)"
                        + " SELECT 'I', '" + code + "', ca.id, i.id, 'DEBIT', 120.5, 120.5, CURRENT_DATE + " + dueInDays + ", '{\"BILLING_ACCOUNT_NUMBER\":[{\"string\":\"BAN-" + code + "\"}]}'"
                        + " FROM ar_customer_account ca, billing_invoice i WHERE ca.code = '" + customerAccount + "' AND i.code = " + ba);
        if (bankCoordinates != null) {
            // The bank-details row takes the billing account's id as its own id, which is how it
            // is tied to that account.
            sql("INSERT INTO eir_direct_debit_ba (id, iban, bic, mandate_id, mandate_date, ba_name) SELECT id, " + bankCoordinates + " FROM billing_billing_account WHERE code = " + ba);
        }
    }

    @Test
    void paysTheCompleteCandidatesOfTheRangeAndRejectsTheOthers() throws Exception {
        // Invoices due from 0 to 3 days ahead all become candidates here, as the four outcomes
        // below show.
        ParamBeanFactory.getAppScopeInstance().setProperty("ar.dateValueAfter", "3");
        invoice("OK", "DD-CA", 0, COMPLETE);
        invoice("NOROW", "DD-CA", 1, null);
        invoice("NOBIC", "DD-CA", 3, "'IE64IRCE92050112345678', NULL, 'M-3', DATE '2026-02-01', 'No Bic Ltd'");
        invoice("CREDIT", "DD-CA", 2, COMPLETE);
        // Turns this operation into a credit of 40; its payment is then expected to be a DEBIT of
        // 40.
        sql("UPDATE ar_account_operation SET transaction_category = 'CREDIT', amount = 40, un_matching_amount = 40 WHERE code = 'CREDIT'");

        JobExecutionResultImpl result = Launcher.runJob("SepaDirectDebitJob", Map.of());

        // OK and CREDIT are paid. NOROW has no bank-details row, and NOBIC has one with a null
        // bic.
        assertEquals(2, result.getNbItemsCorrectlyProcessed(), result.toString());
        assertEquals(2, result.getErrors().size());
        // Errors come in due-date order, each as BA.code:<code> AO.id:<id> : <first missing
        // field>.
        assertTrue(result.getErrors().get(0).matches("BA\\.code:DD-NOROW AO\\.id:\\d+ : bankCoordinates"), result.getErrors().get(0));
        assertTrue(result.getErrors().get(1).matches("BA\\.code:DD-NOBIC AO\\.id:\\d+ : bankCoordinates\\.bic"), result.getErrors().get(1));
        // The payment has type AP and the invoice's amount and code, and it copies the invoice
        // operation's custom fields.
        assertEquals("{\"BILLING_ACCOUNT_NUMBER\":[{\"string\":\"BAN-OK\"}]}",
                value("SELECT cf_values FROM ar_account_operation WHERE transaction_type = 'AP' AND code = 'OK' AND amount = 120.5 AND transaction_category = 'CREDIT'"));
        // A zero remaining amount shows the invoice operation was fully matched by its payment.
        assertEquals(0, ((BigDecimal) value("SELECT un_matching_amount FROM ar_account_operation WHERE code = 'OK' AND transaction_type = 'I'")).signum());
        assertEquals(0, ((BigDecimal) value("SELECT un_matching_amount FROM ar_account_operation WHERE code = 'CREDIT' AND transaction_type = 'I'")).signum());
        assertEquals("DEBIT", value("SELECT transaction_category FROM ar_account_operation WHERE code = 'CREDIT' AND transaction_type = 'AP' AND amount = 40"));
        // Both rejections are also stored as request items carrying the error message.
        assertEquals(2L, ((Number) value("SELECT count(*) FROM ar_ddrequest_item WHERE error_msg LIKE 'BA.code:DD-NO%'")).longValue());
    }

    @Test
    void namesTheFirstMissingField() throws Exception {
        // Splitting on comma and space gives the five literals, since none of them contains that
        // pair.
        String[] values = COMPLETE.split(", ");
        // Rows 900 to 904 each null out one field, in column order, and row 905, written when i
        // equals the length, is complete.
        for (int i = 0; i <= values.length; i++) {
            String[] row = values.clone();
            if (i < values.length) {
                row[i] = "NULL";
            }
            sql("INSERT INTO eir_direct_debit_ba (id, iban, bic, mandate_id, mandate_date, ba_name) VALUES (" + (900 + i) + ", " + String.join(", ", row) + ")");
        }
        List<String> messages = Launcher.inUnitOfWork(() -> {
            DDRequestLOTService service = Launcher.boot().select(DDRequestLOTService.class).get();
            Provider provider = new Provider();
            provider.setDescription("Valrara");
            RecordedInvoice ao = new RecordedInvoice();
            ao.setId(7L);
            ao.setInvoice(new Invoice());
            List<String> found = new ArrayList<>();
            // A plain AccountOperation is not a RecordedInvoice, so the check fails before any id
            // is known.
            found.add(service.getMissingField(new AccountOperation(), null, provider, null));
            // The invoice has no billing account yet.
            found.add(service.getMissingField(ao, null, provider, null));
            BillingAccount ba = new BillingAccount();
            ba.setCode("BA1");
            ao.getInvoice().setBillingAccount(ba);
            // The billing account is set but the remaining amount is still null.
            found.add(service.getMissingField(ao, null, provider, null));
            ao.setUnMatchingAmount(BigDecimal.TEN);
            // A provider with no description is the next field reported.
            found.add(service.getMissingField(ao, null, new Provider(), null));
            // Id 899 has no row, so bank details are missing; ids 900 to 904 each lack one field;
            // 905 is complete.
            for (long id = 899; id <= 905; id++) {
                ba.setId(id);
                found.add(service.getMissingField(ao, null, provider, null));
            }
            return found;
        });
        String prefix = "BA.code:BA1 AO.id:7 : ";
        // The first message has two spaces before is not Invoice. Messages from the third on carry
        // the billing account and operation prefix.
        assertEquals(List.of("AO.id:null :  is not Invoice", "AO.id:7 : recordedInvoice.invoice.ba", prefix + "invoice.amount", prefix + "provider.description",
                prefix + "bankCoordinates", prefix + "bankCoordinates.iban", prefix + "bankCoordinates.bic", prefix + "bankCoordinates.mandate_id",
                prefix + "accountOperation.mandate_date", prefix + "accountOperation.ba_name"), messages.subList(0, 10));
        // A complete set of inputs gives null rather than a message.
        assertEquals(null, messages.get(10));
    }
}
