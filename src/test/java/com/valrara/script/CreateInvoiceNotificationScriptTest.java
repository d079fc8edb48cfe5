package com.valrara.script;

import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

class CreateInvoiceNotificationScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        // Both accounts get one unsent invoice coded like the account and worth 123.45 with tax.
        // The deletes first clear earlier rows with the same names.
        sql("DELETE FROM ar_account_operation WHERE cf_values LIKE '%NOTE_%'",
                "DELETE FROM billing_invoice WHERE code LIKE 'NOTE_%'",
                "DELETE FROM billing_billing_account WHERE code LIKE 'NOTE_%'",
                "INSERT INTO billing_billing_account (code) VALUES ('NOTE_BA'), ('NOTE_OTHER')",
                "INSERT INTO billing_invoice (code, billing_account_id, already_sent, amount_with_tax)"
                        + " SELECT code, id, false, 123.45 FROM billing_billing_account WHERE code LIKE 'NOTE_%'");
    }

    private static void operation(String type, String category, String amount, String date, String account) throws Exception {
        // The account code ends up in the custom field the script matches operations on.
        sql("INSERT INTO ar_account_operation (transaction_type, transaction_category, amount, transaction_date, cf_values) VALUES ('"
                + type + "', '" + category + "', " + amount + ", '" + date + "', '{\"BILLING_ACCOUNT_NUMBER\":[{\"string\":\"" + account + "\"}]}')");
    }

    /** Runs the script on the account's invoice; its PAYMENTS_ADJUSTMENTS, LAST_INVOICE_AMOUNT, due balance and net to pay. */
    private static String notify(String account) throws Exception {
        Object id = value("SELECT id FROM billing_invoice WHERE code = 'NOTE_" + account + "'");
        Map<String, Object> context = new HashMap<>(Map.of("entityOrEvent", "Invoice:" + id));
        Launcher.runScript("CreateInvoiceNotificationScript", context);
        StringBuilder values = new StringBuilder();
        for (String column : new String[] { "CAST(CAST(cf_values AS jsonb)->'PAYMENTS_ADJUSTMENTS'->0->>'double' AS numeric)",
                "CAST(CAST(cf_values AS jsonb)->'LAST_INVOICE_AMOUNT'->0->>'double' AS numeric)", "due_balance", "net_to_pay" }) {
            BigDecimal number = (BigDecimal) value("SELECT " + column + " FROM billing_invoice WHERE id = " + id);
            // Trailing zeros are stripped so that an amount like 45.00 reads as 45 in the expected
            // strings.
            values.append(values.length() == 0 ? "" : " ").append(number.stripTrailingZeros().toPlainString());
        }
        return values.toString();
    }

    @Test
    void sumsThePaymentsAndAdjustmentsSinceTheLastInvoice() throws Exception {
        operation("I", "DEBIT", "80", "2026-10-01", "NOTE_BA");
        operation("OCC", "CREDIT", "80", "2026-10-05", "NOTE_BA");
        operation("I", "DEBIT", "100", "2026-11-01", "NOTE_BA");
        operation("OCC", "CREDIT", "60", "2026-11-10", "NOTE_BA");
        operation("OCC", "DEBIT", "5", "2026-11-15", "NOTE_BA");
        operation("I", "DEBIT", "999", "2026-11-20", "NOTE_OTHER");

        assertEquals("-55 100 45 168.45", notify("BA"));
    }

    @Test
    void withoutAPreviousInvoiceEveryPaymentCounts() throws Exception {
        operation("OCC", "CREDIT", "7", "2026-11-21", "NOTE_OTHER");
        operation("OCC", "CREDIT", "3", "2026-12-01", "NOTE_OTHER");

        assertEquals("-10 0 -10 113.45", notify("OTHER"));
        assertEquals("0 0 0 123.45", notify("BA"));
    }
}
