// Stand-in for the platform enum org.cyberix.model.billing.ChargeApplicationModeEnum: why a charge is applied.
package org.cyberix.model.billing;

public enum ChargeApplicationModeEnum {
    SUBSCRIPTION, REIMBURSMENT;

    public boolean isReimbursement() {
        return this == REIMBURSMENT;
    }
}
