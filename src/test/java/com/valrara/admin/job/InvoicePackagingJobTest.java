/*
 * Tests the invoice packaging job. Invoices point at PDFs under
 * invoices/pdf/<year>/<month>/<folder>/. The job zips each month's invoices from the POST folder,
 * together with a control CSV, into the target directory. Zip and control file names carry a
 * zero-padded sequence number kept in an application property, and packaged invoices get a
 * PACKAGED custom field. The tests cover sequence numbering, skipping already packaged invoices,
 * missing PDFs, month filtering and bad parameters.
 */
package com.valrara.admin.job;

import static com.valrara.support.TestSupport.chroot;
import static com.valrara.support.TestSupport.pdf;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Map;
import java.util.zip.ZipFile;

import org.cyberix.admin.Launcher;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TestSupport;

class InvoicePackagingJobTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        // Account operations are removed and rated transactions unlinked first, so no row still
        // points at a deleted invoice.
        sql("DELETE FROM ar_account_operation", "UPDATE billing_rated_transaction SET invoice_id = NULL", "DELETE FROM billing_invoice");
    }

    private static void invoice(String code, String pdfFilename) throws Exception {
        // The invoices have no billing account and no custom fields; a cf_values that is still
        // null afterwards shows the invoice was not packaged.
        sql("INSERT INTO billing_invoice (code, pdf_filename, already_sent) VALUES ('" + code + "', '" + pdfFilename + "', false)");
    }

    private static JobExecutionResultImpl run(Map<String, String> parameters) throws Exception {
        return Launcher.runJob("InvoicePackagingJob", parameters);
    }

    private static List<String> entries(Path zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip.toFile())) {
            // Names are collected in the order the zip stores them.
            zipFile.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    @Test
    void packagesEachMonthOnceAndAdvancesTheSequence() throws Exception {
        // Two November PDFs with 2 and 3 pages give totals of 2 files and 5 pages in the control
        // file.
        pdf("invoices/pdf/2026/11/POST/a.pdf", 2);
        pdf("invoices/pdf/2026/11/POST/b.pdf", 3);
        pdf("invoices/pdf/2026/12/POST/c.pdf", 1);
        // D sits in the EMAIL folder; the results below show it is never packaged or counted.
        pdf("invoices/pdf/2026/12/EMAIL/d.pdf", 1);
        invoice("A", "2026/11/POST/a.pdf");
        invoice("B", "2026/11/POST/b.pdf");
        invoice("C", "2026/12/POST/c.pdf");
        invoice("D", "2026/12/EMAIL/d.pdf");

        // November gets sequence 1 and December gets 2, each padded to five digits, for example
        // ZIP_00001 with CTL_00001.
        JobExecutionResultImpl result = run(Map.of("packagingTargetDirectory", "/out", "zipFileNamePrefix", "ZIP", "controlFileNamePrefix", "CTL"));

        // The three POST invoices, A, B and C, are counted; D is not.
        assertEquals(3, result.getNbItemsCorrectlyProcessed(), result.toString());
        assertEquals(0, result.getNbItemsProcessedWithError());
        Path november = chroot().resolve("out/ZIP_00001.zip");
        // the invoices of a month come in no set order
        assertEquals(List.of("CTL_00001.csv", "a.pdf", "b.pdf"), entries(november).stream().sorted().collect(Collectors.toList()));
        try (ZipFile zipFile = new ZipFile(november.toFile())) {
            String control = new String(zipFile.getInputStream(zipFile.getEntry("CTL_00001.csv")).readAllBytes());
            // The control file has a header, one row per PDF with its page count and an empty
            // country, and a totals row of file count and page sum (2,5,). Carriage returns are
            // stripped so either line ending matches.
            assertTrue(control.replace("\r", "").matches("Filename,Page Count,Destination Country\n(a.pdf,2,\nb.pdf,3,|b.pdf,3,\na.pdf,2,)\n2,5,\n"), control);
        }
        // This zip holds only c.pdf, followed by its control file, since D is excluded.
        assertEquals(List.of("c.pdf", "CTL_00002.csv"), entries(chroot().resolve("out/ZIP_00002.zip")));
        // After sequences 1 and 2 are used, the property holds 3, the next number.
        assertEquals("3", ParamBeanFactory.getAppScopeInstance().getProperty("invoice.packaging.job.current.sequence.number", null));
        // Exactly the three packaged invoices have PACKAGED set to true in their custom fields.
        assertEquals(3L, ((Number) value("SELECT count(*) FROM billing_invoice WHERE CAST(cf_values AS jsonb)->'PACKAGED'->0->>'boolean' = 'true'")).longValue());

        // A second run finds nothing new, because packaged invoices are not taken again, so no
        // third zip appears.
        JobExecutionResultImpl again = run(Map.of("packagingTargetDirectory", "/out"));
        assertEquals(0, again.getNbItemsCorrectlyProcessed());
        assertFalse(Files.exists(chroot().resolve("out/ZIP_00003.zip")));
    }

    @Test
    void aMissingPdfIsAnErrorWhileTheOthersArePackaged() throws Exception {
        pdf("invoices/pdf/2026/12/POST/c.pdf", 1);
        invoice("C", "2026/12/POST/c.pdf");
        invoice("M", "2026/12/POST/missing.pdf");

        JobExecutionResultImpl result = run(Map.of("packagingTargetDirectory", "/out", "zipFileNamePrefix", "ZIP"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        assertEquals(1, result.getNbItemsProcessedWithError());
        // The error names the missing file, while C is still packaged into the first zip.
        assertTrue(result.getErrors().get(0).contains("missing.pdf"));
        assertTrue(Files.exists(chroot().resolve("out/ZIP_00001.zip")));
        // The failed invoice is not marked packaged.
        assertEquals(null, value("SELECT cf_values FROM billing_invoice WHERE code = 'M'"));
    }

    @Test
    void onlyTheListedMonthsAreTakenWithThePropertyPadding() throws Exception {
        // Starting the sequence at 7 with a width of 3 gives ZIP_007.
        ParamBeanFactory.getAppScopeInstance().setProperty("invoice.packaging.job.current.sequence.number", "7");
        ParamBeanFactory.getAppScopeInstance().setProperty("invoice.packaging.job.sequence.size", "3");
        pdf("invoices/pdf/2026/11/POST/a.pdf", 1);
        pdf("invoices/pdf/2026/12/POST/c.pdf", 1);
        invoice("A", "2026/11/POST/a.pdf");
        invoice("C", "2026/12/POST/c.pdf");

        // November is not listed, so invoice A is left alone and only December's invoice is
        // counted.
        JobExecutionResultImpl result = run(Map.of("packagingTargetDirectory", "/out", "zipFileNamePrefix", "ZIP", "packagingMonths", "2026/12;2026/13"));

        assertEquals(1, result.getNbItemsCorrectlyProcessed());
        // With no control prefix given, the control file takes the name shown, with the same
        // padded sequence.
        assertEquals(List.of("c.pdf", "B2BDATA_POST_EN_DIRECTDEBITBANK_STEPID_007.csv"), entries(chroot().resolve("out/ZIP_007.zip")));
        assertEquals(null, value("SELECT cf_values FROM billing_invoice WHERE code = 'A'"));
    }

    @Test
    void aMonthKeyThatIsNoYearAndMonthIsAnErrorAndNothingIsPackaged() throws Exception {
        pdf("invoices/pdf/2026/12/POST/c.pdf", 1);
        // The leading slash gives a path whose month key is not year/month, so the invoice becomes
        // an error.
        invoice("C", "/2026/12/POST/c.pdf");

        JobExecutionResultImpl result = run(Map.of("packagingTargetDirectory", "/out"));

        assertEquals(1, result.getNbItemsProcessedWithError(), result.toString());
        assertEquals(null, value("SELECT cf_values FROM billing_invoice WHERE code = 'C'"));
    }

    @Test
    void packagingMonthsWithNoValidEntryPackageNothing() throws Exception {
        pdf("invoices/pdf/2026/12/POST/c.pdf", 1);
        invoice("C", "2026/12/POST/c.pdf");

        // 2026-12 uses a dash instead of a slash, so the list has no valid month, and the error
        // names packagingMonths.
        JobExecutionResultImpl result = run(Map.of("packagingTargetDirectory", "/out", "packagingMonths", "2026-12"));

        assertEquals(1, result.getNbItemsProcessedWithError(), result.toString());
        assertTrue(result.getErrors().get(0).contains("packagingMonths"), result.getErrors().toString());
        assertEquals(null, value("SELECT cf_values FROM billing_invoice WHERE code = 'C'"));
    }

    @Test
    void aMissingMandatoryParameterFailsTheInitialisation() throws Exception {
        pdf("invoices/pdf/2026/12/POST/c.pdf", 1);
        invoice("C", "2026/12/POST/c.pdf");

        // An empty target directory counts as missing, so initialisation fails with one error
        // naming the parameter and nothing is packaged.
        JobExecutionResultImpl result = run(Map.of("packagingTargetDirectory", ""));

        assertEquals(1, result.getNbItemsProcessedWithError());
        assertTrue(result.getErrors().get(0).contains("packagingTargetDirectory"), result.getErrors().toString());
        assertEquals(null, value("SELECT cf_values FROM billing_invoice WHERE code = 'C'"));
    }
}
