// Stand-in for the platform's rating engine, as a job: for each active charge instance due up to the date (CF
// ratingDate, default today) it builds the unrated wallet operation of its period and hands it to the module's
// ChargeRatingService, each in a unit of work of its own. A one-shot charge is due once, at its charge date; a
// recurring one each period of its calendar (anchored at its subscription date) from the end of its last wallet
// operation, up to its termination date.
package org.cyberix.admin.job;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.ChargeApplicationModeEnum;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.OneShotChargeInstance;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.catalog.Calendar;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.catalog.impl.CalendarService;
import org.cyberix.service.job.Job;

import com.valrara.service.rating.ChargeRatingService;

@Stateless
public class RatingJob extends Job {

    public static final String CF_RATING_DATE = "ratingDate";

    @Inject
    private ChargeRatingService chargeRatingService;

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        Date ratingDate = jobInstance.getCfValue(CF_RATING_DATE) != null ? (Date) jobInstance.getCfValue(CF_RATING_DATE) : new Date();
        List<Long> chargeIds = emWrapper.getEntityManager()
                .createQuery("SELECT c.id FROM ChargeInstance c WHERE c.status = :active AND TYPE(c) IN (OneShotChargeInstance, TerminationChargeInstance, RecurringChargeInstance) ORDER BY c.id", Long.class)
                .setParameter("active", InstanceStatusEnum.ACTIVE).getResultList();
        for (Long chargeId : chargeIds) {
            try {
                while (EntityManagerWrapper.inTransaction(() -> rateNextOperation(chargeId, ratingDate, result))) {
                    // the next period of a recurring charge
                }
            } catch (Exception e) {
                result.registerError("Charge instance " + chargeId, e.getMessage());
            }
        }
        return result;
    }

    /** Rates the charge's next due operation; whether one was rated. */
    private boolean rateNextOperation(Long chargeId, Date ratingDate, JobExecutionResultImpl result) {
        ChargeInstance charge = emWrapper.getEntityManager().find(ChargeInstance.class, chargeId);
        WalletOperation walletOperation = new WalletOperation();
        if (charge instanceof OneShotChargeInstance) {
            Date chargeDate = ((OneShotChargeInstance) charge).getChargeDate();
            if (chargeDate == null || chargeDate.after(ratingDate) || !charge.getWalletOperations().isEmpty()) {
                return false;
            }
            walletOperation.setOperationDate(chargeDate);
        } else {
            RecurringChargeInstance recurring = (RecurringChargeInstance) charge;
            Date lastEnd = emWrapper.getEntityManager().createQuery("SELECT MAX(w.endDate) FROM WalletOperation w WHERE w.chargeInstance = :charge", Date.class)
                    .setParameter("charge", charge).getSingleResult();
            Date start = lastEnd != null ? lastEnd : recurring.getSubscriptionDate();
            if (start == null || start.after(ratingDate) || charge.getTerminationDate() != null && !start.before(charge.getTerminationDate())) {
                return false;
            }
            Calendar calendar = CalendarService.initializeCalendar(recurring.getCalendar(), recurring.getSubscriptionDate());
            Date end = calendar.nextCalendarDate(start);
            walletOperation.setOperationDate(start);
            walletOperation.setStartDate(start);
            walletOperation.setEndDate(charge.getTerminationDate() != null && charge.getTerminationDate().before(end) ? charge.getTerminationDate() : end);
        }
        walletOperation.setCode(charge.getCode());
        walletOperation.setDescription(charge.getDescription());
        walletOperation.setChargeInstance(charge);
        walletOperation.setServiceInstance(charge.getServiceInstance());
        walletOperation.setSubscription(charge.getSubscription());
        walletOperation.setOfferTemplate(charge.getSubscription().getOffer());
        walletOperation.setUserAccount(charge.getSubscription().getUserAccount());
        walletOperation.setBillingAccount(charge.getSubscription().getUserAccount().getBillingAccount());
        walletOperation.setQuantity(BigDecimal.ONE);
        walletOperation.setChargeMode(ChargeApplicationModeEnum.SUBSCRIPTION);
        walletOperation.setStatus(WalletOperationStatusEnum.OPEN.name());
        for (WalletOperation rated : chargeRatingService.rateWalletOperation(walletOperation)) {
            result.registerSucces();
            result.addReport(rated.getCode() + " " + (rated.getStartDate() == null ? rated.getOperationDate() : new DatePeriod(rated.getStartDate(), rated.getEndDate())) + ": "
                    + rated.getAmountWithoutTax() + " without tax, "
                    + rated.getAmountWithTax() + " with tax");
        }
        return charge instanceof RecurringChargeInstance;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        CustomFieldTemplate field = new CustomFieldTemplate();
        field.setCode(CF_RATING_DATE);
        field.setFieldType(CustomFieldTypeEnum.DATE);
        Map<String, CustomFieldTemplate> fields = new LinkedHashMap<>();
        fields.put(CF_RATING_DATE, field);
        return fields;
    }
}
