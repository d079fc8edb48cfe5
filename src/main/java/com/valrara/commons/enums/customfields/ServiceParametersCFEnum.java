/*
 * Maps service parameter constants to lower-case labels. Most labels are the constant name in
 * lower case, but several are shortened, so name().toLowerCase() cannot replace getLabel(). The
 * enum has no reverse lookup from a label to its constant. Some constant names match upper-case
 * codes in the UG attribute enums while their labels differ.
 */
package com.valrara.commons.enums.customfields;

public enum ServiceParametersCFEnum {
	//General

	//Order line item id
    ITEM_ID("item_id"),
    //Order line id
    ITEM_COMPONENT_ID("item_component_id"),

    REGION("region"),
    QUANTITY("quantity"),
    SLA("sla"),
    XREF("xref"),

    ACTION_QUALIFIER("action_qualifier"),
    REF_SERVICE_ID("ref_service_id"),

    EXCHANGE("exchange"),
    DENSITY("density"),

    RANGE_START("range_start"),
    RANGE_END("range_end"),

    ORDER_TYPE("order_type"),

    EGRESS_GROUP("egress_group"),
    /**
     * The label is "main_bill_code", not the lower-cased constant name.
     */
    MAIN_SERVICE_BILL_CODE("main_bill_code"),


    OPERATOR_ORD_NUMBER("operator_ord_number"),

    //Order id
    ORDER_ID("order_id"),
    AGENT_CODE("agent_code"),
    END_ENGAGEMENT_DATE("end_engagement_date"),


    ORDER_CLASSIFICATION("order_classification"),
    /**
     * Shortened label "order_class_start".
     */
    ORDER_CLASSIFICATION_START_DATE("order_class_start"),

    EF("ef"),
    AF("af"),
    CLASS_OF_SERVICE("class_of_service"),

    STATE("state"),
    STATUS("status"),
    PROCESSING_STATUS("processing_status"),
    NOT_BEFORE_DATE("not_before_date"),
    COMMITMENT_TREATMENT("commitment_treatment"),
    PRICE_PLAN("price_plan"),
    AMT("amt"),
    //AmountOOC
    AMTOOC("amtooc"),

    SERVICE_TYPE("service_type"),
    COMMITMENT_PERIOD("commitment_period"),
    SUBORDER("suborder"),
    SITE_GENERAL_NUMBER("site_general_number"),
    SGN_STD_CODE("sgn_std_code"),

    //Entered as String
    RENTAL_LIABILITY_DATE("rent_liability_date"),
    /**
     * Both liability dates use shortened labels, "rent_liability_date" and "sla_liability_date",
     * unlike the same-named constants in ServiceInstanceCFsEnum.
     */
    RENTAL_SLA_PREMIUM_LIABILITY_DATE("sla_liability_date"),

    //IN
    CHARGE_ID("charge_id"),
    RATING_SCHEME("rating_scheme"),


    //TL
    TRANSMISSION("transmission"),
    ZONE_A("zone_a"),
    ZONE_B("zone_b"),
    SERVICE_CATEGORY("service_category"),
    //Summary table
    ANALOGUE_QUALITY("analogue_quality"),
    ANALOGUE_RATE("analogue_rate"),

    //X25
    ETS_TYPE("ets_type"),

    //Wlr
    IND_01("ind_01"),
    IND_02("ind_02"),
    IND_03("ind_03"),
    IND_04("ind_04"),
    IND_05("ind_05"),
    IND_06("ind_06"),
    IND_07("ind_07"),
    IND_08("ind_08"),
    IND_09("ind_09"),
    IND_10("ind_10"),

    //Other
    CHARGE_TYPE("charge_type"),
    DISTANCE("distance"),
    BANDWIDTH("bandwidth"),
    CPE_TYPE("cpe_type"),
    CPE_DESCRIPTION("cpe_description"),
    ACCESS_CATEGORY("access_category"),
    CIRCUIT_CATEGORY("circuit_category"),
    HANDOVER_TYPE("handover_type"), 
    NGN_NODE("ngn_node"), 
    PE_NODE("pe_node"), 
    NODE("node"), 
    TRUNK("trunk"), 
    REGULATED("regulated"),
    SUB_TYPE("sub_type"),

    HANDOVER_TYPE_B("handover_type_b"),
    OAO_BANDWIDTH("oao_bandwidth"),
    PORT_TYPE("port_type"),
    CANCEL_TYPE("cancel_type"),
    VPN_SUPPORT("vpn_support"),
    VPN_TYPE("vpn_type"),
    CONTRACT_DURATION("contract_duration"),
    
    WORKPLACE_ZONE("workplace_zone"),
    WORKPLACE_ZONE_A("workplace_zone_a"),
    WORKPLACE_ZONE_B("workplace_zone_b"),
    BILLING_ZONE("billing_zone"),
    
    EXCHANGE_CODE("exchange_code"), 
    EXCHANGE_CODE_A("exchange_code_a"), 
    EXCHANGE_CODE_B("exchange_code_b"), 
    EXCHANGE_CODE_F("exchange_code_f"), 
    
    /**
     * Shortened to "sp_assessed_reason", unlike the code "SPECIALLY_ASSESSED_REASON" in
     * UGDataAttributeCodeEnum.
     */
    SPECIALLY_ASSESSED_REASON("sp_assessed_reason"),
    USER_ID("user_id"),
    MULTI_SERVICE_ID("multi_service_id"),
    /**
     * The label "unique_identifier" drops the SERVICE_ prefix of the constant name.
     */
    SERVICE_UNIQUE_IDENTIFIER("unique_identifier"),
    /**
     * The label is shortened to "customer_site_ref".
     */
    CUSTOMER_SITE_REFERENCE("customer_site_ref"),
    REQUESTED_DATE("requested_date");

    private final String label;

    ServiceParametersCFEnum(String label) {
        this.label = label;
    }

    /**
     * Returns the label given at construction. For the shortened entries above, it matches no case
     * form of name().
     */
    public String getLabel() {
        return(label);
    }
}
