/*
 * Lists termination reasons, each pairing a code string with a prorata override mode and five
 * switches: agreement, reimbursement, termination charges, one-shot reimbursement and service.
 * When the class loads, a map is filled from every constant, keyed by a string built from the mode
 * and switches. That lets getTerminationReasonEnum turn a combination of switches back into its
 * constant, and it returns null for any combination no constant declares. Only the code and the
 * termination-charge and service switches have getters.
 */
package com.valrara.commons.enums;

import java.util.HashMap;
import java.util.Map;

import org.cyberix.model.billing.OverrideProrataEnum;

public enum TerminationReasonEnum {
    //Agreement
    TR_NO_OVERRIDE_AGR("TR_NO_OVERRIDE_AGR", OverrideProrataEnum.NO_OVERRIDE, true, false, false, false),
    //Agreement refund
    TR_NO_OVERRIDE_AGR_RREFUND("TR_NO_OVERRIDE_AGR_RREFUND", OverrideProrataEnum.NO_OVERRIDE, true, true, false, false),
    //Agreement refund Charge
    TR_NO_OVERRIDE_AGR_RREFUND_CHARGE("TR_NO_OVERRIDE_AGR_RREFUND_CHARGE", OverrideProrataEnum.NO_OVERRIDE, true, true, true, false),
    //Agreement refund Charge OService
    TR_NO_OVERRIDE_AGR_RREFUND_CHARGE_OREFUND("TR_NO_OVERRIDE_AGR_RREFUND_CHARGE_OREFUND", OverrideProrataEnum.NO_OVERRIDE, true, true, true, true),
    //Agreement Charge
    TR_NO_OVERRIDE_AGR_CHARGE("TR_NO_OVERRIDE_AGR_CHARGE", OverrideProrataEnum.NO_OVERRIDE, true, false, true, false),

    //Refund
    TR_NO_OVERRIDE_RREFUND("TR_NO_OVERRIDE_RREFUND", OverrideProrataEnum.NO_OVERRIDE, false, true, false, false),
    //Refund OService
    TR_NO_OVERRIDE_RREFUND_SERVICE("TR_NO_OVERRIDE_RREFUND_SERVICE", OverrideProrataEnum.NO_OVERRIDE, false, true, false, false, true),
    //Refund Charge
    TR_NO_OVERRIDE_RREFUND_CHARGE("TR_NO_OVERRIDE_RREFUND_CHARGE", OverrideProrataEnum.NO_OVERRIDE, false, true, true, false),
    //NOOVERRIDE
    TR_NO_OVERRIDE_NONE("TR_NO_OVERRIDE_NONE", OverrideProrataEnum.NO_OVERRIDE, false, false, false, false),
    //FAILED INSTALL
    TR_FAILED_INSTALL("TR_FAILED_INSTALL", OverrideProrataEnum.NO_OVERRIDE, false, true, false, true),
    //TOS
    TR_TOS("TR_TOS", OverrideProrataEnum.PRORATA, false, true, false, false)
    ;

    private final String code;
    private final OverrideProrataEnum overrideProrata;
    private final boolean applyAgreement;
    private final boolean applyReimbursment;
    private final boolean applyTerminationCharges;
    private final boolean reimburseOneshots;
    /**
     * True only for TR_NO_OVERRIDE_RREFUND_SERVICE. Every other constant gets false from the
     * six-argument constructor, and that is all that keeps it apart from TR_NO_OVERRIDE_RREFUND in
     * the lookup.
     */
    private final boolean applyService;

    /**
     * Holds one entry per distinct key. If two constants ever built the same key, HashMap.put
     * would keep the one declared later.
     */
    private static final Map<String, TerminationReasonEnum> LOOKUP = new HashMap<>();

    static {
        for (TerminationReasonEnum r : TerminationReasonEnum.values()) {
            // Example: TR_TOS gives the key "PRORATA_false_true_false_false_false", and
            // TR_NO_OVERRIDE_NONE gives "NO_OVERRIDE_false_false_false_false_false".
            String key = buildKey(r.overrideProrata, r.applyAgreement, r.applyReimbursment, r.applyTerminationCharges, r.reimburseOneshots, r.applyService);
            LOOKUP.put(key, r);
        }
    }

    /**
     * Used by every constant except TR_NO_OVERRIDE_RREFUND_SERVICE, and sets applyService to
     * false.
     */
    TerminationReasonEnum(String code, OverrideProrataEnum overrideProrata, boolean applyAgreement, boolean applyReimbursment, boolean applyTerminationCharges, boolean reimburseOneshots) {
        this(code, overrideProrata, applyAgreement, applyReimbursment, applyTerminationCharges, reimburseOneshots, false);
    }

    TerminationReasonEnum(String code, OverrideProrataEnum overrideProrata, boolean applyAgreement, boolean applyReimbursment, boolean applyTerminationCharges, boolean reimburseOneshots, boolean applyService) {
        this.code = code;
        this.overrideProrata = overrideProrata;
        this.applyAgreement = applyAgreement;
        this.applyReimbursment = applyReimbursment;
        this.applyTerminationCharges = applyTerminationCharges;
        this.reimburseOneshots = reimburseOneshots;
        this.applyService = applyService;
    }

    /**
     * Uses name() of the mode, so a null mode throws NullPointerException. Booleans are appended
     * as "true" or "false" and joined by underscores, in the fixed order that both the static
     * block and the lookup depend on.
     */
    private static String buildKey(OverrideProrataEnum overrideProrata, boolean applyAgreement,
            boolean applyReimbursment, boolean applyTerminationCharges, boolean reimburseOneshots, boolean applyService) {
        return overrideProrata.name() + "_" + applyAgreement + "_" + applyReimbursment + "_" + applyTerminationCharges
                + "_" + reimburseOneshots + "_" + applyService;
    }

    public static TerminationReasonEnum getTerminationReasonEnum(OverrideProrataEnum overrideProrata, boolean applyAgreement, boolean applyReimbursment, boolean applyTerminationCharges, boolean reimburseOneshots, boolean applyService) {
        // Example: (NO_OVERRIDE, false, true, false, false, true) finds
        // TR_NO_OVERRIDE_RREFUND_SERVICE, and the same call with applyService false finds
        // TR_NO_OVERRIDE_RREFUND. Any PRORATA call with applyAgreement true finds no key and
        // returns null.
        String key = buildKey(overrideProrata, applyAgreement, applyReimbursment, applyTerminationCharges, reimburseOneshots, applyService);
        return LOOKUP.get(key);
    }

    public String getCode() {      
        return(code);
    }

    public boolean isApplyTerminationCharges() {
        return(applyTerminationCharges);
    }  
    
    public boolean isApplyService() {
        return(applyService);
    }
}
