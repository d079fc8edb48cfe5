/*
 * Holds fixed lookup tables that map labels of ServiceParametersCFEnum constants to lists of
 * attribute codes, and getAttributeMappings picks or combines them for one ordering system. The
 * caller passes the ordering system string plus two flags: for UG the data flag chooses between
 * two tables, for OMS the main-service flag decides which further tables are layered onto a copy
 * of the common one, and WSLAM gets an empty table. The two-argument overload passes a null
 * main-service flag, which selects the fullest OMS combination.
 */
package com.valrara.commons.utils;

import com.valrara.commons.enums.OMSAttributeCodeEnum;
import com.valrara.commons.enums.OrderingSystemEnum;
import com.valrara.commons.enums.UGAccessAttributeCodeEnum;
import com.valrara.commons.enums.UGDataAttributeCodeEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;
import org.cyberix.commons.utils.StringUtils;

/**
 * Static holder only; all tables are public constants built once at class initialisation, so a bad
 * entry surfaces when the class first loads.
 */
public final class AttributeMappings {

  /**
   * Private so the class cannot be instantiated; everything is used through static members.
   */
  private AttributeMappings() {
  }

  /**
   * Map.ofEntries builds an unmodifiable map and throws at class initialisation if two entries
   * share a label or if any label or code is null, so a label added twice here stops the whole
   * class from loading. Its iteration order is not specified.
   */
  public static final Map<String, List<String>> UG_DATA_MAPPING = Map.ofEntries(

      Map.entry(ServiceParametersCFEnum.MULTI_SERVICE_ID.getLabel(),
          List.of(UGDataAttributeCodeEnum.MULTI_SERVICE_ID.getCode())),
      Map.entry(ServiceParametersCFEnum.SPECIALLY_ASSESSED_REASON.getLabel(),
          List.of(UGDataAttributeCodeEnum.SPECIALLY_ASSESSED_REASON.getCode())),
      Map.entry(ServiceParametersCFEnum.USER_ID.getLabel(), List.of(UGDataAttributeCodeEnum.USER_ID.getCode())),
      Map.entry(ServiceParametersCFEnum.CONTRACT_DURATION.getLabel(),
          List.of(UGDataAttributeCodeEnum.CONTRACT_DURATION.getCode())),
      Map.entry(ServiceParametersCFEnum.DISTANCE.getLabel(),
          List.of(UGDataAttributeCodeEnum.DISTANCE.getCode())),
      Map.entry(ServiceParametersCFEnum.BANDWIDTH.getLabel(),
          List.of(UGDataAttributeCodeEnum.BANDWIDTH.getCode())),
      Map.entry(ServiceParametersCFEnum.CLASS_OF_SERVICE.getLabel(),
          List.of(UGDataAttributeCodeEnum.COS.getCode())),
      Map.entry(ServiceParametersCFEnum.AF.getLabel(), List.of(UGDataAttributeCodeEnum.AF_PERCENT.getCode())),
      Map.entry(ServiceParametersCFEnum.EF.getLabel(), List.of(UGDataAttributeCodeEnum.EF_PERCENT.getCode())),
      Map.entry(ServiceParametersCFEnum.SLA.getLabel(), List.of(UGDataAttributeCodeEnum.SLA_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.SUB_TYPE.getLabel(), List.of(UGDataAttributeCodeEnum.SUB_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.HANDOVER_TYPE_B.getLabel(),
          List.of(UGDataAttributeCodeEnum.HANDOVER_TYPE_B.getCode())),
      Map.entry(ServiceParametersCFEnum.OAO_BANDWIDTH.getLabel(),
          List.of(UGDataAttributeCodeEnum.OAO_BANDWIDTH.getCode())),
      Map.entry(ServiceParametersCFEnum.HANDOVER_TYPE.getLabel(),
          List.of(UGDataAttributeCodeEnum.HANDOVER_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.AMTOOC.getLabel(), List.of(UGDataAttributeCodeEnum.AMOUNT.getCode())),
      Map.entry(ServiceParametersCFEnum.AMT.getLabel(), List.of(UGDataAttributeCodeEnum.RENTAL_AMOUNT.getCode())),
      Map.entry(ServiceParametersCFEnum.VPN_SUPPORT.getLabel(),
          List.of(UGDataAttributeCodeEnum.VPN_SUPPORT.getCode())),
      Map.entry(ServiceParametersCFEnum.VPN_TYPE.getLabel(), List.of(UGDataAttributeCodeEnum.VPN_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.ACCESS_CATEGORY.getLabel(),
          List.of(UGDataAttributeCodeEnum.ACCESS_CATEGORY.getCode())),
      Map.entry(ServiceParametersCFEnum.CIRCUIT_CATEGORY.getLabel(),
          List.of(UGDataAttributeCodeEnum.CIRCUIT_CATEGORY.getCode())),
      Map.entry(ServiceParametersCFEnum.PORT_TYPE.getLabel(),
          List.of(UGDataAttributeCodeEnum.PORT_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.CANCEL_TYPE.getLabel(),
          List.of(UGDataAttributeCodeEnum.CANCEL_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.CUSTOMER_SITE_REFERENCE.getLabel(),
          List.of(UGDataAttributeCodeEnum.CUSTOMER_SITE_REFERENCE.getCode())),
      Map.entry(ServiceParametersCFEnum.REQUESTED_DATE.getLabel(),
          List.of(UGDataAttributeCodeEnum.REQUESTED_DATE.getCode()))
  );

  /**
   * Used for UG when the data flag is false. Keys overlap the data table (for example the
   * bandwidth and SLA labels) but point to the access attribute codes instead, so the same field
   * resolves differently per table.
   */
  public static final Map<String, List<String>> UG_ACCESS_MAPPING = Map.ofEntries(
      Map.entry(ServiceParametersCFEnum.EXCHANGE.getLabel(), List.of(UGAccessAttributeCodeEnum.EXCHANGE.getCode())),
      Map.entry(ServiceParametersCFEnum.REGION.getLabel(), List.of(UGAccessAttributeCodeEnum.REGION.getCode())),
      Map.entry(ServiceParametersCFEnum.DENSITY.getLabel(), List.of(UGAccessAttributeCodeEnum.DENSITY.getCode())),
      // Range start and end each map to both the current and the new range attribute
      Map.entry(ServiceParametersCFEnum.RANGE_START.getLabel(), List.of(UGAccessAttributeCodeEnum.RANGE_START.getCode(),
          UGAccessAttributeCodeEnum.NEW_RANGE_START.getCode())),
      Map.entry(ServiceParametersCFEnum.RANGE_END.getLabel(), List.of(UGAccessAttributeCodeEnum.RANGE_END.getCode(),
          UGAccessAttributeCodeEnum.NEW_RANGE_END.getCode())),
      Map.entry(ServiceParametersCFEnum.CLASS_OF_SERVICE.getLabel(),
          List.of(UGAccessAttributeCodeEnum.CLASS_OF_SERVICE.getCode())),
      Map.entry(ServiceParametersCFEnum.EF.getLabel(), List.of(UGAccessAttributeCodeEnum.EF.getCode())),
      Map.entry(ServiceParametersCFEnum.AF.getLabel(), List.of(UGAccessAttributeCodeEnum.AF.getCode())),
      Map.entry(ServiceParametersCFEnum.SLA.getLabel(), List.of(UGAccessAttributeCodeEnum.SLA.getCode())),
      Map.entry(ServiceParametersCFEnum.BANDWIDTH.getLabel(),
          List.of(UGAccessAttributeCodeEnum.BANDWIDTH.getCode())),
      Map.entry(ServiceParametersCFEnum.ORDER_TYPE.getLabel(),
          List.of(UGAccessAttributeCodeEnum.ORDER_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.EGRESS_GROUP.getLabel(),
          List.of(UGAccessAttributeCodeEnum.EGRESS_GROUP.getCode())),
      Map.entry(ServiceParametersCFEnum.CUSTOMER_SITE_REFERENCE.getLabel(),
          List.of(UGAccessAttributeCodeEnum.CUSTOMER_SITE_REFERENCE.getCode()))

  );

  /**
   * Base for every OMS result: getAttributeMappings copies it into a new HashMap before adding the
   * main and/or ancillary entries, so this constant itself is never changed.
   */
  public static final Map<String, List<String>> OMS_COMMON_MAPPING = Map.ofEntries(
      Map.entry(ServiceParametersCFEnum.STATE.getLabel(), List.of(OMSAttributeCodeEnum.STATE.getCode())),
      Map.entry(ServiceParametersCFEnum.STATUS.getLabel(), List.of(OMSAttributeCodeEnum.STATUS.getCode())),
      Map.entry(ServiceParametersCFEnum.PROCESSING_STATUS.getLabel(),
          List.of(OMSAttributeCodeEnum.PROCESSING_STATUS.getCode())),
      Map.entry(ServiceParametersCFEnum.COMMITMENT_PERIOD.getLabel(),
          List.of(OMSAttributeCodeEnum.COMMITMENT_PERIOD.getCode())),
      Map.entry(ServiceParametersCFEnum.PRICE_PLAN.getLabel(), List.of(OMSAttributeCodeEnum.PRICE_PLAN.getCode())),
      Map.entry(ServiceParametersCFEnum.AMT.getLabel(), List.of(OMSAttributeCodeEnum.AMT.getCode())),
      Map.entry(ServiceParametersCFEnum.AMTOOC.getLabel(), List.of(OMSAttributeCodeEnum.AMTOOC.getCode()))
  );

  /**
   * Added on top of the common entries when the main-service flag is true or null. Its SLA label
   * also appears in the ancillary table, which matters only in the null case where the two are
   * merged.
   */
  public static final Map<String, List<String>> OMS_MAIN_MAPPING = Map.ofEntries(
      Map.entry(ServiceParametersCFEnum.SLA.getLabel(), List.of(OMSAttributeCodeEnum.MSD_SLA_IND.getCode())),
      Map.entry(ServiceParametersCFEnum.SERVICE_TYPE.getLabel(), List.of(OMSAttributeCodeEnum.MSD_SERVICE_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.NOT_BEFORE_DATE.getLabel(), List.of(OMSAttributeCodeEnum.MSD_NOT_BEFORE_DATE.getCode())),
      Map.entry(ServiceParametersCFEnum.SUBORDER.getLabel(), List.of(OMSAttributeCodeEnum.MSD_SUB_ORDER.getCode())),
      Map.entry(ServiceParametersCFEnum.COMMITMENT_TREATMENT.getLabel(), List.of(OMSAttributeCodeEnum.MSD_CMMITMNT_TREATMENT.getCode())),
      Map.entry(ServiceParametersCFEnum.SITE_GENERAL_NUMBER.getLabel(), List.of(OMSAttributeCodeEnum.MSD_SITE_GENERAL_NUMBER.getCode())),
      Map.entry(ServiceParametersCFEnum.SGN_STD_CODE.getLabel(), List.of(OMSAttributeCodeEnum.MSD_SGN_STD_CODE.getCode()))
  );

  /**
   * Added when the main-service flag is false, or merged in after the main entries when it is
   * null. Several labels here (distance, bandwidth, region, SLA) also key the UG tables but map to
   * charge attribute codes.
   */
  public static final Map<String, List<String>> OMS_ANCILLARY_MAPPING = Map.ofEntries(
      Map.entry(ServiceParametersCFEnum.CHARGE_TYPE.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.CHARGE_ID.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_ID.getCode())),
      Map.entry(ServiceParametersCFEnum.DISTANCE.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_DISTANCE.getCode())),
      Map.entry(ServiceParametersCFEnum.RATING_SCHEME.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_RATING_SCHEME.getCode())),
      Map.entry(ServiceParametersCFEnum.BANDWIDTH.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_BANDWIDTH.getCode())),
      Map.entry(ServiceParametersCFEnum.TRANSMISSION.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_TRANSMISSION.getCode())),
      Map.entry(ServiceParametersCFEnum.ZONE_A.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_ZONE_A.getCode())),
      Map.entry(ServiceParametersCFEnum.ZONE_B.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_ZONE_B.getCode())),
      Map.entry(ServiceParametersCFEnum.REGION.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_REGION.getCode())),
      Map.entry(ServiceParametersCFEnum.SLA.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_SLA.getCode())),
      Map.entry(ServiceParametersCFEnum.SERVICE_CATEGORY.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_SERVICE_CATEGORY.getCode())),
      Map.entry(ServiceParametersCFEnum.ANALOGUE_QUALITY.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_ANALOGUE_QUALITY.getCode())),
      Map.entry(ServiceParametersCFEnum.ANALOGUE_RATE.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_ANALOGUE_RATE.getCode())),
      Map.entry(ServiceParametersCFEnum.CPE_TYPE.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_CPE_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.CPE_DESCRIPTION.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_CPE_DESCRIPTION.getCode())),
      Map.entry(ServiceParametersCFEnum.ETS_TYPE.getLabel(),
          List.of(OMSAttributeCodeEnum.CHARGE_ETS_TYPE.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_01.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_01.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_02.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_02.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_03.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_03.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_04.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_04.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_05.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_05.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_06.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_06.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_07.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_07.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_08.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_08.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_09.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_09.getCode())),
      Map.entry(ServiceParametersCFEnum.IND_10.getLabel(), List.of(OMSAttributeCodeEnum.CHARGE_IND_10.getCode()))
  );

  // No attribute mappings are defined for WSLAM
  public static final Map<String, List<String>> WSLAM_MAPPING = Map.of();

  /**
   * Returns the label-to-codes table for one ordering system. isDataOffer is read only for UG and
   * isMainService only for OMS; the boxed Boolean allows a third state, null, meaning both main
   * and ancillary entries. UG and WSLAM return the shared unmodifiable constants, while OMS
   * returns a fresh mutable HashMap whose list values are largely the same immutable lists the
   * constants hold.
   */
  public static Map<String, List<String>> getAttributeMappings(String orderingSystem, boolean isDataOffer, Boolean isMainService) {
    // A blank ordering system returns an empty unmodifiable map before any enum lookup is
    // attempted.
    if (StringUtils.isBlank(orderingSystem)) {
      return Map.of();
    }
    // If fromValue yields null for the string, the check below returns an empty map instead of
    // letting the switch throw on a null selector.
    final OrderingSystemEnum system = OrderingSystemEnum.fromValue(orderingSystem);
    if (system == null) {
      return Map.of();
    }

    return switch (system) {
      // UG ignores isMainService entirely; only the data flag picks the table.
      case UG -> isDataOffer ? UG_DATA_MAPPING : UG_ACCESS_MAPPING;
      case OMS -> {
        // Copy first so the putAll and merge calls below never touch the shared constant.
        final Map<String, List<String>> result = new HashMap<>(OMS_COMMON_MAPPING);

        // Null means both kinds: main entries go in by putAll, then ancillary entries are merged.
        // For example the SLA label maps to the MSD_SLA_IND code from the main table, and merging
        // adds the CHARGE_SLA code, giving a list of both with the main code first.
        if (isMainService == null) {
          result.putAll(OMS_MAIN_MAPPING);
          // merge calls ListUtils.union only when the key already exists, producing a new list of
          // the existing codes followed by the ancillary ones; duplicates are not removed. Keys
          // absent so far are inserted with the ancillary list unchanged.
          OMS_ANCILLARY_MAPPING.forEach((cf, codes) -> result.merge(cf, codes, ListUtils::union));
        } else if (isMainService) {
          // Main service: common plus main entries only; a label present in both would keep the
          // main codes because putAll overwrites.
          result.putAll(OMS_MAIN_MAPPING);
        } else {
          // Ancillary only: putAll here replaces rather than merges, so a label shared with the
          // common table would keep only the ancillary codes.
          result.putAll(OMS_ANCILLARY_MAPPING);
        }

        yield result;
      }
      // WSLAM returns its own empty constant, so neither flag has any effect.
      case WSLAM -> WSLAM_MAPPING;
      // Catches any enum constant not listed above, returning an empty unmodifiable map.
      default -> Map.of();
    };
  }

  /**
   * Convenience form that passes null for the main-service flag, so an OMS caller gets common,
   * main and merged ancillary entries together.
   */
  public static Map<String, List<String>> getAttributeMappings(String orderingSystem, boolean isDataOffer) {
    return getAttributeMappings(orderingSystem, isDataOffer, null);
  }

}
