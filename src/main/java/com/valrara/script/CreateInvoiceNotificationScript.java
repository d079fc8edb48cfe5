/*
 * Fills the payments-and-adjustments and last-invoice-amount custom fields of the invoice found
 * under "entityOrEvent" in the method context. It then derives the invoice's due balance and net
 * amount to pay from those two values. Both service lookups use the invoice's billing account, and
 * both must run before the sums are made.
 */
package com.valrara.script;

import com.valrara.commons.enums.customfields.InvoiceCFsEnum;
import com.valrara.service.payments.impl.AccountOperationService;

import java.math.BigDecimal;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.script.Script;

/**
 * Calculate Total Payments and Adjustments, last invoice amount, due balance and net to pay of the invoice
 */
@Stateless
public class CreateInvoiceNotificationScript extends Script {

    private static final long serialVersionUID = 3655065152212276700L;

    @Inject
    private AccountOperationService accountOperationService;

    @Override
    public void execute(Map<String, Object> methodContext) throws BusinessException {
        Invoice invoice = (Invoice) methodContext.get("entityOrEvent");

        BigDecimal lastPaymentAdjustmentBD = accountOperationService.getPaymentsAndAdjustmentsTotal(invoice.getBillingAccount());
        invoice.setCfValue(InvoiceCFsEnum.PAYMENTS_ADJUSTMENTS.name(), lastPaymentAdjustmentBD);

        BigDecimal lastInvoice = accountOperationService.getLastInvoiceAmount(invoice.getBillingAccount());
        invoice.setCfValue(InvoiceCFsEnum.LAST_INVOICE_AMOUNT.name(), lastInvoice);

        // Due balance is the last invoice amount plus the payments-and-adjustments total. For
        // example, 120 and -100 give 20. Net to pay adds this to the amount with tax, so an
        // invoice of 50 gives 70.
        BigDecimal dueBalance = lastInvoice.add(lastPaymentAdjustmentBD);
        invoice.setDueBalance(dueBalance);
        invoice.setNetToPay(invoice.getAmountWithTax().add(dueBalance));

    }
}
