/*
 * Drives the rejected-transactions job through Launcher.runJob over pain.002 status reports
 * written under sepa/rejected. It then checks the job's item counts, errors and report, the
 * subfolder each file was moved to, and what was written to direct-debit request items and account
 * operations. setUp seeds two lots and three items, pain002 writes one report, and moved and error
 * read back a file's location and an item's error message. The first test mixes a whole-file
 * rejection, a partial report and an unreadable file in one run. The second shows the
 * creditOrDebit parameter deciding which original message type a report may answer.
 */
package com.valrara.admin.job;

import static com.valrara.support.TestSupport.chroot;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

/** The platform's rejected-transactions job (stand-in) handing each pain.002 file to the module's bean. */
class SepaRejectedTransactionsJobTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        // Account operations and items are deleted before lots, because items point at lots and
        // operations point at items, as the columns in the inserts show. The item insert maps each
        // lot code to its generated id, giving A-1 under LOT-A and B-1 and B-2 under LOT-B.
        sql("DELETE FROM ar_account_operation", "DELETE FROM ar_ddrequest_item", "DELETE FROM ar_ddrequest_lot",
                "INSERT INTO ar_ddrequest_lot (code) VALUES ('LOT-A'), ('LOT-B')",
                "INSERT INTO ar_ddrequest_item (reference, ddrequest_lot_id) SELECT r, l.id FROM ar_ddrequest_lot l,"
                        + " (VALUES ('LOT-A', 'A-1'), ('LOT-B', 'B-1'), ('LOT-B', 'B-2')) v(lot, r) WHERE l.code = v.lot");
    }

    /** A status report on the original message, with the group status and the rejected end-to-end ids. */
    private static void pain002(String name, String originalMessageName, String groupStatus, String lot, String... rejected) throws Exception {
        // Each rejected id becomes one transaction entry with status RJCT and reason AM04. With no
        // ids the payment block stays empty, as it does for a whole-file rejection.
        StringBuilder transactions = new StringBuilder();
        for (String id : rejected) {
            transactions.append("<TxInfAndSts><OrgnlEndToEndId>").append(id).append("</OrgnlEndToEndId><TxSts>RJCT</TxSts>")
                    .append("<StsRsnInf><Rsn><Cd>AM04</Cd></Rsn></StsRsnInf></TxInfAndSts>");
        }
        // Names are relative to the input folder sepa/rejected, under which moved also looks for
        // the archive, reject and filerejection subfolders.
        Path file = chroot().resolve("sepa/rejected/" + name);
        // The unreadable file in the first test is written straight into this folder without
        // creating it, so it must come after a pain002 call.
        Files.createDirectories(file.getParent());
        // The lot code goes into OrgnlMsgId, which is how the report lines name LOT-A and LOT-B.
        // The FF01 group reason and its text are written whatever groupStatus is, and they only
        // show up when the whole file is rejected.
        Files.writeString(file, "<?xml version=\"1.0\"?><Document xmlns=\"urn:iso:std:iso:20022:tech:xsd:pain.002.001.03\"><CstmrPmtStsRpt>"
                + "<OrgnlGrpInfAndSts><OrgnlMsgId>" + lot + "</OrgnlMsgId><OrgnlMsgNmId>" + originalMessageName + "</OrgnlMsgNmId><GrpSts>" + groupStatus + "</GrpSts>"
                + "<StsRsnInf><Rsn><Cd>FF01</Cd></Rsn><AddtlInf>Invalid file format</AddtlInf></StsRsnInf></OrgnlGrpInfAndSts>"
                + "<OrgnlPmtInfAndSts>" + transactions + "</OrgnlPmtInfAndSts></CstmrPmtStsRpt></Document>");
    }

    /**
     * True only when the file is in the given subfolder and gone from the input folder, so a copy
     * left behind fails the check.
     */
    private static boolean moved(String directory, String name) {
        return Files.exists(chroot().resolve("sepa/rejected/" + directory + "/" + name)) && !Files.exists(chroot().resolve("sepa/rejected/" + name));
    }

    private static Object error(String reference) throws Exception {
        // Gives null for an item the job did not mark, such as B-1 in the first test.
        return value("SELECT error_msg FROM ar_ddrequest_item WHERE reference = '" + reference + "'");
    }

    @Test
    void filesEndInFileRejectionArchiveOrRejectAndTheItemsAreRecorded() throws Exception {
        // Group status RJCT with no transactions: the whole file fails and counts as an error. It
        // goes to filerejection and marks A-1 with the group reason.
        pain002("a.xml", "pain.008.001.02", "RJCT", "LOT-A");
        // A partial report naming the known B-2 and the unknown X-9. The unknown id only adds an
        // ERROR line to the report; the file still counts as correctly processed and is archived.
        pain002("b.xml", "pain.008.001.02", "PART", "LOT-B", "B-2", "X-9");
        // Not XML at all: this is the second error, it is moved to reject, and it is absent from
        // the report.
        Files.writeString(chroot().resolve("sepa/rejected/c.xml"), "not xml");
        // B-2 gets an amount of 50 and two operations coded B-2 for billing account BAN-B: a debit
        // invoice with nothing left unmatched, and a credit. The last two assertions check the
        // effect after the run: the invoice's unmatched amount is back to 50, and a new DEBIT of
        // 50 coded REJ-B-2 exists for BAN-B.
        sql("UPDATE ar_ddrequest_item SET amount = 50 WHERE reference = 'B-2'",
                "INSERT INTO ar_account_operation (transaction_type, code, transaction_category, amount, un_matching_amount, ddrequest_item_id, cf_values)"
                        + " SELECT t, 'B-2', c, 50, 0, id, '{\"BILLING_ACCOUNT_NUMBER\":[{\"string\":\"BAN-B\"}]}' FROM ar_ddrequest_item, (VALUES ('I', 'DEBIT'), ('AP', 'CREDIT')) v(t, c) WHERE reference = 'B-2'");

        // Credit accepts the pain.008 reports used here. The value is capitalised here and
        // lowercase in the other test.
        JobExecutionResultImpl result = Launcher.runJob("SepaRejectedTransactionsJob", Map.of("RejectSepaJob_creditOrDebit", "Credit"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed(), result.toString());
        assertEquals(2, result.getNbItemsProcessedWithError());
        assertEquals("PAIN.002 file a.xml was rejected by the bank (GrpSts=RJCT).", result.getErrors().get(0));
        assertTrue(result.getErrors().get(1).startsWith("File c.xml is not a readable XML file"), result.getErrors().get(1));
        // The report counts both ids of b.xml as rejected, then names X-9 again as an error
        // because no item has that reference.
        assertEquals("File a.xml (LOT-A): rejected as a whole: FF01 Invalid file format\n"
                + "File b.xml (LOT-B): 2 transaction(s) rejected\n  B-2: AM04\n  X-9: AM04\n  ERROR X-9: no such request item", result.getReport());
        assertTrue(moved("filerejection", "a.xml") && moved("archive", "b.xml") && moved("reject", "c.xml"));
        assertEquals("File rejected: FF01 Invalid file format", error("A-1"));
        assertEquals(null, error("B-1"));
        assertEquals("Rejected: AM04", error("B-2"));
        assertEquals(50, ((Number) value("SELECT un_matching_amount FROM ar_account_operation WHERE code = 'B-2' AND transaction_type = 'I'")).intValue());
        assertEquals("DEBIT 50 BAN-B", value("SELECT transaction_category || ' ' || CAST(amount AS int) || ' ' || (CAST(cf_values AS json)->'BILLING_ACCOUNT_NUMBER'->0->>'string')"
                + " FROM ar_account_operation WHERE code = 'REJ-B-2'"));
    }

    @Test
    void creditReadsDirectDebitReportsAndDebitTransferReports() throws Exception {
        // Under debit, a report on pain.001 is accepted, archived, and marks its item.
        pain002("sct.xml", "pain.001.001.03", "PART", "LOT-B", "B-1");
        JobExecutionResultImpl debit = Launcher.runJob("SepaRejectedTransactionsJob", Map.of("RejectSepaJob_creditOrDebit", "debit"));
        assertEquals(1, debit.getNbItemsCorrectlyProcessed(), debit.toString());
        assertTrue(moved("archive", "sct.xml"));
        assertEquals("Rejected: AM04", error("B-1"));

        // The same parameter refuses a report on pain.008 and moves it to reject.
        pain002("sdd.xml", "pain.008.001.02", "PART", "LOT-B", "B-2");
        debit = Launcher.runJob("SepaRejectedTransactionsJob", Map.of("RejectSepaJob_creditOrDebit", "debit"));
        assertEquals("File sdd.xml reports on pain.008.001.02, not on pain.001", debit.getErrors().get(0));
        assertTrue(moved("reject", "sdd.xml"));

        // Written again because the previous run moved sdd.xml out of the input folder.
        pain002("sdd.xml", "pain.008.001.02", "PART", "LOT-B", "B-2");
        // A value that is neither credit nor debit fails the file as one error, moves it to reject
        // and leaves B-2 unmarked, as the earlier refused run did too.
        JobExecutionResultImpl neither = Launcher.runJob("SepaRejectedTransactionsJob", Map.of("RejectSepaJob_creditOrDebit", "sideways"));
        assertEquals(1, neither.getNbItemsProcessedWithError());
        assertTrue(moved("reject", "sdd.xml"));
        assertEquals(null, error("B-2"));
    }
}
