/*
 * Checks the script that releases or reports WAITING orders. setUp gives subscription 1 an ACTIVE
 * status and a subscription date, and adds subscription SUB2 as CREATED. The waiting helper then
 * inserts orders straight into ord_order. Each order carries its original XML message and service
 * ids in cf_values. The test runs the script and drains the message queue before it checks three
 * things: the counters and report the script leaves in its context map, the date written back into
 * W1, and the final statuses.
 */
package com.valrara.script;

import static com.valrara.support.OrderData.line;
import static com.valrara.support.OrderData.order;
import static com.valrara.support.TestSupport.sql;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.async.MessageQueue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.OrderData;
import com.valrara.support.TestSupport;

class ProcessWaitingOrdersScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        OrderData.clear();
        ChargeData.offer(1);
        ChargeData.subscription(1, 1, null, 1);
        // The 2026-11-20 subscription date is the value later expected, as 20/11/2026 00:00:00, in
        // W1's cf_values; SUB2 stays CREATED so that an order pointing at it is not released.
        sql("UPDATE billing_subscription SET status = 'ACTIVE', subscription_date = '2026-11-20'",
                "INSERT INTO billing_subscription (id, code, status) VALUES (2, 'SUB2', 'CREATED')");
    }

    /** A WAITING order whose line carries the circuit as ASSOCCIRCID (OMS) and whose SERVICE_IDS are the service ids. */
    private static void waiting(String system, String code, String circuit, String serviceId) throws Exception {
        // The transaction id is derived from the order code, so order W1 carries transaction T1.
        String xml = order(system, code, "T" + code, line("BA1", "SE1", "RB", "1", "10"));
        if (circuit != null) {
            // The circuit is spliced in as an extra ASSOCCIRCID attribute just before the closing
            // Bill_Item tag; passing null leaves the line without it, as the WSLAM orders here do.
            xml = xml.replace("</Bill_Item>", "<Attribute><Code>ASSOCCIRCID</Code><Value>" + circuit + "</Value></Attribute></Bill_Item>");
        }
        // cf_values holds the whole XML as the ORDER_ORIGINAL_MESSAGE string and a one-element
        // SERVICE_IDS list.
        String cfValues = "{\"ORDER_ORIGINAL_MESSAGE\":[{\"string\":\"" + xml + "\"}],\"SERVICE_IDS\":[{\"listString\":[\"" + serviceId + "\"]}]}";
        sql("INSERT INTO ord_order (code, status, cf_values) VALUES ('" + code + "', 'WAITING', '" + cfValues + "')");
    }

    @Test
    void waitingOrdersReleasedOrReported() throws Exception {
        waiting("OMS", "W1", "SUB1", "S1");
        waiting("OMS", "W2", "SUB2", "S2");
        waiting("WSLAM", "W3", null, "S3");
        waiting("OMS", "W4", "SUB3", "S4");
        // W5 names SUB3 as its service id, the same value W4 carries as its circuit.
        waiting("WSLAM", "W5", null, "SUB3");

        Map<String, Object> context = Launcher.runScript("ProcessWaitingOrdersScript", new HashMap<>());
        // The script's effects may still be queued, so the database is only read once the queue is
        // empty.
        MessageQueue.awaitEmpty();

        // W1 all active and W4 none active with W5 waiting on its circuit: released, but OMS has no order API
        assertEquals(1, context.get("RESULT_NB_OK"));
        assertEquals(2, context.get("RESULT_NB_KO"));
        assertEquals(2, context.get("RESULT_NB_WARN"));
        String report = (String) context.get("RESULT_REPORT");
        assertTrue(report.contains("Error : W1: No order API for the ordering system OMS") && report.contains("Warning Order : W2")
                && report.contains("Warning Order : W3"), report);
        // The subscription date from setUp is written into W1 in day/month/year form.
        assertTrue(((String) value("SELECT cf_values FROM ord_order WHERE code = 'W1'")).contains("20/11/2026 00:00:00"));
        assertEquals("COMPLETED", value("SELECT status FROM ord_order WHERE code = 'W5'"));
        // W2 points at SUB2, which setUp leaves CREATED, so it is still WAITING.
        assertEquals("WAITING", value("SELECT status FROM ord_order WHERE code = 'W2'"));
    }
}
