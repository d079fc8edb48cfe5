/*
 * Runs the CDR endpoints end to end over HTTP. Rows go straight into the staging table with SQL.
 * The test then posts validate, activate, cancel and export, and reads the effects back with SQL.
 * Every test starts from a fresh data directory and an empty stage, seeded with one offer and one
 * subscription so that SUB1 can resolve.
 */
package org.cyberix.api.rest.eir.rating;

import static com.valrara.support.Rest.post;
import static com.valrara.support.Rest.text;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

/** /cdr: the staged CDR file, activated into usage events of the access number's subscription. */
class CdrRsTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        // The stage is emptied here so that file ids reused across tests see only their own rows.
        sql("DELETE FROM eir_or_cdr_stage");
        ChargeData.offer(1);
        ChargeData.subscription(1, 1, null, 1);
    }

    private static void cdr(long fileId, String accessNumber, String date, String time, String duration) throws Exception {
        // Every value is quoted as text, so malformed dates or durations can be staged, and
        // call_type is always NATIONAL.
        sql("INSERT INTO eir_or_cdr_stage (file_id, access_number, call_date, call_time, call_duration, call_type) VALUES (" + fileId + ", '"
                + accessNumber + "', '" + date + "', '" + time + "', '" + duration + "', 'NATIONAL')");
    }

    @Test
    void validCdrsBecomeUsageEventsOthersAreRejected() throws Exception {
        cdr(41, "SUB1", "20261201", "101500", "120");
        // This row breaks three rules at once; the expected message at 41 shows they are joined
        // with "; " in that order.
        cdr(41, "SUB9", "20261201", "256000", "x");
        cdr(42, "SUB1", "20261202", "090000", "10");

        post("/cdr/validate/41", null);
        assertEquals("Unknown access_number SUB9; Invalid call date or time 20261201 256000; Invalid call_duration x",
                value("SELECT error_message FROM eir_or_cdr_stage WHERE access_number = 'SUB9'"));
        assertEquals(200, post("/cdr/activate/41", null).statusCode());
        // Traces the SUB1 row: 20261201 and 101500 become 2026-12-01 10:15:00, duration 120
        // becomes the quantity, and call_type becomes parameter_1.
        assertEquals("1|2026-12-01 10:15:00|120|NATIONAL|OPEN", value("SELECT subscription_id || '|' || event_date || '|' || CAST(quantity AS int) || '|'"
                + " || parameter_1 || '|' || status FROM rating_edr"));
        // Only the one valid row of file 41 becomes an event; file 42 is untouched.
        assertEquals(1L, ((Number) value("SELECT count(*) FROM rating_edr")).longValue());

        post("/cdr/cancel/42", null);
        assertEquals(0L, ((Number) value("SELECT count(*) FROM eir_or_cdr_stage WHERE file_id = 42")).longValue());
        String csv = text(post("/cdr/export", "{\"filters\":{\"status\":\"REJECTED\"}}"));
        // Two lines are the header plus the rejected SUB9 row.
        assertEquals(2, csv.split("\n").length, csv);
        assertTrue(csv.contains(",SUB9,"), csv);
    }
}
