// Stand-in for the platform class org.cyberix.model.billing.InvoiceStatusEnum.
package org.cyberix.model.billing;

public enum InvoiceStatusEnum {
    NEW, VALIDATED, SENT, PAID, CANCELED
}
