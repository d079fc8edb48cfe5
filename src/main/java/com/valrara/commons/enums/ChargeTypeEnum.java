package com.valrara.commons.enums;

import com.valrara.commons.enums.customfields.ChargeInstanceCFsEnum;

import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.OneShotChargeInstance;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.TerminationChargeInstance;
import org.cyberix.model.billing.UsageChargeInstance;

/**
 * Enumeration representing the types of charges that can be applied in the system.
 * <p>
 * This enum defines the charge categories: recurring, one-shot, usage-based,
 * cease and cancel charges.
 * </p>
 */
public enum ChargeTypeEnum {

    /** Recurring charge. */
    R("Recurring", false),

    /** One-shot charge. */
    O("OneShot", true),

    /** Usage-based charge. */
    U("Usage", false),

    /** Cease charge. */
    C("Cease", true),

    /** Cancel charge. */
    X("Cancel", true);

    private final String label;
    private final boolean isOneShot;

    ChargeTypeEnum(String label, boolean isOneShot) {
        this.label = label;
        this.isOneShot = isOneShot;
    }

    public String getLabel() {
        return label;
    }

    public boolean isOneShot() {
        return isOneShot;
    }

    /**
     * Resolve the charge type from a given ChargeInstance.
     *
     * @param chargeInstance the charge instance
     * @return the resolved ChargeTypeEnum, or null if not determined
     */
    public static ChargeTypeEnum resolveChargeType(ChargeInstance chargeInstance) {
        if (chargeInstance == null) {
            return null;
        }

        if (chargeInstance instanceof TerminationChargeInstance) {
            return C;
        }

        if (chargeInstance instanceof OneShotChargeInstance) {
            String chargeTypeCF = (String) chargeInstance.getCfValuesNullSafe()
                    .getValue(ChargeInstanceCFsEnum.CHARGE_TYPE.name());

            return X.name().equalsIgnoreCase(chargeTypeCF) ? X : O;
        }

        if (chargeInstance instanceof RecurringChargeInstance) {
            return R;
        }

        if (chargeInstance instanceof UsageChargeInstance) {
            return U;
        }

        return null;
    }
}
