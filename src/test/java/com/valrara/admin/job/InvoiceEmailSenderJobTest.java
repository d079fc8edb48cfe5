/*
 * Tests the invoice e-mail job end to end. Each test seeds message templates, billing cycles whose
 * custom fields map a delivery type to a template code, billing accounts and validated invoices,
 * then runs the job through Launcher. It checks the .eml files written to the data directory's
 * outbox, each invoice's status and already_sent flag, and the CSV report written under the
 * chroot. The helpers build SQL by concatenation, so callers pass e-mail and custom-field values
 * as ready SQL literals: quoted strings or NULL.
 */
package com.valrara.admin.job;

import static com.valrara.support.TestSupport.chroot;
import static com.valrara.support.TestSupport.pdf;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.cyberix.admin.Launcher;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

class InvoiceEmailSenderJobTest {

    /**
     * Billing-cycle custom fields that map each delivery type to a template code: EMAIL to
     * T_EMAIL, POST_EMAIL to T_POST and OAO_HUB to T_HUB. MAIL_BC gets all three. MAIL_BC_GONE
     * maps only EMAIL, and it maps it to T_GONE, a code no template row has.
     */
    private static final String TEMPLATES = "{\"EMAIL_T_BY_EMAIL\":[{\"entity\":{\"code\":\"T_EMAIL\"}}],"
            + "\"EMAIL_T_BY_POST_EMAIL\":[{\"entity\":{\"code\":\"T_POST\"}}],\"EMAIL_T_BY_OAO_HUB\":[{\"entity\":{\"code\":\"T_HUB\"}}]}";

    /**
     * Set afresh for each test; the outbox helper and the last test read the outbox under it.
     */
    private Path dataDir;

    @BeforeEach
    void setUp() throws Exception {
        dataDir = TestSupport.newDataDir();
        // Account operations are deleted and rated transactions unlinked before the invoices go,
        // so no remaining row points at a deleted invoice. Template subjects use #{invoice.code},
        // so an invoice coded E1 sent with T_EMAIL gets the subject Invoice E1, which is the key
        // the outbox map is read by.
        sql("DELETE FROM ar_account_operation", "UPDATE billing_rated_transaction SET invoice_id = NULL", "DELETE FROM billing_invoice",
                "DELETE FROM billing_billing_account WHERE code LIKE 'MAIL_%'",
                "DELETE FROM billing_cycle WHERE code LIKE 'MAIL_%'",
                "DELETE FROM com_message_template WHERE code LIKE 'T_%'",
                "INSERT INTO com_message_template (code, subject, text_content, html_content) VALUES"
                        + " ('T_EMAIL', 'Invoice #{invoice.code}', 'Amount #{invoice.amountWithTax}', '<p>#{invoice.code}</p>'),"
                        + " ('T_POST', 'Post #{invoice.code}', 'Account #{invoice.billingAccount.code}', NULL),"
                        + " ('T_HUB', 'Hub #{invoice.code}', 'Hub', NULL)",
                "INSERT INTO billing_cycle (code, cf_values) VALUES ('MAIL_BC', '" + TEMPLATES + "'),"
                        + " ('MAIL_BC_GONE', '{\"EMAIL_T_BY_EMAIL\":[{\"entity\":{\"code\":\"T_GONE\"}}]}')");
        // Every invoice's pdf_filename is 2026/12/a.pdf, resolved under invoices/pdf, so this one
        // single-page PDF serves all the tests.
        pdf("invoices/pdf/2026/12/a.pdf", 1);
        // The e-bill attachment is named by the invoice's E_BILL_FILENAME custom field and is
        // looked up in invoices/pdf itself.
        Files.writeString(chroot().resolve("invoices/pdf/a.csv"), "ebill");
    }

    private static void account(String code, String cycle, String deliveryType, String email, String cced) throws Exception {
        // A value starting with [ is taken as a full, possibly dated, custom-field array. Anything
        // else is wrapped as one value, so EMAIL becomes [{"string":"EMAIL"}].
        String type = deliveryType.startsWith("[") ? deliveryType : "[{\"string\":\"" + deliveryType + "\"}]";
        sql("INSERT INTO billing_billing_account (code, billing_cycle_id, email, cced_emails, cf_values) VALUES ('" + code
                + "', (SELECT id FROM billing_cycle WHERE code = '" + cycle + "'), " + email + ", " + cced
                + ", '{\"BILL_DELIVERY_TYPE\":" + type + "}')");
    }

    private static void invoice(String code, String account, boolean alreadySent, String cfValues) throws Exception {
        // Every invoice is VALIDATED with an amount of 12.5. Its billing account is found by code
        // through a subquery, so the account must be inserted first.
        sql("INSERT INTO billing_invoice (code, billing_account_id, pdf_filename, already_sent, status, amount_with_tax, cf_values)"
                + " VALUES ('" + code + "', (SELECT id FROM billing_billing_account WHERE code = '" + account + "'), '2026/12/a.pdf', "
                + alreadySent + ", 'VALIDATED', 12.5, " + cfValues + ")");
    }

    private static String status(String code) throws Exception {
        // Joins the two columns, giving for example SENT/true, or VALIDATED/false for an invoice
        // left untouched.
        return value("SELECT status || '/' || already_sent FROM billing_invoice WHERE code = '" + code + "'").toString();
    }

    private static JobExecutionResultImpl run(Map<String, String> parameters) throws Exception {
        // Defaults for the two parameters every run needs. putAll lets the caller override them;
        // an empty emailSender, for example, replaces the default sender.
        Map<String, String> values = new HashMap<>(Map.of("emailSender", "bills@valrara.example", "reportFolder", "/report"));
        values.putAll(parameters);
        return Launcher.runJob("InvoiceEmailSenderJob", values);
    }

    /** The .eml files of the outbox, by subject. */
    private Map<String, MimeMessage> outbox() throws Exception {
        // Messages are keyed by subject, so two messages with the same subject would leave only
        // one entry. A missing outbox directory gives an empty map.
        Map<String, MimeMessage> messages = new HashMap<>();
        if (Files.exists(dataDir.resolve("outbox"))) {
            try (Stream<Path> files = Files.list(dataDir.resolve("outbox"))) {
                for (Path file : files.toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        // A null session is enough to parse a stored message.
                        MimeMessage message = new MimeMessage(null, in);
                        messages.put(message.getSubject(), message);
                    }
                }
            }
        }
        return messages;
    }

    private static String recipients(MimeMessage message, Message.RecipientType type) throws Exception {
        return InternetAddress.toString(message.getRecipients(type));
    }

    private static List<String> attachments(MimeMessage message) throws Exception {
        Multipart parts = (Multipart) message.getContent();
        List<String> names = new ArrayList<>();
        // Part 0 is the message body and is skipped, so the list holds only the attachments' file
        // names, in part order.
        for (int i = 1; i < parts.getCount(); i++) {
            names.add(parts.getBodyPart(i).getFileName());
        }
        return names;
    }

    @Test
    void sendsEachDeliveryTypeWithItsTemplateAndReportsEachAccountOnce() throws Exception {
        // The To value holds two addresses separated by a semicolon, and the message is expected
        // to list them as two recipients.
        account("MAIL_E", "MAIL_BC", "EMAIL", "'ap@one.example;boss@one.example'", "'cc@one.example'");
        account("MAIL_P", "MAIL_BC", "POST_EMAIL", "'ap@two.example'", "NULL");
        account("MAIL_H", "MAIL_BC", "OAO_HUB", "'hub@three.example'", "NULL");
        String ebill = "'{\"E_BILL_FILENAME\":[{\"string\":\"a.csv\"}]}'";
        invoice("E1", "MAIL_E", false, ebill);
        invoice("E2", "MAIL_E", false, ebill);
        // E3 is already sent, so it is neither resent nor counted; it keeps VALIDATED/true.
        invoice("E3", "MAIL_E", true, ebill);
        invoice("P1", "MAIL_P", false, ebill);
        // H1 is flagged as copied to the hub and is sent. H2 is flagged false, so it is neither
        // sent nor counted as an error.
        invoice("H1", "MAIL_H", false, "'{\"E_BILL_COPIED_TO_HUB\":[{\"boolean\":true}]}'");
        invoice("H2", "MAIL_H", false, "'{\"E_BILL_COPIED_TO_HUB\":[{\"boolean\":false}]}'");

        // Sets the report name prefix to R_, which the file-name pattern below checks.
        JobExecutionResultImpl result = run(Map.of("reprotFileNamePrefix", "R_"));

        // Four items succeed: E1, E2, P1 and H1.
        assertEquals(4, result.getNbItemsCorrectlyProcessed(), result.toString());
        assertEquals(0, result.getNbItemsProcessedWithError());
        Map<String, MimeMessage> outbox = outbox();
        assertEquals(4, outbox.size(), outbox.keySet().toString());
        MimeMessage e1 = outbox.get("Invoice E1");
        assertEquals("ap@one.example, boss@one.example", recipients(e1, Message.RecipientType.TO));
        // Cc holds the account's cced address followed by the sender, in that order.
        assertEquals("cc@one.example, bills@valrara.example", recipients(e1, Message.RecipientType.CC));
        assertEquals("bills@valrara.example", InternetAddress.toString(e1.getFrom()));
        // The PDF comes first, then the e-bill file named by E_BILL_FILENAME.
        assertEquals(List.of("a.pdf", "a.csv"), attachments(e1));
        assertTrue(outbox.containsKey("Invoice E2"));
        assertEquals(List.of("a.pdf", "a.csv"), attachments(outbox.get("Post P1")));
        MimeMessage h1 = outbox.get("Hub H1");
        assertEquals("hub@three.example", recipients(h1, Message.RecipientType.TO));
        // H1 has no E_BILL_FILENAME, so only the PDF is attached.
        assertEquals(List.of("a.pdf"), attachments(h1));
        for (String code : List.of("E1", "E2", "P1", "H1")) {
            assertEquals("SENT/true", status(code));
        }
        assertEquals("VALIDATED/false", status("H2"));
        assertEquals("VALIDATED/true", status("E3"));

        List<Path> reports;
        try (Stream<Path> files = Files.list(chroot().resolve("report"))) {
            reports = files.toList();
        }
        assertEquals(1, reports.size());
        // The prefix is followed by 14 digits and .csv.
        assertTrue(reports.get(0).getFileName().toString().matches("R_\\d{14}\\.csv"));
        List<String> lines = Files.readAllLines(reports.get(0));
        // Three lines for three accounts, even though MAIL_E had two invoices sent: each account
        // is reported once, in the order the accounts were inserted.
        assertEquals(3, lines.size(), lines.toString());
        assertTrue(lines.get(0).startsWith("MAIL_E,MAIL_BC,ap@one.example;boss@one.example,"), lines.get(0));
        assertTrue(lines.get(1).startsWith("MAIL_P,MAIL_BC,ap@two.example,"));
        assertTrue(lines.get(2).startsWith("MAIL_H,MAIL_BC,hub@three.example,"));
    }

    @Test
    void faultyInvoicesAreItemErrorsAndStayUnsent() throws Exception {
        // e-mail in an old version of the delivery type, POST (not an e-mail type) now
        account("MAIL_U", "MAIL_BC", "[{\"from\":\"2025-01-01T00:00:00Z\",\"to\":\"2026-01-01T00:00:00Z\",\"priority\":0,\"string\":\"EMAIL\"},"
                + "{\"from\":\"2026-01-01T00:00:00Z\",\"priority\":1,\"string\":\"POST\"}]", "'u@example.com'", "NULL");
        // MAIL_BC_GONE maps EMAIL to T_GONE, which has no template row.
        account("MAIL_G", "MAIL_BC_GONE", "EMAIL", "'g@example.com'", "NULL");
        // MAIL_BC_GONE has no POST_EMAIL entry at all.
        account("MAIL_N", "MAIL_BC_GONE", "POST_EMAIL", "'n@example.com'", "NULL");
        // Only a cc address is set; with no main address the invoice has no recipient.
        account("MAIL_R", "MAIL_BC", "EMAIL", "NULL", "'cc@example.com'");
        for (String account : List.of("U", "G", "N", "R")) {
            invoice(account + "1", "MAIL_" + account, false, "NULL");
        }

        JobExecutionResultImpl result = run(Map.of());

        // All four invoices fail, each with its own reason, and none is marked sent.
        assertEquals(0, result.getNbItemsCorrectlyProcessed());
        assertEquals(4, result.getNbItemsProcessedWithError());
        String errors = String.join("\n", result.getErrors());
        assertTrue(errors.contains("Invoice: U1, Reason: Unknown delivery type 'POST'"), errors);
        assertTrue(errors.contains("Invoice: G1, Reason: Email template 'T_GONE' not found"), errors);
        assertTrue(errors.contains("Invoice: N1, Reason: No email template configured for delivery type 'POST_EMAIL'"), errors);
        assertTrue(errors.contains("Invoice: R1, Reason: No recipient email configured"), errors);
        for (String code : List.of("U1", "G1", "N1", "R1")) {
            assertEquals("VALIDATED/false", status(code));
        }
        assertTrue(outbox().isEmpty());
        try (Stream<Path> files = Files.list(chroot().resolve("report"))) {
            // The report file is still written but is empty, since no account succeeded;
            // findFirst().get() fails the test if no file exists.
            assertEquals("", Files.readString(files.findFirst().get()));
        }
    }

    @Test
    void anInvoiceWhosePdfIsMissingIsAnErrorAndStaysUnsent() throws Exception {
        account("MAIL_E", "MAIL_BC", "EMAIL", "'ap@one.example'", "NULL");
        invoice("E1", "MAIL_E", false, "NULL");
        // The update has no WHERE clause, but E1 is the only invoice, so only its PDF path
        // changes, to a file that is never written.
        sql("UPDATE billing_invoice SET pdf_filename = '2026/12/gone.pdf'");

        JobExecutionResultImpl result = run(Map.of());

        assertEquals(1, result.getNbItemsProcessedWithError(), result.toString());
        assertTrue(result.getErrors().get(0).contains("Invoice PDF not found"), result.getErrors().toString());
        assertEquals("VALIDATED/false", status("E1"));
        assertTrue(outbox().isEmpty());
    }

    @Test
    void aReusedBeanReportsTheAccountAgainInItsNextRun() throws Exception {
        account("MAIL_E", "MAIL_BC", "EMAIL", "'ap@one.example'", "NULL");
        // The bean is looked up once and reused for both runs, so any per-run list of reported
        // accounts must be reset between runs for the second report to list MAIL_E again.
        InvoiceEmailSenderJobBean bean = Launcher.inUnitOfWork(() -> (InvoiceEmailSenderJobBean) Launcher.bean("InvoiceEmailSenderJobBean", Object.class));
        for (String run : List.of("1", "2")) {
            invoice("E" + run, "MAIL_E", false, "NULL");
            JobInstance jobInstance = new JobInstance();
            // Each run writes to its own report folder, report1 or report2, so the check reads
            // only that run's report.
            Map.of("emailSender", "bills@valrara.example", "reportFolder", "/report" + run).forEach(jobInstance::setCfValue);
            Launcher.inUnitOfWork(() -> {
                // The callable must return a value, so execute is wrapped and null is returned.
                bean.execute(new JobExecutionResultImpl(jobInstance), jobInstance);
                return null;
            });
            try (Stream<Path> files = Files.list(chroot().resolve("report" + run))) {
                assertTrue(Files.readString(files.findFirst().get()).startsWith("MAIL_E,"), "run " + run);
            }
        }
    }

    @Test
    void withoutSenderNothingIsSent() throws Exception {
        account("MAIL_E", "MAIL_BC", "EMAIL", "'ap@one.example'", "NULL");
        invoice("E1", "MAIL_E", false, "NULL");

        // The empty sender overrides the default and turns the one invoice into an error that
        // names emailSender.
        JobExecutionResultImpl result = run(Map.of("emailSender", ""));

        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(result.getErrors().get(0).contains("emailSender"), result.getErrors().toString());
        assertEquals("VALIDATED/false", status("E1"));
        // Not even the outbox directory is created when the sender is missing.
        assertFalse(Files.exists(dataDir.resolve("outbox")));
    }
}
