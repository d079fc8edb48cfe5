// Stand-in for the platform class org.cyberix.service.payments.impl.DDRequestLOTService: the checks on a
// direct-debit candidate and the recording of the bank's rejections.
package org.cyberix.service.payments.impl;

import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;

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
     * named by a rejected transaction. Ids that name no item are noted in the report.
     */
    public void processRejectFile(DDRejectFileInfos infos) throws BusinessException {
        EntityManager em = emWrapper.getEntityManager();
        if (infos.isTheDDRequestFileWasRejected()) {
            List<DDRequestItem> items = em.createQuery("from DDRequestItem where ddRequestLOT.code = :code and errorMsg is null", DDRequestItem.class)
                    .setParameter("code", infos.getOriginalMessageId()).getResultList();
            if (items.isEmpty()) {
                infos.addError("no request item in lot " + infos.getOriginalMessageId());
            }
            items.forEach(item -> item.setErrorMsg("File rejected: " + infos.getFileRejectionReason()));
        }
        infos.getListInvoiceRefsRejected().forEach((reference, reason) -> {
            List<DDRequestItem> items = em.createQuery("from DDRequestItem where ddRequestLOT.code = :code and reference = :reference", DDRequestItem.class)
                    .setParameter("code", infos.getOriginalMessageId()).setParameter("reference", reference).getResultList();
            if (items.isEmpty()) {
                infos.addError(reference + ": no such request item");
            }
            items.forEach(item -> item.setErrorMsg("Rejected: " + reason));
        });
    }
}
