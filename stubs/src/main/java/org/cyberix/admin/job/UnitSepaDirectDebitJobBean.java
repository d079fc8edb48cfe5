// Stand-in for the platform class org.cyberix.admin.job.UnitSepaDirectDebitJobBean: creates the payment (or
// refund) of a direct-debit request item and matches it with the operations it settles.
package org.cyberix.admin.job;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoAllOperationUnmatchedException;
import org.cyberix.admin.exception.UnbalanceAmountException;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.AutomatedPayment;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;

public class UnitSepaDirectDebitJobBean {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    /**
     * A payment (credit) for a positive amount, a refund (debit) for a negative one, stored with the request item.
     * When asked, it is matched with the operations: they must all be open; all of them, and the payment, are then
     * settled.
     */
    @SuppressWarnings("unchecked")
    public <T extends AccountOperation> T createPaymentOrRefund(DDRequestItem ddRequestItem, PaymentMethodEnum paymentMethodEnum, BigDecimal amount,
            CustomerAccount customerAccount, String reference, String bankLot, Date depositDate, Date bankCollectionDate, Date dueDate, Date transactionDate,
            List<AccountOperation> occForMatching, boolean isToMatching, MatchingTypeEnum matchingTypeEnum)
            throws BusinessException, NoAllOperationUnmatchedException, UnbalanceAmountException {
        if (isToMatching) {
            for (AccountOperation operation : occForMatching) {
                if (operation.getUnMatchingAmount() == null || operation.getUnMatchingAmount().signum() == 0) {
                    throw new NoAllOperationUnmatchedException("Account operation " + operation.getId() + " is already matched");
                }
            }
        }
        AutomatedPayment payment = new AutomatedPayment();
        payment.setCode(reference);
        payment.setCustomerAccount(customerAccount);
        payment.setDdRequestItem(ddRequestItem);
        payment.setTransactionCategory(amount.signum() < 0 ? OperationCategoryEnum.DEBIT : OperationCategoryEnum.CREDIT);
        payment.setAmount(amount.abs());
        payment.setUnMatchingAmount(isToMatching ? BigDecimal.ZERO : amount.abs());
        payment.setDueDate(dueDate);
        payment.setTransactionDate(transactionDate);
        emWrapper.getEntityManager().persist(payment);
        if (isToMatching) {
            occForMatching.forEach(operation -> operation.setUnMatchingAmount(BigDecimal.ZERO));
        }
        return (T) payment;
    }
}
