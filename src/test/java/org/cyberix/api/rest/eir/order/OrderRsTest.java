/*
 * Tests the /order endpoints: creating WSLAM orders from XML, their processing into charges,
 * rejection, reprocessing, release, listing and export. DATA_DIR is created once per class. Each
 * test clears orders and charge data, then sets up offers 1 and 2 (services SE1 and SE2) and
 * subscription 1 of billing account BA1 on offer 1. call waits for MessageQueue to empty after
 * every request, so order status and wallet operations read afterwards already reflect processing.
 */
package org.cyberix.api.rest.eir.order;

import static com.valrara.support.OrderData.line;
import static com.valrara.support.OrderData.order;
import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.cyberix.admin.async.MessageQueue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.OrderData;
import com.valrara.support.Rest;
import com.valrara.support.TestSupport;

class OrderRsTest {

    /**
     * Runs once for the class; the per-test reset is done by setUp.
     */
    @BeforeAll
    static void dataDir() throws Exception {
        TestSupport.newDataDir();
    }

    @BeforeEach
    void setUp() throws Exception {
        OrderData.clear();
        ChargeData.offer(1);
        ChargeData.offer(2);
        ChargeData.subscription(1, 1, null, 1);
    }

    /**
     * Waiting for the queue after the response makes the rows written by processing visible to the
     * assertions that follow.
     */
    private static HttpResponse<String> call(String method, String path, String contentType, String body) throws Exception {
        HttpResponse<String> response = Rest.call(method, "/order" + path, contentType, "application/json", body);
        MessageQueue.awaitEmpty();
        return response;
    }

    private static HttpResponse<String> create(String xml) throws Exception {
        return call("POST", "", "application/xml", xml);
    }

    /**
     * coalesce turns a null message into an empty suffix, so a clean order reads just COMPLETED;
     * an unknown code gives null.
     */
    private static Object status(String code) throws Exception {
        return value("SELECT status || coalesce(': ' || status_message, '') FROM ord_order WHERE code = '" + code + "'");
    }

    @Test
    void createdOrderIsQueuedAndItsRebateCharged() throws Exception {
        // The second line is a rebate (RB) of quantity 2 at Special_Connect 150, so its rated
        // amount is expected to be 2 × 150 charged negative, -300.
        String xml = order("WSLAM", "WS1", "TX1", line("BA1", "SE2", "P", "1", null), line("BA1", "SE1", "RB", "2", "150"));

        HttpResponse<String> response = create(xml);

        assertEquals(200, response.statusCode(), response.body());
        assertEquals("COMPLETED", status("WS1"));
        assertEquals(0, new BigDecimal("-300").compareTo((BigDecimal) value("SELECT r.amount_without_tax FROM billing_rated_transaction r JOIN billing_wallet_operation w ON w.rated_transaction_id = r.id WHERE w.code = 'SE1_NRC'")));
        // The stored order keeps the received XML in its custom fields.
        assertTrue(((String) value("SELECT cf_values FROM ord_order WHERE code = 'WS1'")).contains("<Bill_Code>SE1</Bill_Code>"));

        // Sending the same order again must answer 409 and store nothing more.
        assertEquals(409, create(xml).statusCode());
        assertEquals(1L, ((Number) value("SELECT count(*) FROM ord_order")).longValue());
    }

    @Test
    void requestErrorsAnswerWithTheirStatusAndTag() throws Exception {
        // A null transaction id leaves the element out, which must give 400 naming it.
        HttpResponse<String> missing = create(order("WSLAM", "WS2", null, line("BA1", "SE1", "RB", "1", "1")));
        assertEquals(400, missing.statusCode());
        assertTrue(missing.body().contains("Transaction_Id"), missing.body());

        HttpResponse<String> notInteger = create(order("WSLAM", "WS2", "TX2", line("BA1", "SE1", "RB", "two", "1")));
        assertTrue(notInteger.body().contains("BAD_REQUEST_INVALID_VALUE") && notInteger.body().contains("Quantity"), notInteger.body());

        // Six digits for the quantity is expected to be refused as too long.
        HttpResponse<String> tooLong = create(order("WSLAM", "WS2", "TX2", line("BA1", "SE1", "RB", "123456", "1")));
        assertTrue(tooLong.body().contains("BAD_REQUEST_INVALID_SIZE"), tooLong.body());

        // OMS instead of WSLAM as ordering system must be refused too.
        assertEquals(400, create(order("OMS", "WS2", "TX2", line("BA1", "SE1", "RB", "1", "1"))).statusCode());
        // HAVING count(*) > 0 yields no row when the count is zero, so null proves that none of
        // the WS2 attempts was stored.
        assertEquals(null, value("SELECT count(*) FROM ord_order WHERE code = 'WS2' HAVING count(*) > 0"));
    }

    @Test
    void failedOrderIsRejectedWithoutChargesAndReprocessed() throws Exception {
        // SE9 has no service yet, so the whole order is rejected, the valid SE1 line included.
        create(order("WSLAM", "WS3", "TX3", line("BA1", "SE1", "RB", "1", "10"), line("BA1", "SE9", "RB", "1", "5")));
        assertEquals("REJECTED: The bill code SE9 (Bill_Code) is not found", status("WS3"));
        // Without Special_Connect and without a tariff the line has no price.
        create(order("WSLAM", "WS9", "TX9", line("BA1", "SE1", "RB", "1", null)));
        assertEquals("REJECTED: The bill code SE1 (Bill_Code) has no price: no Special_Connect or Special_Rental and no matching tariff", status("WS9"));
        // Neither rejected order may leave a wallet operation.
        assertEquals(0L, ((Number) value("SELECT count(*) FROM billing_wallet_operation")).longValue());

        // Creating offer 9 adds service SE9, so reprocessing WS3 can now succeed.
        ChargeData.offer(9);
        HttpResponse<String> response = call("PUT", "/reprocess", "application/json", "[{\"orderCode\":\"WS3\"},{\"orderCode\":\"NOPE\"}]");

        // One unknown order makes the call answer 500; the body lists only NOPE, while WS3
        // completes with one wallet operation per line.
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("NOPE: The order NOPE is not found") && !response.body().contains("WS3"), response.body());
        assertEquals("COMPLETED", status("WS3"));
        assertEquals(2L, ((Number) value("SELECT count(*) FROM billing_wallet_operation")).longValue());

        // Releasing an order that is already COMPLETED is expected to fail.
        assertEquals(500, call("PUT", "/release", "application/json", "[{\"orderCode\":\"WS3\"}]").statusCode());
    }

    @Test
    void releaseToCancelledCancelsTheOrder() throws Exception {
        create(order("WSLAM", "WS4", "TX4", line("BA9", "SE1", "RB", "1", "10")));
        assertEquals("REJECTED: The billing account BA9 (Master_Account_Number) is not found", status("WS4"));

        // The stored status message is expected as reason code and description joined by ': '.
        HttpResponse<String> response = call("PUT", "/release", "application/json",
                "[{\"orderCode\":\"WS4\",\"releaseStatus\":\"CANCELLED\",\"cancelReasonCode\":\"DUP\",\"cancelDescription\":\"sent twice\"}]");

        assertEquals(200, response.statusCode(), response.body());
        assertEquals("CANCELLED: DUP: sent twice", status("WS4"));
    }

    @Test
    void listPagesAndFiltersAndExportWritesTheFile() throws Exception {
        // WS5 to WS7 complete; WS8 names the unknown account BA9 and is rejected.
        for (int i = 5; i <= 7; i++) {
            create(order("WSLAM", "WS" + i, "TX" + i, line("BA1", "SE1", "RB", "1", "1")));
        }
        create(order("WSLAM", "WS8", "TX8", line("BA9", "SE1", "RB", "1", "1")));

        // Three orders are COMPLETED; with offset 1 and limit 1 the page is expected to hold only
        // WS6, not WS5.
        HttpResponse<String> list = call("POST", "/list", "application/json", "{\"filters\":{\"status\":\"COMPLETED\"},\"offset\":1,\"limit\":1}");
        assertEquals(200, list.statusCode(), list.body());
        assertTrue(list.body().contains("\"totalNumberOfRecords\":3") && list.body().contains("\"orderCode\":\"WS6\"") && list.body().contains("\"orderStatus\":\"COMPLETED\"") && !list.body().contains("\"WS5\""), list.body());

        HttpResponse<String> export = call("POST", "/export", "application/json", "{\"pagingAndFiltering\":{\"filters\":{\"status\":\"REJECTED\"}}}");
        // The export answers the name of the written file, resolved below the chroot.
        String fileName = export.body().replaceAll(".*\"fileName\":\"([^\"]+)\".*", "$1");
        String csv = Files.readString(TestSupport.chroot().resolve(fileName));
        // Semicolon-separated: code, system, transaction id, an empty field, status, then the
        // message; only the rejected WS8 is exported.
        assertTrue(csv.contains("WS8;WSLAM;TX8;;REJECTED;The billing account BA9") && !csv.contains("WS5"), csv);
    }
}
