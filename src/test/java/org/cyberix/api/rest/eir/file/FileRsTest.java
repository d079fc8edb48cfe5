/*
 * Tests the /file endpoints, each on a fresh DATA_DIR with the TariffData catalog: downloading a
 * file below the chroot, downloading the records of an imported tariff file by kind after
 * validation, and exporting a custom table's rows as CSV.
 */
package org.cyberix.api.rest.eir.file;

import static com.valrara.support.Rest.get;
import static com.valrara.support.Rest.post;
import static com.valrara.support.Rest.text;
import static com.valrara.support.TariffData.staged;
import static com.valrara.support.TestSupport.chroot;
import static com.valrara.support.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.TariffData;
import com.valrara.support.TestSupport;

/** /file: a file under the file root, an imported file's records by kind, a custom table's rows. */
class FileRsTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        TariffData.catalog();
    }

    @Test
    void fileUnderTheRootOnly() throws Exception {
        Path file = chroot().resolve("reports/r.txt");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "report");
        Files.writeString(chroot().getParent().resolve("secret.txt"), "secret");
        assertEquals("report", text(get("/file/downloadFile?file=reports/r.txt")));
        assertTrue(text(get("/file/downloadFile?file=../secret.txt")).contains("is outside the file root"));
    }

    @Test
    void recordsOfAnImportedFileByKind() throws Exception {
        // The catalog has services SE1 and SE2 only, so validating file 21 under offer type TL
        // rejects the SE9 row (LIMERICK) and accepts the CORK row.
        staged(21, "OF1", "SE1", "O", "CORK", "1");
        staged(21, "OF1", "SE9", "O", "LIMERICK", "1");
        post("/tariff/validate/TL/21", null);
        String rejected = text(get("/file/downloadFile/21?fileRecordsType=REJECTED"));
        // Two lines for one rejected row; the ALL download has three for two rows, so each
        // download has one line beyond its rows.
        assertEquals(2, rejected.split("\n").length, rejected);
        assertTrue(rejected.contains("LIMERICK,") && rejected.contains("Unknown service SE9"), rejected);
        assertTrue(text(get("/file/downloadFile/21?fileRecordsType=SUCCESSFUL")).contains("CORK"));
        assertEquals(3, text(get("/file/downloadFile/21?fileRecordsType=ALL")).split("\n").length);
        // No rows were staged for file 22.
        assertTrue(text(get("/file/downloadFile/22?fileRecordsType=ALL")).contains("Unknown file 22"));
    }

    @Test
    void customTableRowsFiltered() throws Exception {
        // PROMO on offer 2 sits beside the catalog's STD plan on offer 1; the offer_id filter
        // keeps only PROMO, and its null description comes out as an empty field.
        sql("INSERT INTO eir_or_tariff_plan (id, code, offer_id, isdefault) VALUES (2, 'PROMO', 2, false)");
        String csv = text(post("/file/exportFile/EIR_OR_TARIFF_PLAN", "{\"fileName\":\"plans.csv\",\"fileFormatCode\":\"CSV\","
                + "\"pagingAndFiltering\":{\"filters\":{\"offer_id\":2}}}"));
        assertEquals("id,code,description,offer_id,isdefault\n2,PROMO,,2,false\n", csv);
    }
}
