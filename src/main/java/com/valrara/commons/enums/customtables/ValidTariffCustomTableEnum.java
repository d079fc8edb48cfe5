/*
 * Column labels of the valid tariff table. Its code, EIR_OR_TARIFF, is the same as
 * CustomTableEnum.EIR_OR_TARIFF's, and records are activated into it.
 */
package com.valrara.commons.enums.customtables;

public enum ValidTariffCustomTableEnum {

    ID("id"),
    /**
     * Reference columns hold ids. These labels match the valid columns that
     * TransformationRulesHandler maps offer, service, tariff_plan, invoice_subcat and
     * accounting_code to.
     */
    OFFER_ID("offer_id"),
    SERVICE_ID("service_id"),
    TARIFF_PLAN_ID("tariff_plan_id"),
    CHARGE_TYPE("charge_type"),
    VALID_FROM("valid_from"),
    VALID_TO("valid_to"),
    PRICE("price"),
    DESCRIPTION("description"),
    /**
     * tax_class, like rec_calendar, keeps the same name in both stage and valid tables.
     */
    TAX_CLASS("tax_class"),
    INVOICE_SUBCAT_ID("invoice_subcat_id"),
    ACCOUNTING_CODE_ID("accounting_code_id"),
    REC_CALENDAR("rec_calendar"),
    DISTANCE_FROM("distance_from"),
    DISTANCE_TO("distance_to"),
    DISTANCE_UNIT("distance_unit"),
    QUANTITY_FROM("quantity_from"),
    QUANTITY_TO("quantity_to"),
    MAX_RATED_QUANTITY("max_rated_quantity"),
    MIGRATION_CODE("migration_code"),
    PRIORITY("priority"),
    ;

    private final String label;
    public static String getCustomTableCode(){ return "EIR_OR_TARIFF"; }

    ValidTariffCustomTableEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
