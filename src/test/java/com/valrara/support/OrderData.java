package com.valrara.support;

import static com.valrara.support.TestSupport.sql;

/**
 * WSLAM orders as the API receives them, on the accounts and services of ChargeData.
 */
public final class OrderData {

    private OrderData() {
    }

    /** Empties the orders and the charge data. */
    public static void clear() throws Exception {
        ChargeData.clear();
        sql("DELETE FROM ord_order");
    }

    /** A bill item; blank values are left out. */
    public static String line(String account, String billCode, String action, String quantity, String specialConnect) {
        return "<Bill_Item><Item_Id>1</Item_Id><Operator_Id>OP1</Operator_Id>" + tag("Master_Account_Number", account) + tag("Bill_Code", billCode)
                + tag("Action", action) + tag("Quantity", quantity) + "<Effect_Date>05/11/2026 10:00:00</Effect_Date>" + tag("Special_Connect", specialConnect)
                + "</Bill_Item>";
    }

    /** A Wholesale_Billing order of the lines; a null transaction id is left out. */
    public static String order(String system, String code, String transactionId, String... lines) {
        return "<Wholesale_Billing>" + tag("Ordering_System", system) + tag("Order_Id", code) + tag("Transaction_Id", transactionId) + String.join("", lines)
                + "</Wholesale_Billing>";
    }

    private static String tag(String name, String value) {
        return value == null ? "" : "<" + name + ">" + value + "</" + name + ">";
    }
}
