/*
 * Mutable scratch record for one ebill line during document generation, with public text fields
 * for order, subscription, date, amount, description and location data. Text fields default to
 * empty strings and the numeric ones to "0.00" or "0", so none of them is null before assignment.
 * serviceParametersCF is the only field left null. toString includes a subset of the fields.
 */
package com.valrara.commons.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class to manage ebill metadata during document generation.
 * Contains all temporary and accumulator fields used in the generation process.
 */
public class EbillMetadataHelper {

    // Invoice/Order Information
    public String billCode = "";
    public String operatorOrderNumber = "";
    public String orderId = "";
    public String seqno = "";

    // Subscription/Service Information
    public String subscriptionCode = "";
    public String serviceInstanceId = "";
    public String socCode = "";

    // Transaction Dates
    public String transDate = "";
    public String transDateTo = "";
    public String forenfrm = "";
    public String forento = "";

    // Financial Information
    public String amount = "0.00";
    public String inclusiveDiscount = "0.00";
    public String quantity = "0";
    public String taxRate = "0.00";

    // Product/Description Information
    public String invoiceHeader = "";
    public String productDescription = "";
    public String fblitdes = "";
    public String chargeType = "";
    public String actionQualifier = "";
    public String segmentCode = "";

    // Location/Contact Information
    public String area = "";
    public String telNumber = "";
    public String agent = "";
    public String subscriber = "";
    public String chargeReference = "";
    public String uan = "";

    // Service parameter custom field values
    public Map<String, Object> serviceParametersCF = null;

    // Accumulator fields
    public Map<String, Integer> frefByOrderId = new HashMap<>();
    /**
     * Starts at 1, not 0.
     */
    public int fref = 1;

    // Boolean flags
    public boolean isMiscOffer = false;
    public boolean isCNorSN = false;

    /**
     * Leaves out billCode, orderId, serviceInstanceId, socCode, forenfrm, forento,
     * inclusiveDiscount, fblitdes, actionQualifier, segmentCode, serviceParametersCF, both fref
     * fields and both flags.
     */
    @Override
    public String toString() {
        return "EbillMetadataHelper{" +
            "operatorOrderNumber='" + operatorOrderNumber + '\'' +
            ", seqno='" + seqno + '\'' +
            ", subscriptionCode='" + subscriptionCode + '\'' +
            ", transDate='" + transDate + '\'' +
            ", transDateTo='" + transDateTo + '\'' +
            ", amount='" + amount + '\'' +
            ", quantity='" + quantity + '\'' +
            ", taxRate='" + taxRate + '\'' +
            ", invoiceHeader='" + invoiceHeader + '\'' +
            ", productDescription='" + productDescription + '\'' +
            ", chargeType='" + chargeType + '\'' +
            ", area='" + area + '\'' +
            ", telNumber='" + telNumber + '\'' +
            ", agent='" + agent + '\'' +
            ", subscriber='" + subscriber + '\'' +
            ", chargeReference='" + chargeReference + '\'' +
            ", uan='" + uan + '\'' +
            '}';
    }
}
