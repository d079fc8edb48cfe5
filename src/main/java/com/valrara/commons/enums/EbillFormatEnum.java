package com.valrara.commons.enums;

/**
 * Enum representing the eBill formats.
 * [1]	DSL,FTT,LLU,VUA
 * [2]	NGN
 * [3]	PPC ICP INT LL
 * [4]	AGC RIO DFN MAST COLO RWO
 * [5]	WLR
 * [6]	PIA POLE ACCESS
 * [7]	PIA SUB DUCT
 * [8]	EVO
 */

public enum EbillFormatEnum {
    DSL_FTT_LLU_VUA,
    NGN,
    PPC_ICP_INT_LL,
    AGC_RIO_DFN_MAST_COLO_RWO,
    WLR,
    PIA_POLE_ACCESS,
    PIA_SUB_DUCT,
    EVO
}
