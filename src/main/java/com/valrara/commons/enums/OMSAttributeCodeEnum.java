package com.valrara.commons.enums;

/**
 * Custom OMS Attribute Codes.
 */
public enum OMSAttributeCodeEnum {

	// Order (ORD)

	/** Order state. */
	STATE("STATE"),

	/** Order status. */
	STATUS("STATUS"),

	/** Processing status. */
	PROCESSING_STATUS("ProcessingStatus"),

	/** Component id. */
	COMPONENT_ID("ComponentID"),

	/** Commitment period. */
	COMMITMENT_PERIOD("COMMITMENT_PERIOD"),

	/** Price plan. */
	PRICE_PLAN("PRICE_PLAN"),

	/** AMT */
	AMT("AMT"),

	/** AMTOOC */
	AMTOOC("AMTOOC"),

	/** MSD SLA Indicator */
	MSD_SLA_IND("SLA_IND"),

	/** MSD Service Type */
	MSD_SERVICE_TYPE("SERVICE_TYPE"),

	/** MSD Commitment Period Unit */
	MSD_COMMITMENT_PERIOD_UNIT("COMMITMENT_PERIOD_UNIT"),

	/** MSD Commitment Treatment */
	MSD_CMMITMNT_TREATMENT("CMMITMNTTREATMENT"),

	/** MSD NOT BEFORE DATE **/
	MSD_NOT_BEFORE_DATE("NOTBEFOREDATE"),

	/** MSD Sub-Order **/
	MSD_SUB_ORDER("SUBORDER"),

	/** Site General Number **/
	MSD_SITE_GENERAL_NUMBER("SITE_GENERAL_NUMBER"),

	/** SGN STD Code **/
	MSD_SGN_STD_CODE("SGN_STD_Code"),

	// Endpoints (EP)

	/** EP version. */
	EP_VERSION("EPVERSION"),

	/** EP name. */
	EP_NAME("EPNAME"),

	/** EP address. */
	EP_ADDRESS("EPADDRESS"),

	/** EP type. */
	EP_TYPE("EPTYPE"),

	/** EP state. */
	EP_STATE("EPSTATE"),

	/** EP line 1. */
	EP_LINE1("LINE1"),

	/** EP line 2. */
	EP_LINE2("LINE2"),

	/** EP line 3. */
	EP_LINE3("LINE3"),

	/** EP line 4. */
	EP_LINE4("LINE4"),

	/** EP line 5. */
	EP_LINE5("LINE5"),

	/** EP County. */
	EP_COUNTY("County"),

	/** EP Postal District. */
	EP_POSTAL_DISTRICT("Postal District"),


	/** EP country code. */
	EP_COUNTRY_CODE("COUNTRY_CODE"),

	/** EP Eircode. */
	EP_EIR_CODE("eircode"),

	/** EP order. */
	EP_ORDER("EPORDER"),

	/** EP end. */
	EP_END("EPEND"),

	/** EP zone. */
	EP_ZONE("EPZONE"),

	/** EP start. */
	EP_START("EPSTART"),

	/** EP status. */
	EP_STATUS("EP_STATUS"),

	/** EP ID. */
	EP_ID("EPID"),

	// Associations (ASSOC)

	/** Assoc version. */
	ASSOC_VERSION("ASSOCVERSION"),

	/** Assoc circ ID. */
	ASSOC_CIRCID("ASSOCCIRCID"),

	/** Assoc type. */
	ASSOC_TYPE("ASSOCTYPE"),

	/** Assoc state. */
	ASSOC_STATE("ASSOCSTATE"),

	/** Assoc order. */
	ASSOC_ORDER("ASSOCORDER"),

	/** Assoc end. */
	ASSOC_END("ASSOCEND"),

	/** Assoc status. */
	ASSOC_STATUS("ASSOCSTATUS"),

	/** Assoc start. */
	ASSOC_START("ASSOCSTART"),

	// Remarks (REMARK)

	/** Remark ID. */
	REMARK_ID("REMARK_ID"),

	/** Remark description. */
	REMARK_DESCRIPTION("DESCRIPTION"),

	/** Remark element ID. */
	REMARK_ELEMENT_ID("ELEMENT_ID"),

	/** Remark element type. */
	REMARK_ELEMENT_TYPE("ELEMENT_TYPE"),

	/** Remark order ID. */
	REMARK_ORDER_ID("ORDER_ID"),

	// Billable Charges (CHARGE)

	/** Charge type. */
	CHARGE_TYPE("CHARGETYPE"),

	/** Charge ID. */
	CHARGE_ID("CHARGEID"),

	/** Charge distance. */
	CHARGE_DISTANCE("DISTANCE"),

	/** Charge price plan. */
	CHARGE_PRICE_PLAN("PRICE_PLAN"),

	/** Charge rating scheme. */
	CHARGE_RATING_SCHEME("RATING_SCHEME"),

	/** Charge bandwidth. */
	CHARGE_BANDWIDTH("BANDWIDTH"),

	/** Charge transmission. */
	CHARGE_TRANSMISSION("TRANSMISSION"),

	/** Charge commitment period. */
	CHARGE_COMMITMENT_PERIOD("COMMITMENT_PERIOD"),

	/** Charge zone A. */
	CHARGE_ZONE_A("ZONE_A"),

	/** Charge zone B. */
	CHARGE_ZONE_B("ZONE_B"),

	/** Charge region. */
	CHARGE_REGION("REGION"),

	/** Charge SLA. */
	CHARGE_SLA("SLA"),

	/** Charge service category. */
	CHARGE_SERVICE_CATEGORY("SERVICE_CATEGORY"),

	/** Charge analogue quality. */
	CHARGE_ANALOGUE_QUALITY("ANALOGUE_QUALITY"),

	/** Charge analogue rate. */
	CHARGE_ANALOGUE_RATE("ANALOGUE_RATE"),

	/** Charge CPE type. */
	CHARGE_CPE_TYPE("CPE_TYPE"),

	/** Charge CPE description. */
	CHARGE_CPE_DESCRIPTION("CPE_DESCRIPTION"),

	/** Charge ETS type. */
	CHARGE_ETS_TYPE("ETS_TYPE"),

	/** Charge ind-01. */
	CHARGE_IND_01("IND_01"),

	/** Charge ind-02. */
	CHARGE_IND_02("IND_02"),

	/** Charge ind-03. */
	CHARGE_IND_03("IND_03"),

	/** Charge ind-04. */
	CHARGE_IND_04("IND_04"),

	/** Charge ind-05. */
	CHARGE_IND_05("IND_05"),

	/** Charge ind-06. */
	CHARGE_IND_06("IND_06"),

	/** Charge ind-07. */
	CHARGE_IND_07("IND_07"),

	/** Charge ind-08. */
	CHARGE_IND_08("IND_08"),

	/** Charge ind-09. */
	CHARGE_IND_09("IND_09"),

	/** Charge ind-10. */
	CHARGE_IND_10("IND_10");

	private final String code; // The attribute code

	OMSAttributeCodeEnum(String code) {
		this.code = code;
	}

	/**
	 * {@return the attribute code}.
	 */
	public String getCode() {
		return code;
	}
}
