/*
 * Lists data attribute codes whose getCode() string equals the constant name in every case,
 * including the trailing underscore on SPECIALLY_ASSESSED_REASON_. BANDWIDTH and
 * CUSTOMER_SITE_REFERENCE use the same code strings as constants in UGAccessAttributeCodeEnum.
 */
package com.valrara.commons.enums;

public enum UGDataAttributeCodeEnum {    
    MULTI_SERVICE_ID("MULTI_SERVICE_ID"),
    ACTION_QUALIFIER("ACTION_QUALIFIER"),
    SPECIALLY_ASSESSED_REASON("SPECIALLY_ASSESSED_REASON"),
    USER_ID("USER_ID"),
    /**
     * A separate constant from SPECIALLY_ASSESSED_REASON. The two codes differ only by the final
     * underscore.
     */
    SPECIALLY_ASSESSED_REASON_("SPECIALLY_ASSESSED_REASON_"),
    UG_USER_ID("UG_USER_ID"),
    CONTRACT_DURATION("CONTRACT_DURATION"),
    DISTANCE("DISTANCE"),
    BANDWIDTH("BANDWIDTH"),
    COS("COS"),
    AF_PERCENT("AF_PERCENT"),
    EF_PERCENT("EF_PERCENT"),
    SLA_TYPE("SLA_TYPE"),
    SUB_TYPE("SUB_TYPE"),
    OAO_BANDWIDTH("OAO_BANDWIDTH"),
    HANDOVER_TYPE("HANDOVER_TYPE"),
    HANDOVER_TYPE_B("HANDOVER_TYPE_B"),
    VPN_SUPPORT("VPN_SUPPORT"),
    VPN_TYPE("VPN_TYPE"),
    AMOUNT("AMOUNT"),
    RENTAL_AMOUNT("RENTAL_AMOUNT"),
    COW_AMOUNT("COW_AMOUNT"),
    ACCESS_CATEGORY("ACCESS_CATEGORY"),
    CIRCUIT_CATEGORY("CIRCUIT_CATEGORY"),
    PORT_TYPE("PORT_TYPE"),
    CANCEL_TYPE("CANCEL_TYPE"),
    CUSTOMER_SITE_REFERENCE("CUSTOMER_SITE_REFERENCE"),
    REQUESTED_DATE("REQUESTED_DATE");
    
    private final String code;

    UGDataAttributeCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return(code);
    }
}
