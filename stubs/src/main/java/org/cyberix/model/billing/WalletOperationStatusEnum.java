// Stand-in for the platform enum org.cyberix.model.billing.WalletOperationStatusEnum: the status of a wallet operation.
package org.cyberix.model.billing;

public enum WalletOperationStatusEnum {
    OPEN, TREATED
}
