// Stand-in for the platform class org.cyberix.service.payments.impl.DDRequestLOTService: the checks on a
// direct-debit candidate and the recording of the bank's rejections.
package org.cyberix.service.payments.impl;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.AutomatedPayment;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.RecordedInvoice;

public class DDRequestLOTService {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    /** What keeps the operation out of a direct debit, or null; the module's specialisation does the checks. */
    public String getMissingField(AccountOperation accountOperation, DDRequestLOT ddRequestLOT, Provider appProvider, CustomerAccount ca) throws BusinessException {
        return null;
    }

    /**
     * Records the bank's rejections: every item of the lot of a file rejected as a whole, and each item of the lot
     * named by a rejected transaction. Ids that name no item are noted in the report. What the request did is undone.
     */
    public void processRejectFile(DDRejectFileInfos infos) throws BusinessException {
        EntityManager em = emWrapper.getEntityManager();
        if (infos.isTheDDRequestFileWasRejected()) {
            List<DDRequestItem> items = em.createQuery("from DDRequestItem where ddRequestLOT.code = :code and errorMsg is null", DDRequestItem.class)
                    .setParameter("code", infos.getOriginalMessageId()).getResultList();
            if (items.isEmpty()) {
                infos.addError("no request item in lot " + infos.getOriginalMessageId());
            }
            items.forEach(item -> reject(em, item, "File rejected: " + infos.getFileRejectionReason()));
        }
        infos.getListInvoiceRefsRejected().forEach((reference, reason) -> {
            List<DDRequestItem> items = em.createQuery("from DDRequestItem where ddRequestLOT.code = :code and reference = :reference", DDRequestItem.class)
                    .setParameter("code", infos.getOriginalMessageId()).setParameter("reference", reference).getResultList();
            if (items.isEmpty()) {
                infos.addError(reference + ": no such request item");
            }
            items.forEach(item -> reject(em, item, "Rejected: " + reason));
        });
    }

    /**
     * Records the rejection of an item; the first time, each payment of the item is reversed by an operation of the
     * opposite category, with the payment's custom fields, and the item's operations are open again for the amount it
     * collected.
     */
    private void reject(EntityManager em, DDRequestItem item, String message) {
        if (item.getErrorMsg() == null) {
            for (AutomatedPayment payment : em.createQuery("from AutomatedPayment where ddRequestItem = :item", AutomatedPayment.class)
                    .setParameter("item", item).getResultList()) {
                AccountOperation reversal = new AccountOperation();
                reversal.setCode("REJ-" + payment.getCode());
                reversal.setCustomerAccount(payment.getCustomerAccount());
                reversal.setTransactionCategory(payment.getTransactionCategory() == OperationCategoryEnum.CREDIT ? OperationCategoryEnum.DEBIT : OperationCategoryEnum.CREDIT);
                reversal.setAmount(payment.getAmount());
                reversal.setUnMatchingAmount(BigDecimal.ZERO);
                reversal.setTransactionDate(new Date());
                reversal.setCfValues(payment.getCfValues() == null ? null : CustomFieldValues.fromJson(payment.getCfValues().toJson()));
                em.persist(reversal);
                item.getAccountOperations().stream().filter(ao -> ao instanceof RecordedInvoice).forEach(ao -> ao.setUnMatchingAmount(item.getAmount()));
            }
        }
        item.setErrorMsg(message);
    }
}
