package com.valrara.support;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.cyberix.admin.Launcher;
import org.cyberix.jpa.EntityManagerWrapper;

/**
 * Runs tests on the launcher's CDI container and database, with a fresh DATA_DIR.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** A new, empty DATA_DIR; the platform's properties and chroot live there. */
    public static Path newDataDir() throws IOException {
        Path dataDir = Files.createTempDirectory("valrara-data");
        System.setProperty("DATA_DIR", dataDir.toString());
        Launcher.boot();
        return dataDir;
    }

    public static Path chroot() {
        return org.cyberix.commons.utils.ParamBeanFactory.getDataDir().resolve("chroot");
    }

    /** Runs native SQL statements in a unit of work of their own. */
    public static void sql(String... statements) throws Exception {
        Launcher.boot();
        EntityManagerWrapper.inTransaction(() -> {
            for (String statement : statements) {
                new EntityManagerWrapper().getEntityManager().createNativeQuery(statement).executeUpdate();
            }
            return null;
        });
    }

    /** The value as an SQL literal: quoted, or NULL. */
    public static String quote(String value) {
        return value == null ? "NULL" : "'" + value + "'";
    }

    /** The first column of the first row of a native query. */
    public static Object value(String query) throws Exception {
        return EntityManagerWrapper.inTransaction(() -> {
            java.util.List<?> rows = new EntityManagerWrapper().getEntityManager().createNativeQuery(query).getResultList();
            return rows.isEmpty() ? null : rows.get(0);
        });
    }

    /** Writes a PDF of that many pages under the chroot. */
    public static Path pdf(String relativePath, int pages) throws IOException {
        Path file = chroot().resolve(relativePath);
        Files.createDirectories(file.getParent());
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            document.save(file.toFile());
        }
        return file;
    }
}
