package com.valrara.service.commons;

import com.valrara.commons.enums.customfields.ChargeInstanceCFsEnum;
import com.valrara.commons.enums.customtables.TariffPlanCustomTableEnum;
import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;
import com.valrara.service.billing.impl.RatedTransactionService;
import com.valrara.service.billing.impl.WalletOperationService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.enterprise.inject.spi.CDI;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.async.MessageQueue;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.InvoiceSubCategory;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.tax.TaxMappingService;

/**
 * Helpers shared by the module's services and scripts: custom-table periods, and the wallet operations and rated
 * transactions of the charge scripts.
 */
@Stateless
public class UtilService {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    @Inject
    private CustomTableService customTableService;

    @Inject
    private RatedTransactionService ratedTransactionService;

    @Inject
    private WalletOperationService walletOperationService;

    @Inject
    private CustomFieldTemplateService customFieldTemplateService;

    @Inject
    private TaxMappingService taxMappingService;

    /**
     * Restricts a query to the records whose period [startField, endField) overlaps [start, end); a null bound, in
     * the record or in the arguments, is open.
     */
    public void addOverlapCriteria(QueryBuilder queryBuilder, String startField, String endField, Date start, Date end) {
        queryBuilder.addCriterion(endField, ">", start, false, true);
        queryBuilder.addCriterion(startField, "<", end, false, true);
    }

    /**
     * Sends the order to the order queue, with a priority (0-9) and a delivery delay: it is then processed, in a
     * transaction of its own, by the API of its ordering system.
     */
    public void sendToOrderQueue(OrderDto orderDto, int priority, int delayMs) {
        MessageQueue.send(() -> CDI.current().select(com.valrara.api.order.OrderApi.class).get().processQueuedOrder(orderDto), priority, delayMs);
    }

    /**
     * Removes the OPEN recurring rated transactions of the offer whose period holds the date, and their wallet
     * operations first.
     */
    public void removeWosAndRts(Long offerId, Date billingDate) {
        if (offerId == null || billingDate == null) {
            return;
        }
        getEntityManager().createQuery("DELETE FROM WalletOperation wo WHERE wo.ratedTransaction.id IN ("
                + " SELECT r.id FROM RatedTransaction r WHERE r.offerTemplate.id = :offerTemplateId AND r.chargeInstance.chargeType = 'R'"
                + " AND r.status = 'OPEN' AND r.startDate <= :billingDate AND r.endDate > :billingDate)")
                .setParameter("offerTemplateId", offerId).setParameter("billingDate", billingDate).executeUpdate();
        ratedTransactionService.removeRts(offerId, billingDate);
    }

    /**
     * An unsaved wallet operation of the subscription's recurring charge for the month holding the date, priced at
     * the matching tariff (zero without one), taxed at the tax of the tariff's tax class; null when the subscription
     * has no recurring charge.
     */
    public WalletOperation createWalletOperation(Long billingAccountId, Long subscriptionId, Date billingDate) {
        ChargeInstance chargeInstance = findRecurringCharge(subscriptionId);
        if (chargeInstance == null || billingDate == null) {
            return null;
        }
        Map<String, Object> tariff = getMatchingTariff(billingAccountId, subscriptionId, billingDate);
        BigDecimal price = tariff.get(ValidTariffCustomTableEnum.PRICE.getLabel()) != null ? (BigDecimal) tariff.get(ValidTariffCustomTableEnum.PRICE.getLabel()) : BigDecimal.ZERO;
        String description = (String) tariff.get(ValidTariffCustomTableEnum.DESCRIPTION.getLabel());
        Date periodStart = DateUtils.setDayToDate(DateUtils.setTimeToZero(billingDate), 1);

        WalletOperation walletOperation = new WalletOperation();
        walletOperation.setCode(chargeInstance.getCode());
        walletOperation.setDescription(description != null ? description : chargeInstance.getDescription());
        walletOperation.setChargeInstance(chargeInstance);
        walletOperation.setServiceInstance(chargeInstance.getServiceInstance());
        walletOperation.setSubscription(chargeInstance.getSubscription());
        walletOperation.setOfferTemplate(chargeInstance.getSubscription().getOffer());
        walletOperation.setBillingAccount(getEntityManager().getReference(BillingAccount.class, billingAccountId));
        walletOperation.setTaxClass(reference(TaxClass.class, tariff.get(ValidTariffCustomTableEnum.TAX_CLASS.getLabel())));
        walletOperation.setInvoiceSubCategory(reference(InvoiceSubCategory.class, tariff.get(ValidTariffCustomTableEnum.INVOICE_SUBCAT_ID.getLabel())));
        walletOperation.setOperationDate(billingDate);
        walletOperation.setStartDate(periodStart);
        walletOperation.setEndDate(DateUtils.addMonthsToDate(periodStart, 1));
        walletOperation.setQuantity(BigDecimal.ONE);
        walletOperation.setUnitAmountWithoutTax(price);
        walletOperation.setAmountWithoutTax(price);
        walletOperation.setTaxPercent(BigDecimal.ZERO);
        if (walletOperation.getTaxClass() != null) {
            walletOperation.setTax(taxMappingService.determineTax(walletOperation.getTaxClass(), null, walletOperation.getBillingAccount(), null, billingDate, true, false).tax);
            walletOperation.setTaxPercent(walletOperation.getTax().getPercent());
        }
        return walletOperation;
    }

    /**
     * Charges the wallet operation: its description and amounts, saved as TREATED with a new OPEN rated transaction.
     */
    public void updateWOAndRT(WalletOperation walletOperation, String description, BigDecimal amountWithoutTax) {
        BigDecimal taxPercent = walletOperation.getTaxPercent() != null ? walletOperation.getTaxPercent() : BigDecimal.ZERO;
        BigDecimal amountTax = amountWithoutTax.multiply(taxPercent).divide(HUNDRED, 12, RoundingMode.HALF_UP);
        walletOperation.setDescription(description);
        walletOperation.setAmountWithoutTax(amountWithoutTax);
        walletOperation.setAmountTax(amountTax);
        walletOperation.setAmountWithTax(amountWithoutTax.add(amountTax));
        walletOperation.setStatus("TREATED");

        RatedTransaction ratedTransaction = new RatedTransaction();
        ratedTransaction.setCode(walletOperation.getCode());
        ratedTransaction.setDescription(description);
        ratedTransaction.setChargeInstance(walletOperation.getChargeInstance());
        ratedTransaction.setServiceInstance(walletOperation.getServiceInstance());
        ratedTransaction.setSubscription(walletOperation.getSubscription());
        ratedTransaction.setOfferTemplate(walletOperation.getOfferTemplate());
        ratedTransaction.setBillingAccount(walletOperation.getBillingAccount());
        ratedTransaction.setTaxClass(walletOperation.getTaxClass());
        ratedTransaction.setInvoiceSubCategory(walletOperation.getInvoiceSubCategory());
        ratedTransaction.setUsageDate(walletOperation.getOperationDate());
        ratedTransaction.setStartDate(walletOperation.getStartDate());
        ratedTransaction.setEndDate(walletOperation.getEndDate());
        ratedTransaction.setQuantity(walletOperation.getQuantity());
        ratedTransaction.setUnitAmountWithoutTax(walletOperation.getUnitAmountWithoutTax());
        ratedTransaction.setRawAmountWithoutTax(amountWithoutTax);
        ratedTransaction.setAmountWithoutTax(amountWithoutTax);
        ratedTransaction.setAmountTax(amountTax);
        ratedTransaction.setAmountWithTax(walletOperation.getAmountWithTax());
        ratedTransaction.setTaxPercent(taxPercent);
        ratedTransaction.setStatus("OPEN");
        ratedTransactionService.create(ratedTransaction);

        walletOperation.setRatedTransaction(ratedTransaction);
        walletOperationService.create(walletOperation);
    }

    /**
     * The recurring EIR_OR_TARIFF row of the subscription's offer and service valid at the date, keyed by column
     * (ValidTariffCustomTableEnum labels). Where rows of several tariff plans match, the offer's default plan is taken.
     * An empty map when there is none.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getMatchingTariff(Long billingAccountId, Long subscriptionId, Date billingDate) {
        ChargeInstance chargeInstance = findRecurringCharge(subscriptionId);
        if (chargeInstance == null || billingDate == null || chargeInstance.getSubscription().getOffer() == null
                || chargeInstance.getServiceInstance() == null || chargeInstance.getServiceInstance().getServiceTemplate() == null) {
            return new HashMap<>();
        }
        Long offerId = chargeInstance.getSubscription().getOffer().getId();

        QueryBuilder queryBuilder = customTableService.getQuery(ValidTariffCustomTableEnum.getCustomTableCode(), null, null);
        queryBuilder.addCriterion(ValidTariffCustomTableEnum.OFFER_ID.getLabel(), "=", offerId, false);
        queryBuilder.addCriterion(ValidTariffCustomTableEnum.SERVICE_ID.getLabel(), "=", chargeInstance.getServiceInstance().getServiceTemplate().getId(), false);
        queryBuilder.addCriterion(ValidTariffCustomTableEnum.CHARGE_TYPE.getLabel(), "=", "R", false);
        queryBuilder.addCriterion(ValidTariffCustomTableEnum.VALID_FROM.getLabel(), "<=", billingDate, false, true);
        queryBuilder.addCriterion(ValidTariffCustomTableEnum.VALID_TO.getLabel(), ">", billingDate, false, true);
        queryBuilder.addOrderCriterion(ValidTariffCustomTableEnum.ID.getLabel(), true);
        List<Map<String, Object>> tariffs = queryBuilder.getNativeQuery(getEntityManager(), true).list();

        Set<Long> planIds = tariffs.stream().map(tariff -> toLong(tariff.get(ValidTariffCustomTableEnum.TARIFF_PLAN_ID.getLabel()))).collect(Collectors.toSet());
        if (planIds.size() > 1) {
            Map<String, Object> filters = new HashMap<>();
            filters.put(TariffPlanCustomTableEnum.OFFER_ID.getLabel(), offerId);
            filters.put(TariffPlanCustomTableEnum.IS_DEFAULT.getLabel(), true);
            Set<Long> defaultPlanIds = customTableService.list(TariffPlanCustomTableEnum.getCustomTableCode(), new PaginationConfiguration(filters)).stream()
                    .map(plan -> toLong(plan.get(TariffPlanCustomTableEnum.ID.getLabel()))).collect(Collectors.toSet());
            tariffs = tariffs.stream().filter(tariff -> defaultPlanIds.contains(toLong(tariff.get(ValidTariffCustomTableEnum.TARIFF_PLAN_ID.getLabel()))))
                    .collect(Collectors.toList());
        }
        return tariffs.isEmpty() ? new HashMap<>() : tariffs.get(0);
    }

    /** The service template whose code the charge instance's SERVICE_CODE custom field holds, or null. */
    public ServiceTemplate getServiceTemplateFromChargeInstanceCF(ChargeInstance chargeInstance) {
        return findByCode(ServiceTemplate.class, (String) chargeInstance.getCfValue(ChargeInstanceCFsEnum.SERVICE_CODE.name()));
    }

    /** The entity of that type with that code, or null; a blank code names none. */
    public <E extends BusinessEntity> E findByCode(Class<E> entityClass, String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        List<E> entities = getEntityManager().createQuery("SELECT e FROM " + entityClass.getSimpleName() + " e WHERE e.code = :code", entityClass)
                .setParameter("code", code).setMaxResults(1).getResultList();
        return entities.isEmpty() ? null : entities.get(0);
    }

    /**
     * The version of the custom field valid at the date (any version without a date), of the highest priority if
     * highestPriority, else of the lowest; null when there is none.
     */
    public CustomFieldValue getLastCfVersion(ICustomFieldEntity entity, String cfCode, Date date, boolean highestPriority) {
        List<CustomFieldValue> versions = entity.getCfValuesNullSafe().getValuesByCode().get(cfCode);
        if (versions == null) {
            return null;
        }
        Comparator<CustomFieldValue> byPriority = Comparator.comparing(CustomFieldValue::getPriority);
        return versions.stream().filter(version -> date == null || version.getPeriod() == null || version.getPeriod().isCorrespondsToPeriod(date))
                .max(highestPriority ? byPriority : byPriority.reversed()).orElse(null);
    }

    /** The values (column to value) of a version of a multi-value custom field, or null without a version. */
    public Map<String, Object> getLastCfVersionMap(ICustomFieldEntity entity, CustomFieldValue version, String cfCode) {
        if (version == null || version.getMapValue() == null || version.getMapValue().isEmpty()) {
            return null;
        }
        return customFieldTemplateService.findByCodeAndAppliesTo(cfCode, entity).deserializeMultiValue((String) version.getMapValue().values().iterator().next(), null);
    }

    /** The first recurring charge instance of the subscription, or null. */
    private ChargeInstance findRecurringCharge(Long subscriptionId) {
        List<ChargeInstance> charges = getEntityManager()
                .createQuery("SELECT c FROM ChargeInstance c WHERE c.subscription.id = :subscriptionId AND c.chargeType = 'R' ORDER BY c.id", ChargeInstance.class)
                .setParameter("subscriptionId", subscriptionId).setMaxResults(1).getResultList();
        return charges.isEmpty() ? null : charges.get(0);
    }

    private <E> E reference(Class<E> entityClass, Object id) {
        return id == null ? null : getEntityManager().getReference(entityClass, toLong(id));
    }

    private static Long toLong(Object value) {
        return value == null ? null : ((Number) value).longValue();
    }

    private EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }
}
