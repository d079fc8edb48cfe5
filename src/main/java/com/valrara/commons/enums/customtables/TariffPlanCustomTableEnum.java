/*
 * Five constants each keep a fixed label from getLabel, and a static getCustomTableCode returns
 * one code string for the enum.
 */
package com.valrara.commons.enums.customtables;

public enum TariffPlanCustomTableEnum {
  ID("id"),
  CODE("code"),
  DESCRIPTION("description"),
  OFFER_ID("offer_id"),
  /**
   * The label drops the underscore that the constant name has, so it cannot be derived from
   * name().
   */
  IS_DEFAULT("isdefault"),
  ;

  private final String label;
  public static String getCustomTableCode(){ return "EIR_OR_TARIFF_PLAN"; }

  TariffPlanCustomTableEnum(String label) {
      this.label = label;
  }

  public String getLabel() {
      return label;
  }
}
