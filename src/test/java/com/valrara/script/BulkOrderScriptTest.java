/*
 * Feeds the bulk-order script a record shaped like a parsed order file, with a wb_record header
 * plus items_group entries of bill items and attributes. The tests then check the ord_order row
 * and wallet operation it leaves, or the BusinessException it throws. A valid record becomes a
 * COMPLETED order, and an unknown billing account is stored as a REJECTED order that still throws.
 * A missing header or an invalid Action throws with no order stored.
 */
package com.valrara.script;

import static com.valrara.support.TestSupport.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.OrderData;
import com.valrara.support.TestSupport;

class BulkOrderScriptTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        OrderData.clear();
        ChargeData.offer(1);
        ChargeData.subscription(1, 1, null, 1);
        // At 12.5 per unit, the record's Quantity of 2 gives 25, which the rebate test expects as
        // -25.
        ChargeData.tariff(1, null, "12.5", "Rental", "2026-01-01", null);
    }

    private static Map<String, Object> record(String orderId, String action, String account) {
        Map<String, Object> billItem = new HashMap<>(Map.of("Item_Id", "1", "Operator_Id", "OP1", "Master_Account_Number", account, "Service_Id", "SUB1",
                "Bill_Code", "SE1", "Action", action, "Quantity", "2", "Effect_Date", "10/11/2026 00:00:00"));
        // Kept mutable because one test removes wb_record before running.
        Map<String, Object> record = new HashMap<>();
        // Order_Id becomes the order code that the tests query by, and Transaction_Id is derived
        // from it.
        record.put("wb_record", Map.of("Transaction_Id", "TX-" + orderId, "Ordering_System", "WSLAM", "Order_Id", orderId));
        // One group holding the single bill item and one REASON attribute.
        record.put("items_group", List.of(Map.of("bill_item", List.of(billItem), "attribute", List.of(Map.of("Code", "REASON", "Value", "Outage")))));
        return record;
    }

    private static void run(Map<String, Object> record) throws Exception {
        Map<String, Object> context = new HashMap<>();
        context.put("record", record);
        Launcher.runScript("BulkOrderScript", context);
    }

    @Test
    void recordBecomesAProcessedOrder() throws Exception {
        run(record("B1", "RB", "BA1"));

        assertEquals("COMPLETED", value("SELECT status FROM ord_order WHERE code = 'B1'"));
        // no amount on the line: the rebate is priced at the subscription's tariff
        assertEquals(0, new BigDecimal("-25").compareTo((BigDecimal) value("SELECT amount_without_tax FROM billing_wallet_operation WHERE subscription_id = 1")));

        assertEquals("The billing account BA9 (Master_Account_Number) is not found", assertThrows(BusinessException.class, () -> run(record("B4", "RB", "BA9"))).getMessage());
        // Unlike the refused records of the next test, this failure still leaves an order row,
        // marked REJECTED.
        assertEquals("REJECTED", value("SELECT status FROM ord_order WHERE code = 'B4'"));
    }

    @Test
    void refusedRecordsThrowAndStoreNothing() throws Exception {
        Map<String, Object> noHeader = record("B2", "RB", "BA1");
        noHeader.remove("wb_record");
        assertEquals("Invalid order file: missing wb_record (minOccurs=1)", assertThrows(BusinessException.class, () -> run(noHeader)).getMessage());

        assertEquals("The parameter Action has an invalid value", assertThrows(BusinessException.class, () -> run(record("B3", "ZZ", "BA1"))).getMessage());
        // Neither refused record stored an order, so both refusals happen before anything is
        // written.
        assertEquals(0L, ((Number) value("SELECT count(*) FROM ord_order")).longValue());
    }
}
