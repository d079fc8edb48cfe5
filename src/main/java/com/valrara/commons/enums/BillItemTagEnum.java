package com.valrara.commons.enums;

/**
 * Enum representing the XML (or CSV header) fields of a bill item: each constant maps to the tag of the order line.
 */
public enum BillItemTagEnum {

    ITEM_ID("Item_Id"),
    OPERATOR_ID("Operator_Id"),
    OPERATOR_ORDER_NUMBER("Operator_Order_Number"),
    ITEM_COMPONENT_ID("Item_Component_Id"),
    ITEM_VERSION("Item_Version"),
    AGENT_CODE("Agent_Code"),
    UAN("UAN"),
    MASTER_ACCOUNT_NUMBER("Master_Account_Number"),
    SERVICE_ID("Service_Id"),
    REF_SERVICE_ID("Ref_Service_Id"),
    XREF_SERVICE_ID("Xref_Service_Id"),
    BILL_CODE("Bill_Code"),
    ACTION("Action"),
    ACTION_QUALIFIER("Action_Qualifier"),
    QUANTITY("Quantity"),
    EFFECT_DATE("Effect_Date"),
    SPECIAL_CONNECT("Special_Connect"),
    SPECIAL_RENTAL("Special_Rental");

    private final String tagName;

    BillItemTagEnum(String tagName) {
        this.tagName = tagName;
    }

    /**
     * @return the corresponding XML tag or CSV column name.
     */
    public String getTagName() {
        return tagName;
    }
}
