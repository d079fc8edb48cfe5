// Stand-in for the platform class org.cyberix.model.payments.PaymentMethodEnum.
package org.cyberix.model.payments;

public enum PaymentMethodEnum {
    DIRECTDEBIT, TRANSFER
}
