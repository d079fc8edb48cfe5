/*
 * Imports sub-duct segment files from sd/input with the import script and checks the
 * eir_sub_duct_segment and eir_segment rows, plus where each file ends up. importFile builds a
 * JSON array from space-separated record strings and turns a BusinessException into its message,
 * while rows renders every sub-duct row. A file that imports goes to output and archive. A refused
 * file is archived, leaves input, gets a copy with its reason appended in reject, and adds no
 * rows.
 */
package com.valrara.script;

import static com.valrara.support.TestSupport.chroot;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

class ImportSubDuctSegmentsScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        ChargeData.offer(2);
        // Subscriptions 1 and 2 carry operator ids OAO1 and OAO2 in their OAO_ID custom field,
        // which the import compares with each record's operatorId.
        ChargeData.subscription(1, 1, "{\"OAO_ID\":[{\"string\":\"OAO1\"}]}", 2);
        ChargeData.subscription(2, 2, "{\"OAO_ID\":[{\"string\":\"OAO2\"}]}", 2);
    }

    /** Imports one file of records (action, subscription, area, operator, segment codes) and gives the error, or null. */
    private static String importFile(String name, String... records) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String record : records) {
            // Fields are action, service id, area and operator id, followed by one or more segment
            // codes, so no field may contain a space.
            String[] f = record.split(" ");
            // A comma goes before every record except the first, since the builder already holds
            // the opening bracket.
            json.append(json.length() > 1 ? "," : "").append("{\"action\":\"").append(f[0]).append("\",\"serviceId\":\"").append(f[1])
                    .append("\",\"area\":\"").append(f[2]).append("\",\"operatorId\":\"").append(f[3]).append("\",\"segments\":[");
            for (int i = 4; i < f.length; i++) {
                // Every segment gets the same 110mm diameter and 10m length, and rows() shows the
                // length as the segment length.
                json.append(i > 4 ? "," : "").append("{\"code\":\"").append(f[i]).append("\",\"diameter\":\"110mm\",\"length\":\"10m\"}");
            }
            json.append("]}");
        }
        Files.createDirectories(chroot().resolve("sd/input"));
        Files.writeString(chroot().resolve("sd/input/" + name), json.append("]"));
        Map<String, Object> context = new HashMap<>();
        // The script is pointed at the folder, and 2026-11-01 becomes the start date of each
        // provided row.
        context.put("pathFile", "sd/input");
        context.put("billingDate", "2026-11-01");
        try {
            Launcher.runScript("ImportSubDuctSegmentsScript", context);
            return null;
        } catch (BusinessException e) {
            return e.getMessage();
        }
    }

    private static String rows() throws Exception {
        return (String) value("SELECT string_agg(concat_ws(' ', s.segment_code, s.segment_length, d.subscription_id, d.billing_account_id, d.segment_area,"
                + " d.access_seeker, d.start_date, coalesce(CAST(d.end_date AS text), '-')), ';' ORDER BY d.id) FROM eir_sub_duct_segment d JOIN eir_segment s ON s.id = d.segment_id");
    }

    @Test
    void aProvideFileGoesToOutputAndACeaseOfAnUnknownSegmentToReject() throws Exception {
        // The lowercase oao2 is accepted for OAO2 and stored as given, and the NOSUB record is
        // skipped without an error. The result is three sub-duct rows and only segments S1 and S2,
        // with S1 shared.
        assertEquals(null, importFile("provide.json", "Provide SUB1 3000mm² OAO1 S1 S2", "Provide SUB2 6000mm² oao2 S1", "Provide NOSUB 1mm² OAO1 S3"));
        assertEquals("S1 10m 1 1 3000mm² OAO1 2026-11-01 00:00:00 -;S2 10m 1 1 3000mm² OAO1 2026-11-01 00:00:00 -;S1 10m 2 2 6000mm² oao2 2026-11-01 00:00:00 -", rows());
        assertEquals(2L, ((Number) value("SELECT count(*) FROM eir_segment")).longValue());
        assertTrue(Files.exists(chroot().resolve("sd/output/provide.json")) && Files.exists(chroot().resolve("sd/archive/provide.json")));

        // The message names the file first, then the reason.
        assertEquals("Error occurred while processing file : cease.json, Segment S9 to cease does not exist", importFile("cease.json", "Cease SUB1 3000mm² OAO1 S9"));
        Path rejected = chroot().resolve("sd/reject/cease.json");
        // The reject copy holds the file's JSON followed by a newline and the reason.
        assertTrue(Files.readString(rejected).endsWith("]\nSegment S9 to cease does not exist"));
        assertTrue(Files.exists(chroot().resolve("sd/archive/cease.json")) && !Files.exists(chroot().resolve("sd/input/cease.json")));
    }

    @Test
    void aCeaseEndsTheSegmentWhileRepeatedOrForeignActionsAreRejected() throws Exception {
        importFile("provide.json", "Provide SUB1 3000mm² OAO1 S1");
        // A second provide of S1 for the same subscription is refused.
        assertTrue(importFile("again.json", "Provide SUB1 3000mm² OAO1 S1").endsWith("Segment S1 to provide already exists"));

        assertEquals(null, importFile("cease.json", "Cease SUB1 3000mm² OAO1 S1"));
        // Cease keeps the row and sets its end date to the billing date.
        assertEquals("S1 10m 1 1 3000mm² OAO1 2026-11-01 00:00:00 2026-11-01 00:00:00", rows());
        assertTrue(importFile("cease2.json", "Cease SUB1 3000mm² OAO1 S1").endsWith("Segment S1 to cease is already ceased"));
        // SUB2 holds no S1 row, so its cease finds nothing to end.
        assertTrue(importFile("cease3.json", "Cease SUB2 3000mm² OAO2 S1").endsWith("Segment S1 to cease does not exist"));
        // The record's operator must match the subscription's, so OAO1 against subscription 2 is
        // refused.
        assertTrue(importFile("foreign.json", "Provide SUB2 3000mm² OAO1 S1").endsWith("Access Seeker OAO1 does not match the Billing Account BA2"));
        assertTrue(importFile("bad.json", "Remove SUB2 3000mm² OAO2 S1").endsWith("Missing Action param : Remove"));
        // None of the refused files changed the table, so only the first S1 row remains.
        assertEquals(1L, ((Number) value("SELECT count(*) FROM eir_sub_duct_segment")).longValue());
    }
}
