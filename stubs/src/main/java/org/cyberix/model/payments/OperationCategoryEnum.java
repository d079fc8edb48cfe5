// Stand-in for the platform class org.cyberix.model.payments.OperationCategoryEnum.
package org.cyberix.model.payments;

public enum OperationCategoryEnum {
    DEBIT, CREDIT
}
