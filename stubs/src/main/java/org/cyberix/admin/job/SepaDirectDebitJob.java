// Stand-in for the platform's direct-debit job: takes the due-date range from the configured DateRangeScript,
// puts the open invoices of customer accounts paying by direct debit in a request lot, rejects the items the
// lot service finds incomplete and creates and matches the payment of each other one.
package org.cyberix.admin.job;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.Launcher;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.AccountOperation;
import org.cyberix.model.payments.DDRequestItem;
import org.cyberix.model.payments.DDRequestLOT;
import org.cyberix.model.payments.MatchingTypeEnum;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.model.payments.PaymentMethodEnum;
import org.cyberix.model.payments.RecordedInvoice;
import org.cyberix.service.job.Job;
import org.cyberix.service.payments.impl.DDRequestLOTService;
import org.cyberix.service.script.payment.DateRangeScript;
import org.cyberix.util.ApplicationProvider;

@Stateless
public class SepaDirectDebitJob extends Job {

    public static final String CF_DATE_RANGE_SCRIPT = "SepaJob_dateRangeScript";

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    @Inject
    private DDRequestLOTService ddRequestLOTService;

    @Inject
    private UnitSepaDirectDebitJobBean unitSepaDirectDebitJobBean;

    @Inject
    @ApplicationProvider
    private Instance<Provider> appProvider;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        DateRangeScript script = (DateRangeScript) Launcher.bean((String) jobInstance.getCfValue(CF_DATE_RANGE_SCRIPT), DateRangeScript.class);
        DateRange range = script.computeDateRange(new HashMap<>());
        EntityManager em = emWrapper.getEntityManager();
        List<RecordedInvoice> candidates = em.createQuery("from RecordedInvoice ao where ao.customerAccount.paymentMethod = :method"
                + " and (ao.unMatchingAmount is null or ao.unMatchingAmount <> 0) and ao.dueDate between :from and :to order by ao.id", RecordedInvoice.class)
                .setParameter("method", PaymentMethodEnum.DIRECTDEBIT).setParameter("from", range.getFrom()).setParameter("to", range.getTo()).getResultList();
        if (candidates.isEmpty()) {
            result.addReport("No direct debit due from " + range.getFrom() + " to " + range.getTo());
            return result;
        }
        Provider provider = appProvider.get();
        DDRequestLOT lot = new DDRequestLOT();
        em.persist(lot);
        lot.setCode("DDLOT-" + lot.getId());
        Date today = new Date();
        int rejected = 0;
        for (RecordedInvoice ao : candidates) {
            DDRequestItem item = new DDRequestItem();
            item.setDdRequestLOT(lot);
            item.setReference(ao.getCode());
            item.setAmount(ao.getUnMatchingAmount());
            item.setDueDate(ao.getDueDate());
            item.getAccountOperations().add(ao);
            ao.setDdRequestItem(item);
            lot.getDdrequestItems().add(item);
            em.persist(item);
            item.setErrorMsg(ddRequestLOTService.getMissingField(ao, lot, provider, ao.getCustomerAccount()));
            if (item.getErrorMsg() == null) {
                try {
                    unitSepaDirectDebitJobBean.createPaymentOrRefund(item, PaymentMethodEnum.DIRECTDEBIT,
                            ao.getTransactionCategory() == OperationCategoryEnum.CREDIT ? item.getAmount().negate() : item.getAmount(), ao.getCustomerAccount(), item.getReference(),
                            lot.getCode(), today, today, item.getDueDate(), today, List.<AccountOperation> of(ao), true, MatchingTypeEnum.A);
                    result.registerSucces();
                    continue;
                } catch (BusinessException e) {
                    item.setErrorMsg(e.getMessage());
                }
            }
            rejected++;
            result.registerError(item.getErrorMsg());
        }
        result.addReport("Lot " + lot.getCode() + ": " + candidates.size() + " item(s), " + rejected + " rejected");
        return result;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        CustomFieldTemplate dateRangeScript = new CustomFieldTemplate();
        dateRangeScript.setCode(CF_DATE_RANGE_SCRIPT);
        dateRangeScript.setFieldType(CustomFieldTypeEnum.STRING);
        dateRangeScript.setDefaultValue("DirectDebitDateRangeScript");
        return Map.of(CF_DATE_RANGE_SCRIPT, dateRangeScript);
    }
}
