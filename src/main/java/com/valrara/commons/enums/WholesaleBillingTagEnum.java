/*
 * Maps billing tags to mixed-case tag names such as "Transaction_Id". These differ from the
 * constant names, so the tag text has to come from getTagName().
 */
package com.valrara.commons.enums;

public enum WholesaleBillingTagEnum {

    TRANSACTION_ID("Transaction_Id"),
    ORDERING_SYSTEM("Ordering_System"),
    ORDER_ID("Order_Id"),
    REF_ORDER_ID("Ref_Order_Id"),
    BILL_ITEM("Bill_Item");

    private final String tagName;

    WholesaleBillingTagEnum(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return(tagName);
    }
}
