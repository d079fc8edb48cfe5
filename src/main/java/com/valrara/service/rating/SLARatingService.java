/*
 * Adds SLA surcharge wallet operations on top of a batch of rated recurring wallet operations, and
 * rebuilds reimbursement operations when SLA liability ends before rental liability.
 * applySLASurcharge first turns the rated batch into a working list, either plain clones or
 * negative REIMBURSMENT clones built from current or historical operations of the same charge
 * instance. applySLA then derives a rating window, reads SLA parameters for the service, and
 * matches each parameter to rows of the eir_or_sla custom table. Matching filters rows by
 * migration code, ranks them by a priority score and splits overlapping rows. The prorated working
 * amount times each row's percent gives the surcharge, which is persisted as one new wallet
 * operation per parameter.
 */
package com.valrara.service.rating;

import com.valrara.commons.enums.ServiceTypeEnum;
import com.valrara.commons.enums.customfields.ServiceInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ServiceTemplateCFsEnum;
import com.valrara.commons.enums.customfields.WalletOperationCFsEnum;
import com.valrara.service.tariff.TariffService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.rating.LiabilityTerminationDates;
import org.cyberix.api.dto.rating.SLAParametersDto;
import org.cyberix.api.dto.rating.SLARatingContextDto;
import org.cyberix.api.dto.rating.SLAWalletReconstructionContextDto;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.ChargeApplicationModeEnum;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.InvoiceSubCategory;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.billing.WalletOperationStatusEnum;
import org.cyberix.model.catalog.Calendar;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.billing.impl.RatingService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.catalog.impl.CalendarService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.util.ApplicationProvider;
import org.primefaces.model.SortOrder;

/**
 * Stateless bean with no mutable instance state; every intermediate result travels through method
 * arguments, the SLA parameter DTOs and the configuration maps.
 */
@Stateless
public class SLARatingService {

    /**
     * Divisor that turns the percent column of an SLA configuration row into a fraction.
     */
    private static final BigDecimal ONE_HUNDRED = BigDecimal.valueOf(100L);

    @Inject
    private WalletOperationService walletOperationService;

    @Inject
    private RatingService ratingService;

    @Inject
    private TariffService tariffService;

    @Inject
    private CustomTableService customTableService;

    /**
     * Supplies liability termination dates, the SLA service parameters for a period and their
     * split into SLA parameter DTOs.
     */
    @Inject
    private ServiceParameterService serviceParameterService;

    /**
     * Supplies the prorating ratio used when a wallet operation carries a TARIFF_TO_APPLY custom
     * field.
     */
    @Inject
    private RatingGroupService ratingGroupService;

    /**
     * Application provider whose rounding scale and rounding mode are applied to prorated
     * reimbursement amounts.
     */
    @Inject
    @ApplicationProvider
    private Provider appProvider;

    /**
     * Entry point: builds the working list first because applySLA prorates over that list, so SLA
     * amounts are taken from the clones or reconstructed reimbursements, never from the original
     * instances passed in.
     */
    public void applySLASurcharge(List<WalletOperation> ratedWalletOperations, boolean isApplyInAdvance) {
        List<WalletOperation> slaWalletOperations = buildSLAWalletOperations(ratedWalletOperations);
        applySLA(slaWalletOperations, isApplyInAdvance);
    }

    /**
     * Runs the surcharge pipeline for one working list; each SLA parameter is handled on its own
     * and may produce at most one new wallet operation.
     */
    private void applySLA(List<WalletOperation> walletOperations, boolean applyInAdvance) {
        if (walletOperations == null || walletOperations.isEmpty()) {
            //nothing to rate
            return;
        }
        // The context gives the rating window and the first operation, which is the source for the
        // service, charge mode and liability date checks.
        SLARatingContextDto ratingContext = buildRatingContext(walletOperations);
        if (ratingContext.shouldSkipRating()) {
            //SLA is not applicable
            return;
        }

        // Ancillary services take their SLA settings from the subscription's main service, so
        // lookup, migration code and configuration matching all use the resolved instance.
        ServiceInstance serviceInstanceForLookup = resolveServiceForSLALookup(ratingContext.getFirstWalletOperation());
        // An empty parameter list ends the run without creating anything.
        List<SLAParametersDto> slaParameters = extractSLAParameters(serviceInstanceForLookup, ratingContext);
        if (slaParameters.isEmpty()) {
            //no sla param apply
            return;
        }

        // Resolved once per run because every parameter is matched against the same service
        // instance.
        String migrationCode = resolveMigrationCode(serviceInstanceForLookup);

        for (SLAParametersDto slaParameter : slaParameters) {
            // A parameter with no matching configuration row is skipped without changing its
            // amount.
            List<Map<String, Object>> slaConfigurations = findMatchingSLAConfigurations(serviceInstanceForLookup, slaParameter, migrationCode);
            if (slaConfigurations.isEmpty()) {
                continue;
            }

            // Sums the working operations that overlap this parameter's period; see
            // calculateAmountForSLAPeriod for the proration.
            BigDecimal parameterAmount = calculateAmountForSLAPeriod(walletOperations, slaParameter.getPeriod());
            // Adds the surcharge of each matching row to the parameter and keeps the last row,
            // whose code, description, invoice sub-category and accounting code label the new
            // operation.
            Map<String, Object> lastAppliedConfiguration = calculateSLASurcharge(slaParameter, slaConfigurations, parameterAmount);
            // Checked after the surcharge has been added, so a zero base amount or a zero percent
            // gives no operation.
            if (slaParameter.getTotalAmount().compareTo(BigDecimal.ZERO) == 0) {
                //no amount to apply
                continue;
            }

            // The first operation of the batch provides wallet, accounts, tax, currency and links
            // for the new operation.
            createSLAWalletOperation(ratingContext.getFirstWalletOperation(), slaParameter, lastAppliedConfiguration, applyInAdvance);
        }
    }

    /**
     * Returns the first instance in the subscription whose template SERVICE_TYPE is MAIN
     * (case-insensitive) when the operation's own service is ANCILLARY; in any other case, or when
     * no main service exists, the operation's own service instance is returned.
     */
    private ServiceInstance resolveServiceForSLALookup(WalletOperation firstWalletOperation) {
        ServiceInstance serviceForLookup = firstWalletOperation.getServiceInstance();
        if (ServiceTypeEnum.ANCILLARY.name().equalsIgnoreCase((String) serviceForLookup.getServiceTemplate().getCfValue(ServiceTemplateCFsEnum.SERVICE_TYPE.name()))) {
            for (ServiceInstance service : firstWalletOperation.getSubscription().getServiceInstances()) {
                if (ServiceTypeEnum.MAIN.name().equalsIgnoreCase((String) service.getServiceTemplate().getCfValue(ServiceTemplateCFsEnum.SERVICE_TYPE.name()))) {
                    return service;
                }
            }
        }
        return serviceForLookup;
    }

    /**
     * Date after which SLA charging stops: null without an operation or charge instance, the
     * charge's termination date when there is no service instance or no liability dates, otherwise
     * the effective SLA liability date from the service parameter service.
     */
    private Date resolveSLALiabilityDate(WalletOperation firstWo) {
        if (firstWo == null || firstWo.getChargeInstance() == null) {
            return null;
        }
        Date chargeTerminationDate = firstWo.getChargeInstance().getTerminationDate();
        ServiceInstance serviceInstance = firstWo.getServiceInstance();
        if (serviceInstance == null) {
            return chargeTerminationDate;
        }
        // The resolved liability dates take precedence over the charge termination date whenever
        // they exist.
        LiabilityTerminationDates terminationDates = serviceParameterService.resolveTerminationDates(serviceInstance);
        if (terminationDates == null) {
            return chargeTerminationDate;
        }

        return terminationDates.getEffectiveSlaLiabilityDate();
    }

    /**
     * Instance-level MIGRATION_CODE custom field wins; the template's value is used only when the
     * instance value is null, so an empty string on the instance is kept.
     */
    private String resolveMigrationCode(ServiceInstance serviceInstance) {
        String migrationCode = (String) serviceInstance.getCfValue(ServiceInstanceCFsEnum.MIGRATION_CODE.name());
        if (migrationCode == null) {
            migrationCode = (String) serviceInstance.getServiceTemplate().getCfValue(ServiceTemplateCFsEnum.MIGRATION_CODE.name());
        }
        return migrationCode;
    }

    /**
     * Returns SLA configuration rows for one parameter, already filtered by migration code,
     * deduplicated by period, prioritized and split so that each returned row covers a distinct
     * slice of the parameter period.
     */
    private List<Map<String, Object>> findMatchingSLAConfigurations(ServiceInstance serviceInstance, SLAParametersDto slaParameter, String migrationCode) {
        Map<String, Object> filters = new HashMap<>();
        filters.put("eqOptional service_id", serviceInstance.getServiceTemplate().getId());
        filters.put("code", slaParameter.getSlaInd());
        filters.put("overlapOptionalRange valid_from valid_to", new Date[] { slaParameter.getPeriod().getFrom(), slaParameter.getPeriod().getTo() });

        // The query sorts by service_id then valid_from ascending; normalizeSLAConfig keeps the
        // first row per period in this order, so changing the sort changes which duplicate
        // survives.
        List<Map<String, Object>> slaConfigurations = customTableService.list("eir_or_sla", new PaginationConfiguration(null, null, filters, null, null,
                new Object[] { "service_id", SortOrder.ASCENDING, "valid_from", SortOrder.ASCENDING }));
        if (slaConfigurations.isEmpty()) {
            return Collections.emptyList();
        }
        //filter
        slaConfigurations = filterSLAByMigrationCode(slaConfigurations, migrationCode);
        if (slaConfigurations.isEmpty()) {
            return Collections.emptyList();
        }

        // The template id is passed as the id to compare against each row's service_id when
        // scoring priorities.
        return normalizeSLAConfig(slaConfigurations, new DatePeriod(slaParameter.getPeriod().getFrom(), slaParameter.getPeriod().getTo()), serviceInstance.getServiceTemplate().getId(),
                migrationCode);
    }

    /**
     * Adds up amountWithoutTax of every valid operation overlapping the SLA period, prorated by
     * days of overlap. Returns zero when the list or either period bound is missing.
     */
    private BigDecimal calculateAmountForSLAPeriod(List<WalletOperation> walletOperations, DatePeriod slaPeriod) {
        if (walletOperations == null || walletOperations.isEmpty() || slaPeriod == null || slaPeriod.getFrom() == null || slaPeriod.getTo() == null) {
            return BigDecimal.ZERO;
        }

        BigDecimal periodAmount = BigDecimal.ZERO;
        for (WalletOperation walletOperation : walletOperations) {
            if (isInvalidRatedWalletOperation(walletOperation)) {
                continue;
            }
            DatePeriod overlap = DateUtils.getPeriodOverlap(walletOperation.getStartDate(), walletOperation.getEndDate(), slaPeriod.getFrom(), slaPeriod.getTo());
            if (overlap != null && overlap.getFrom() != null && overlap.getTo() != null) {
                // Days of the whole operation and of the overlap; their ratio is the share of the
                // amount that falls in the SLA period.
                double walletOperationDays = DateUtils.daysBetween(walletOperation.getStartDate(), walletOperation.getEndDate());
                double overlapDays = DateUtils.daysBetween(overlap.getFrom(), overlap.getTo());
                // Full coverage takes the exact amount, so no rounding is applied when the SLA
                // period spans the whole operation.
                if (DateUtils.isSameDay(walletOperation.getStartDate(), overlap.getFrom()) && DateUtils.isSameDay(walletOperation.getEndDate(), overlap.getTo())) {
                    periodAmount = periodAmount.add(walletOperation.getAmountWithoutTax());
                    continue;
                }
                // Example: an operation over 30 days for 100.00 whose overlap is 15 days gives a
                // ratio of 0.5 and adds 50.00.
                double proratingRatio = overlapDays / walletOperationDays;
                // Partial shares are fixed at scale 2 with HALF_UP here, unlike reimbursements
                // elsewhere, which use the provider's rounding.
                BigDecimal proratedAmount = walletOperation.getAmountWithoutTax().multiply(BigDecimal.valueOf(proratingRatio)).setScale(2, BigDecimal.ROUND_HALF_UP);
                periodAmount = periodAmount.add(proratedAmount);
            }
        }
        return periodAmount;
    }

    /**
     * Spreads the period amount over the ordered configuration rows by date ratio and adds each
     * row's share times its percent to the parameter. The remaining ratio starts at 1.0 and goes
     * to the last row, so the ratios sum to one when the rows cover the period.
     */
    private Map<String, Object> calculateSLASurcharge(SLAParametersDto slaParameter, List<Map<String, Object>> slaConfigurations, BigDecimal parameterAmount) {
        Map<String, Object> lastConfiguration = null;
        // Share of the SLA period not yet assigned to an earlier row.
        double remainingProrateRatio = 1.0d;
        int configurationCount = slaConfigurations.size();
        for (int configurationIndex = 0; configurationIndex < configurationCount; configurationIndex++) {
            Map<String, Object> slaConfiguration = slaConfigurations.get(configurationIndex);
            if (configurationIndex == configurationCount - 1) {
                lastConfiguration = slaConfiguration;
            }
            // A gap at either end of the period forces the computed ratio: the first row starts
            // after the period start, or the last row ends before the period end. With one row
            // both tests apply to it.
            boolean forceProrating = (configurationIndex == 0 && ((Date) slaConfiguration.get("valid_from")).after(slaParameter.getPeriod().getFrom())) || (configurationIndex == configurationCount - 1
                    && slaConfiguration.get("valid_to") != null && ((Date) slaConfiguration.get("valid_to")).before(slaParameter.getPeriod().getTo()));
            double configurationProrateRatio;
            // Example: two rows where the first covers 40% of the period; the first gets 0.4 from
            // the tariff service and the uncovered last row gets the remaining 0.6.
            if (configurationIndex == configurationCount - 1 && !forceProrating) {
                configurationProrateRatio = remainingProrateRatio;
            } else {
                // The ratio of the row's validity window within the SLA period, as computed by the
                // tariff service; it is subtracted from the remainder.
                configurationProrateRatio = tariffService.computeProratingRatio(slaParameter.getPeriod().getFrom(), slaParameter.getPeriod().getTo(), (Date) slaConfiguration.get("valid_from"),
                        (Date) slaConfiguration.get("valid_to"));
                remainingProrateRatio -= configurationProrateRatio;
            }

            // Surcharge = ratio × period amount × percent / 100; for example 0.4 × 200.00 × 10 /
            // 100 gives 8.
            BigDecimal surchargeAmount = BigDecimal.valueOf(configurationProrateRatio);  // SLA Prorated
            surchargeAmount = surchargeAmount.multiply(parameterAmount);  // * prorated period amount
            surchargeAmount = surchargeAmount.multiply((BigDecimal) slaConfiguration.get("percent"));  // * SLA %
            // Division with only a rounding mode keeps the scale of the product, so the result's
            // precision follows the inputs.
            surchargeAmount = surchargeAmount.divide(ONE_HUNDRED, RoundingMode.HALF_UP);
            slaParameter.addAmount(surchargeAmount);
        }
        // Null only when the list is empty, which applySLA rules out before calling.
        return lastConfiguration;
    }

    /**
     * Persists one surcharge operation for a parameter, labelled by the configuration row and
     * copying wallet, accounts, tax and parameters from the source operation.
     */
    private void createSLAWalletOperation(WalletOperation sourceWalletOperation, SLAParametersDto slaParameter, Map<String, Object> slaConfiguration, boolean applyInAdvance) {
        // Both ids must be present in the row, since longValue is called on them to build entity
        // references.
        Number invoiceSubCategory = (Number) slaConfiguration.get("invoice_sub_cat");
        Number accountingCode = (Number) slaConfiguration.get("accounting_code");
        // The operation date is the period start in advance or the period end in arrears, capped
        // at the charge's termination date.
        Date operationDate = resolveSLAOperationDate(sourceWalletOperation, slaParameter, applyInAdvance);

        // The parameter's total amount is passed in two amount positions, and its period start and
        // end become the operation's start and end dates; invoice sub-category and accounting code
        // are lazy entity references by id.
        WalletOperation slaWalletOperation = new WalletOperation((String) slaConfiguration.get("code"), (String) slaConfiguration.get("description"), sourceWalletOperation.getWallet(), operationDate,
                sourceWalletOperation.getInvoicingDate(), sourceWalletOperation.getType(), sourceWalletOperation.getCurrency(), sourceWalletOperation.getTax(), slaParameter.getTotalAmount(), null, null,
                BigDecimal.ONE, slaParameter.getTotalAmount(), null, null, sourceWalletOperation.getParameter1(), sourceWalletOperation.getParameter2(), sourceWalletOperation.getParameter3(),
                sourceWalletOperation.getParameterExtra(), slaParameter.getPeriod().getFrom(), slaParameter.getPeriod().getTo(), sourceWalletOperation.getSubscriptionDate(),
                sourceWalletOperation.getOfferTemplate(), sourceWalletOperation.getSeller(), null, null, BigDecimal.ONE, sourceWalletOperation.getOrderNumber(),
                ratingService.getEntityManager().getReference(InvoiceSubCategory.class, invoiceSubCategory.longValue()),
                ratingService.getEntityManager().getReference(AccountingCode.class, accountingCode.longValue()), WalletOperationStatusEnum.OPEN, sourceWalletOperation.getUserAccount(),
                sourceWalletOperation.getBillingAccount());
        // Links to subscription, service, charge and tax class are set after construction because
        // the constructor does not take them.
        slaWalletOperation.setSubscription(sourceWalletOperation.getSubscription());
        slaWalletOperation.setServiceInstance(sourceWalletOperation.getServiceInstance());
        slaWalletOperation.setChargeInstance(sourceWalletOperation.getChargeInstance());
        slaWalletOperation.setTaxClass(sourceWalletOperation.getTaxClass());
        // The tariff plan id custom field is copied only when the source has one, so no null value
        // is written.
        Object tariffPlanId = sourceWalletOperation.getCfValue(WalletOperationCFsEnum.TARIFF_PLAN_ID.name());
        if (tariffPlanId != null) {
            slaWalletOperation.setCfValue(WalletOperationCFsEnum.TARIFF_PLAN_ID.name(), tariffPlanId);
        }

        // Lets the rating service fill the remaining amounts from the unit amounts before the
        // operation is persisted as OPEN.
        ratingService.calculateAmounts(slaWalletOperation, slaWalletOperation.getUnitAmountWithoutTax(), slaWalletOperation.getUnitAmountWithTax());
        walletOperationService.create(slaWalletOperation);
    }

    /**
     * Null input yields an empty list and an empty list is returned as is; a blank service
     * migration code disables filtering, so rows with any migration_code pass.
     */
    public List<Map<String, Object>> filterSLAByMigrationCode(List<Map<String, Object>> slaConfigs, String migrationCodeForService) {
        if (slaConfigs == null || slaConfigs.isEmpty()) {
            return slaConfigs == null ? Collections.emptyList() : slaConfigs;
        }
        // With no service code there is nothing to match, so rows with and without migration_code
        // are all kept.
        if (StringUtils.isBlank(migrationCodeForService)) {
            return slaConfigs;
        }

        // Collects into a new list; the row maps themselves are not copied.
        return slaConfigs.stream().filter(slaConfig -> matchesMigrationCode(slaConfig, migrationCodeForService)).collect(Collectors.toList());
    }

    /**
     * Matches one row's migration_code against the service code: "*" matches everything, "ABC*"
     * matches codes starting with ABC ignoring case, and anything else must be equal ignoring
     * case.
     */
    private boolean matchesMigrationCode(Map<String, Object> slaConfig, String migrationCodeForService) {
        if (slaConfig == null) {
            return false;
        }
        if (StringUtils.isBlank(migrationCodeForService)) {
            return false;
        }

        // Non-string or missing values never match, so when the service has a code, rows without
        // one are excluded.
        Object migrationCodeValue = slaConfig.get("migration_code");
        if (!(migrationCodeValue instanceof String)) {
            return false;
        }

        String slaMigrationCode = ((String) migrationCodeValue).trim();
        if (StringUtils.isBlank(slaMigrationCode)) {
            return false;
        }
        // Trimmed before the wildcard checks, so " * " also counts as a full wildcard.
        if ("*".equals(slaMigrationCode)) {
            return true;
        }
        // Example: row code "MIG*" gives prefix "MIG" and matches service code "mig-01".
        if (slaMigrationCode.endsWith("*")) {
            String prefix = slaMigrationCode.substring(0, slaMigrationCode.length() - 1);
            if (prefix.isEmpty()) {
                return true;
            }
            return StringUtils.startsWithIgnoreCase(migrationCodeForService, prefix);
        }

        // Without a trailing "*" only an equal code (ignoring case) matches.
        return slaMigrationCode.equalsIgnoreCase(migrationCodeForService);
    }

    /**
     * Turns matching rows into non-overlapping slices of the requested period: keeps one row per
     * validity window, ranks rows by priority, splits overlaps with the shared date utility and
     * keeps slices that intersect the period, each as a fresh map with its slice bounds.
     */
    public List<Map<String, Object>> normalizeSLAConfig(List<Map<String, Object>> slaConfigs, DatePeriod period, Long serviceInstanceId, String serviceInstanceMigrationCode) {
        // Insertion-ordered so that the first row per window in query order is the one kept.
        Map<String, Map<String, Object>> slaRecordGroups = new LinkedHashMap<>();
        for (Map<String, Object> slaConfig : slaConfigs) {
            Date validFrom = (Date) slaConfig.get("valid_from");
            Date validTo = (Date) slaConfig.get("valid_to");
            // The key is the day-level text of both bounds, so rows differing only by time of day
            // on the same days collapse into one.
            String periodKey = DateUtils.formatDateWithPattern(validFrom, "yyyy-MM-dd") + "_" + DateUtils.formatDateWithPattern(validTo, "yyyy-MM-dd");
            if (!slaRecordGroups.containsKey(periodKey)) {
                slaRecordGroups.put(periodKey, slaConfig);
            }
        }

        // Writes a "priority" key into the kept row maps, which are the same map instances as the
        // input rows.
        assignSequentialPriorities(slaRecordGroups.values(), serviceInstanceId, serviceInstanceMigrationCode);

        org.cyberix.model.shared.DateUtils.DatePeriodSplit[] splits = new org.cyberix.model.shared.DateUtils.DatePeriodSplit[slaRecordGroups.size()];
        int index = 0;
        for (Map<String, Object> slaConfig : slaRecordGroups.values()) {
            splits[index++] = new org.cyberix.model.shared.DateUtils.DatePeriodSplit(new DatePeriod((Date) slaConfig.get("valid_from"), (Date) slaConfig.get("valid_to")),
                    String.valueOf(slaConfig.get("priority")), slaConfig);
        }

        // Overlaps are resolved by the shared utility using the priority string given to each
        // split; the returned splits carry the original row as their value.
        List<org.cyberix.model.shared.DateUtils.DatePeriodSplit> normalizedPeriods = org.cyberix.model.shared.DateUtils.normalizeOverlapingDatePeriods(splits);

        // A slice is kept when it starts before the period end and is open-ended or ends after the
        // period start, so slices only touching a bound are dropped.
        return normalizedPeriods.stream().filter(split -> split.getPeriod().getFrom().before(period.getTo()) && (split.getPeriod().getTo() == null || split.getPeriod().getTo().after(period.getFrom())))
                .map(split -> {
                    // Copies the row so that rewriting valid_from and valid_to to the slice bounds
                    // does not alter the row shared by other slices.
                    Map<String, Object> slaConfig = new HashMap<>((Map<String, Object>) split.getValue());
                    slaConfig.put("valid_from", split.getPeriod().getFrom());
                    slaConfig.put("valid_to", split.getPeriod().getTo());
                    return slaConfig;
                }).collect(Collectors.toList());
    }

    /**
     * Lower score means higher priority. Service match adds 0, a generic row (null service_id)
     * adds 1,000,000, another service adds 10,000,000; the migration score (at most 10,000) can
     * only order rows within the same service tier. Example: same service with "MIG*" against
     * "MIG01" scores 97.
     */
    public static int computePriorityScore(Long slaServiceId, Long instanceServiceId, String slaMigrationCode, String instanceMigrationCode) {
        // Tier weights sit far above the migration range so that service match always dominates.
        final int SERVICE_ID_GENERIC = 1_000_000;
        final int SERVICE_ID_MISMATCH = 10_000_000;

        int score;

        // Case 1: same service
        if (Objects.equals(slaServiceId, instanceServiceId)) {
            score = 0;
        }
        // Case 2: generic (service_id=null)
        else if (slaServiceId == null) {
            score = SERVICE_ID_GENERIC;
        }
        // Case 3: mismatch
        else {
            score = SERVICE_ID_MISMATCH;
        }

        // Add migration_code penalty
        score += computeMigrationScore(slaMigrationCode, instanceMigrationCode);

        return score;
    }

    /**
     * Scores migration code fit after trimming blanks to null: equal codes, including both absent,
     * score 0. A prefix hit scores 100 minus the prefix length, floored at 0, so longer prefixes
     * win. A specific code that misses scores 10,000, "*" scores 1,000, and a row without a code
     * against a coded service scores 2,000.
     */
    private static int computeMigrationScore(String slaMigrationCode, String instanceMigrationCode) {
        String slaCode = StringUtils.trimToNull(slaMigrationCode);
        String instanceCode = StringUtils.trimToNull(instanceMigrationCode);
        boolean slaHasCode = slaCode != null;
        boolean instanceHasCode = instanceCode != null;

        // Handles both-null as an exact match, so a row without a code ranks best for a service
        // without one.
        if (Objects.equals(slaCode, instanceCode)) {
            return 0;
        }

        // A code without a trailing "*" is also treated as a prefix here: "ABC" against "ABCD"
        // scores 97. The prefix test is case-sensitive, unlike matchesMigrationCode.
        if (slaHasCode && !"*".equals(slaCode)) {
            String prefix = slaCode.endsWith("*") ? slaCode.substring(0, slaCode.length() - 1) : slaCode;

            // Example: prefix "MIG" (length 3) matching "MIG01" gives 100 − 3 = 97.
            if (instanceHasCode && instanceCode.startsWith(prefix)) {
                return Math.max(0, 100 - prefix.length());
            }
            // SLA has migration_code but doesn't match instance
            return 10_000;
        }

        // Reached only for "*" or a missing row code, as every other coded row returned above.
        if ("*".equals(slaCode)) {
            return 1_000;
        }

        // Row without a code while the service has one.
        return 2_000;
    }

    /**
     * Scores each row, sorts ascending and writes priorities 1, 2, 3… into the row maps in place.
     * The sort on the ordered stream is stable, so equal scores keep their incoming order.
     */
    public void assignSequentialPriorities(Collection<Map<String, Object>> slaConfigs, Long serviceInstanceId, String serviceInstanceMigrationCode) {
        class ScoredSla {
            final Map<String, Object> sla;
            final int score;

            ScoredSla(Map<String, Object> sla, int score) {
                this.sla = sla;
                this.score = score;
            }
        }

        // service_id may arrive as any Number type from the table and is widened to long before
        // comparison.
        List<ScoredSla> scoredSlas = slaConfigs.stream().map(sla -> {
            return new ScoredSla(sla, computePriorityScore(sla.get("service_id") != null ? ((Number) sla.get("service_id")).longValue() : null, serviceInstanceId, (String) sla.get("migration_code"), serviceInstanceMigrationCode));
        }).sorted(Comparator.comparingInt(s -> s.score)).collect(Collectors.toList());

        // Priorities are dense and start at 1, regardless of the score gaps.
        int priority = 1;
        for (ScoredSla scored : scoredSlas) {
            scored.sla.put("priority", priority++);
        }
    }

    /**
     * Rating window from the earliest start to the latest end of the batch, cut at the SLA
     * liability date when the first operation's charge is TERMINATED and not in reimbursement
     * mode. Expects a non-empty list whose operations have start and end dates.
     */
    private SLARatingContextDto buildRatingContext(List<WalletOperation> walletOperations) {
        Date ratingStartDate = null;
        Date ratingEndDate = null;
        // Example: operations 1 Mar–1 Apr and 1 Apr–1 May give a window from 1 Mar to 1 May.
        for (WalletOperation walletOperation : walletOperations) {
            if (ratingStartDate == null || ratingStartDate.after(walletOperation.getStartDate())) {
                ratingStartDate = walletOperation.getStartDate();
            }
            if (ratingEndDate == null || ratingEndDate.before(walletOperation.getEndDate())) {
                ratingEndDate = walletOperation.getEndDate();
            }
        }
        // Only the first operation decides the charge mode, status and liability date for the
        // whole batch.
        WalletOperation firstWalletOperation = walletOperations.get(0);
        Date maxSLALiabilityDate = resolveSLALiabilityDate(firstWalletOperation);
        ChargeApplicationModeEnum chargeMode = firstWalletOperation.getChargeMode();
        // Reimbursement batches keep their full window, as they cover periods already charged.
        if ((chargeMode == null || !chargeMode.isReimbursement()) && firstWalletOperation.getChargeInstance().getStatus() == InstanceStatusEnum.TERMINATED) {
            // Liability ending on or before the window start leaves nothing to charge, so the
            // context is flagged to skip rating.
            if (maxSLALiabilityDate.compareTo(ratingStartDate) <= 0) {
                return new SLARatingContextDto(true);
            }
            // Example: liability on 15 Apr with the window 1 Mar–1 May shortens the window to 1
            // Mar–15 Apr.
            if (maxSLALiabilityDate.before(ratingEndDate)) {
                ratingEndDate = maxSLALiabilityDate;
            }
        }
        return new SLARatingContextDto(firstWalletOperation, ratingStartDate, ratingEndDate);
    }

    /**
     * Reads the service's parameters over the rating window and lets the service parameter service
     * split them into SLA parameter DTOs, each with its own period.
     */
    private List<SLAParametersDto> extractSLAParameters(ServiceInstance serviceInstance, SLARatingContextDto ratingContext) {
        // Reimbursement mode is passed as the ignoreLastCFPeriod flag of the parameter lookup.
        boolean ignoreLastCFPeriod = ratingContext.getFirstWalletOperation().getChargeMode() != null && ratingContext.getFirstWalletOperation().getChargeMode().isReimbursement();
        List<CustomFieldValue> serviceParameters = serviceParameterService.getServiceParameters(serviceInstance, ratingContext.getRatingStartDate(), ratingContext.getRatingEndDate(), ignoreLastCFPeriod, false,
                serviceInstance.getCode());
        // The split uses the same window as the lookup.
        return serviceParameterService.splitSlaServiceParameters(ratingContext.getRatingStartDate(), ratingContext.getRatingEndDate(), serviceParameters);
    }

    /**
     * Example: in arrears with period 1–31 Jan and charge termination on 20 Jan, the date becomes
     * 20 Jan; without a termination date it stays 31 Jan.
     */
    private Date resolveSLAOperationDate(WalletOperation sourceWalletOperation, SLAParametersDto slaParameter, boolean applyInAdvance) {
        Date operationDate = applyInAdvance ? slaParameter.getPeriod().getFrom() : slaParameter.getPeriod().getTo();
        Date terminationDate = sourceWalletOperation.getChargeInstance().getTerminationDate();
        if (terminationDate != null && operationDate != null && operationDate.after(terminationDate)) {
            operationDate = terminationDate;
        }
        return operationDate;
    }

    /**
     * Builds the working list for SLA rating: plain clones of the batch in every case except when
     * the SLA liability date falls strictly before the rental liability date and both can be
     * placed in calendar billing periods. In that case the list holds reconstructed reimbursements
     * instead.
     */
    private List<WalletOperation> buildSLAWalletOperations(List<WalletOperation> ratedWalletOperations) {
        List<WalletOperation> slaWalletOperations = new ArrayList<>();
        if (ratedWalletOperations == null || ratedWalletOperations.isEmpty()) {
            return slaWalletOperations;
        }

        // Liability dates are read from the first non-null operation's service instance.
        WalletOperation firstWalletOperation = findFirstWalletOperation(ratedWalletOperations);
        if (firstWalletOperation == null) {
            return slaWalletOperations;
        }

        // Missing liability dates fall back to unchanged clones.
        LiabilityTerminationDates terminationDates = resolveTerminationDates(firstWalletOperation);
        if (terminationDates == null) {
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }
        Date slaLiabilityDate = terminationDates.getEffectiveSlaLiabilityDate();
        Date rentalLiabilityDate = terminationDates.getEffectiveRentalLiabilityDate();
        // Both liability dates are needed to measure the gap between them.
        if (slaLiabilityDate == null || rentalLiabilityDate == null) {
            //nothing to reimburse
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }
        // Compared at day level, so dates differing only by time count as equal.
        if (DateUtils.isSameDay(slaLiabilityDate, rentalLiabilityDate)) {
            //SLA ends same day as rental. No RC liability.
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }
        // Reconstruction only applies when SLA liability ends strictly before rental liability.
        if (slaLiabilityDate.after(rentalLiabilityDate)) {
            //SLA liability ends after rental liability
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }
        // A rated operation must start on the rental liability day (by day, with a start before
        // its end), otherwise the batch is cloned unchanged.
        WalletOperation rentalWalletOperation = findRatedWalletOperationStartingAtDate(ratedWalletOperations, rentalLiabilityDate);
        if (rentalWalletOperation == null) {
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }

        // Calendar billing periods around both liability dates come from the first operation's
        // recurring charge calendar; a non-recurring charge or no calendar yields null and the
        // fallback.
        DatePeriod slaBillingPeriod = findBillingPeriodContainingDate(ratedWalletOperations, slaLiabilityDate);
        if (isInvalidBillingPeriod(slaBillingPeriod)) {
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }
        DatePeriod rentalBillingPeriod = findBillingPeriodContainingDate(ratedWalletOperations, rentalLiabilityDate);
        if (isInvalidBillingPeriod(rentalBillingPeriod)) {
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
            return slaWalletOperations;
        }
        // Bundles the batch, the rental operation, both billing periods and both dates for the
        // reconstruction helpers.
        SLAWalletReconstructionContextDto reconstructionContext = new SLAWalletReconstructionContextDto(ratedWalletOperations, rentalWalletOperation, slaBillingPeriod, rentalBillingPeriod, slaLiabilityDate,
                rentalLiabilityDate);
        slaWalletOperations.addAll(reconstructSLAWalletOperations(reconstructionContext));
        // An empty reconstruction never leaves the working list empty: the batch is cloned
        // instead.
        if (slaWalletOperations.isEmpty()) {
            addUnratedClones(ratedWalletOperations, slaWalletOperations);
        }
        return slaWalletOperations;
    }

    /**
     * Skips null entries; returns null when the list is null or holds only nulls.
     */
    private WalletOperation findFirstWalletOperation(List<WalletOperation> walletOperations) {
        if (walletOperations == null) {
            return null;
        }
        return walletOperations.stream().filter(Objects::nonNull).findFirst().orElse(null);
    }

    /**
     * Null when the operation or its service instance is missing, which callers treat as no
     * liability data.
     */
    private LiabilityTerminationDates resolveTerminationDates(WalletOperation walletOperation) {
        if (walletOperation == null || walletOperation.getServiceInstance() == null) {
            return null;
        }
        return serviceParameterService.resolveTerminationDates(walletOperation.getServiceInstance());
    }

    /**
     * A period is usable only with both bounds set.
     */
    private boolean isInvalidBillingPeriod(DatePeriod billingPeriod) {
        return billingPeriod == null || billingPeriod.getFrom() == null || billingPeriod.getTo() == null;
    }

    /**
     * Chooses between the current batch and the charge's earlier operations: if a batch operation
     * covers the SLA liability date the batch is used; otherwise historical operations are used,
     * provided a batch operation starts on the rental liability date.
     */
    private List<WalletOperation> reconstructSLAWalletOperations(SLAWalletReconstructionContextDto reconstructionContext) {
        List<WalletOperation> result = new ArrayList<>();
        if (isInvalidSLAReconstructionContext(reconstructionContext)) {
            return result;
        }
        // Repeats the caller's date checks so the method gives clones when used on its own.
        if (isSLAReconstructionNotRequired(reconstructionContext.getSlaLiabilityDate(), reconstructionContext.getRentalLiabilityDate())) {
            addUnratedClones(reconstructionContext.getRatedWalletOperations(), result);
            return result;
        }

        // The first operation, in list order, whose period contains the SLA liability date.
        WalletOperation currentSlaWalletOperation = findRatedWalletOperationContainingDate(reconstructionContext.getRatedWalletOperations(), reconstructionContext.getSlaLiabilityDate());
        if (currentSlaWalletOperation != null) {
            return reconstructFromCurrentRatedOperations(reconstructionContext);
        }

        // Required by the historical path, which rebuilds the rental-side operation from it.
        WalletOperation rentalWalletOperation = findRatedWalletOperationStartingAtDate(reconstructionContext.getRatedWalletOperations(), reconstructionContext.getRentalLiabilityDate());
        if (rentalWalletOperation == null) {
            return result;
        }

        return reconstructFromHistoricalRatedOperations(reconstructionContext);
    }

    /**
     * True when any input needed by the reconstruction is missing: the context, a non-empty batch,
     * the rental operation, either billing period or either liability date.
     */
    private boolean isInvalidSLAReconstructionContext(SLAWalletReconstructionContextDto reconstructionContext) {
        if (reconstructionContext == null) {
            return true;
        }
        List<WalletOperation> ratedWalletOperations = reconstructionContext.getRatedWalletOperations();
        if (ratedWalletOperations == null || ratedWalletOperations.isEmpty()) {
            return true;
        }
        if (reconstructionContext.getRentalWalletOperation() == null) {
            return true;
        }
        if (isInvalidBillingPeriod(reconstructionContext.getSlaBillingPeriod()) || isInvalidBillingPeriod(reconstructionContext.getRentalBillingPeriod())) {
            return true;
        }
        return reconstructionContext.getSlaLiabilityDate() == null || reconstructionContext.getRentalLiabilityDate() == null;
    }

    /**
     * True when SLA liability ends on the same day as rental liability or later; only earlier SLA
     * liability needs reimbursements.
     */
    private boolean isSLAReconstructionNotRequired(Date slaLiabilityDate, Date rentalLiabilityDate) {
        return DateUtils.isSameDay(slaLiabilityDate, rentalLiabilityDate) || slaLiabilityDate.after(rentalLiabilityDate);
    }

    /**
     * For each valid batch operation, reimburses its part between the SLA liability date and the
     * rental liability date. Example: an operation 1 Jan–1 Feb with SLA liability on 10 Jan and
     * rental liability on 20 Jan yields a negative operation for 10–20 Jan.
     */
    private List<WalletOperation> reconstructFromCurrentRatedOperations(SLAWalletReconstructionContextDto reconstructionContext) {
        List<WalletOperation> result = new ArrayList<>();
        if (isInvalidSLAReconstructionContext(reconstructionContext)) {
            return result;
        }
        List<WalletOperation> ratedWalletOperations = reconstructionContext.getRatedWalletOperations();
        Date slaLiabilityDate = reconstructionContext.getSlaLiabilityDate();
        Date rentalLiabilityDate = reconstructionContext.getRentalLiabilityDate();

        for (WalletOperation ratedWalletOperation : ratedWalletOperations) {
            if (isInvalidRatedWalletOperation(ratedWalletOperation)) {
                continue;
            }
            Date ratedStart = ratedWalletOperation.getStartDate();
            Date ratedEnd = ratedWalletOperation.getEndDate();
            // Operations ending on or before the SLA liability date lie fully in the SLA-liable
            // period and give nothing.
            if (!ratedEnd.after(slaLiabilityDate)) {
                continue;
            }
            // Clips the operation to the window from SLA liability to rental liability; operations
            // starting on or after rental liability leave an empty window and are skipped.
            Date effectiveStart = DateUtils.maxDate(ratedStart, slaLiabilityDate);
            Date effectiveEnd = DateUtils.minDate(ratedEnd, rentalLiabilityDate);
            if (effectiveStart == null || effectiveEnd == null || !effectiveStart.before(effectiveEnd)) {
                continue;
            }
            // A window matching the whole operation by day reimburses the full amount without
            // proration.
            if (DateUtils.isSameDay(effectiveStart, ratedStart) && DateUtils.isSameDay(effectiveEnd, ratedEnd)) {
                WalletOperation reimbursement = createCompleteReimbursementClone(ratedWalletOperation);
                if (reimbursement != null) {
                    result.add(reimbursement);
                }
                continue;
            }
            // Partial windows are prorated, by tariff or by days; a null result is dropped.
            WalletOperation reimbursement = createSLAWalletOperation(ratedWalletOperation, effectiveStart, effectiveEnd);
            if (reimbursement != null) {
                result.add(reimbursement);
            }
        }
        return result;
    }

    /**
     * Rebuilds reimbursements from operations of the same charge that are outside the batch, for
     * when no batch operation covers the SLA liability date. It reimburses those covering the SLA
     * liability date onward and adds a rebuilt rental-period operation when the two billing
     * periods differ.
     */
    private List<WalletOperation> reconstructFromHistoricalRatedOperations(SLAWalletReconstructionContextDto context) {
        List<WalletOperation> result = new ArrayList<>();
        if (isInvalidSLAReconstructionContext(context)) {
            return result;
        }

        List<WalletOperation> ratedWalletOperations = context.getRatedWalletOperations();
        WalletOperation rentalWalletOperation = context.getRentalWalletOperation();
        DatePeriod slaBillingPeriod = context.getSlaBillingPeriod();
        DatePeriod rentalBillingPeriod = context.getRentalBillingPeriod();
        Date slaLiabilityDate = context.getSlaLiabilityDate();
        Date rentalLiabilityDate = context.getRentalLiabilityDate();

        // Historical operations of the same charge and code outside the batch, sorted by start,
        // with pairs that cancel each other removed.
        List<WalletOperation> historicalWalletOperations = findRatedWalletOperationsForSLAPeriod(rentalWalletOperation, ratedWalletOperations, slaBillingPeriod);

        // The reference for the rental billing period is an operation that matches it exactly by
        // day, taken from history first and the batch second.
        WalletOperation historicalPeriodReferenceOperation = findRatedWalletOperationForPeriod(historicalWalletOperations, rentalBillingPeriod);
        WalletOperation rentalPeriodReferenceOperation = historicalPeriodReferenceOperation != null ? historicalPeriodReferenceOperation
                : findRatedWalletOperationForPeriod(ratedWalletOperations, rentalBillingPeriod);
        // Both bounds are compared at day level.
        boolean sameBillingPeriod = DateUtils.isSameDay(slaBillingPeriod.getFrom(), rentalBillingPeriod.getFrom()) && DateUtils.isSameDay(slaBillingPeriod.getTo(), rentalBillingPeriod.getTo());
        // When the periods differ, the reference operation is removed by identity so the rental
        // period is rebuilt once, by addReconstructedRentalWalletOperation, and not reimbursed
        // again.
        List<WalletOperation> priorHistoricalWalletOperations = sameBillingPeriod ? historicalWalletOperations
                : historicalWalletOperations.stream().filter(walletOperation -> walletOperation != rentalPeriodReferenceOperation).collect(Collectors.toList());
        // Within one billing period reimbursements run to its end; across periods they stop at
        // rental liability.
        Date historicalReimbursementEnd = sameBillingPeriod ? rentalBillingPeriod.getTo() : rentalLiabilityDate;
        // Without a historical operation covering the SLA liability date, only the rental-side
        // operation is rebuilt.
        WalletOperation historicalSlaWalletOperation = findRatedWalletOperationContainingDate(priorHistoricalWalletOperations, slaLiabilityDate);
        if (historicalSlaWalletOperation == null) {
            addReconstructedRentalWalletOperation(rentalWalletOperation, rentalPeriodReferenceOperation, rentalBillingPeriod, rentalLiabilityDate, result);
            return result;
        }
        // The end date passed here is the one chosen above, not always the rental liability date.
        result.addAll(buildHistoricalSLAReimbursements(priorHistoricalWalletOperations, slaLiabilityDate, historicalReimbursementEnd));
        // In a shared billing period the reimbursements above already reach the period end, so no
        // rental operation is added.
        if (sameBillingPeriod) {
            return result;
        }
        addReconstructedRentalWalletOperation(rentalWalletOperation, rentalPeriodReferenceOperation, rentalBillingPeriod, rentalLiabilityDate, result);
        return result;
    }

    /**
     * Adds exactly one rental-side operation to the result when the inputs are usable: a plain
     * clone when the rental billing period starts on the liability date or no usable reference
     * exists, otherwise a reimbursement of the reference over the billing start to the rental
     * operation's end.
     */
    private void addReconstructedRentalWalletOperation(WalletOperation rentalWalletOperation, WalletOperation rentalPeriodReferenceOperation, DatePeriod rentalBillingPeriod,
            Date rentalLiabilityDate, List<WalletOperation> result) {
        if (isInvalidRatedWalletOperation(rentalWalletOperation) || rentalBillingPeriod == null || rentalBillingPeriod.getFrom() == null || rentalBillingPeriod.getTo() == null || rentalLiabilityDate == null
                || result == null) {
            return;
        }
        // Rental liability on the billing period start means the rental operation already covers a
        // full period.
        if (DateUtils.isSameDay(rentalBillingPeriod.getFrom(), rentalLiabilityDate)) {
            addRentalWalletOperationClone(rentalWalletOperation, result);
            return;
        }
        if (isInvalidRatedWalletOperation(rentalPeriodReferenceOperation)) {
            addRentalWalletOperationClone(rentalWalletOperation, result);
            return;
        }
        // The window is clipped to the reference operation's own period inside
        // createSLAWalletOperation; a null result falls back to the clone.
        WalletOperation reconstructedRentalOperation = createSLAWalletOperation(rentalPeriodReferenceOperation, rentalBillingPeriod.getFrom(), rentalWalletOperation.getEndDate());
        if (reconstructedRentalOperation != null) {
            result.add(reconstructedRentalOperation);
        } else {
            addRentalWalletOperationClone(rentalWalletOperation, result);
        }
    }

    /**
     * First valid operation whose start and end fall on the same days as the period bounds; null
     * if none or if inputs are missing.
     */
    private WalletOperation findRatedWalletOperationForPeriod(List<WalletOperation> walletOperations, DatePeriod billingPeriod) {
        if (walletOperations == null || walletOperations.isEmpty() || billingPeriod == null || billingPeriod.getFrom() == null || billingPeriod.getTo() == null) {
            return null;
        }
        for (WalletOperation walletOperation : walletOperations) {
            if (isInvalidRatedWalletOperation(walletOperation)) {
                continue;
            }
            boolean sameStartDate = DateUtils.isSameDay(walletOperation.getStartDate(), billingPeriod.getFrom());
            boolean sameEndDate = DateUtils.isSameDay(walletOperation.getEndDate(), billingPeriod.getTo());
            if (sameStartDate && sameEndDate) {
                return walletOperation;
            }
        }
        return null;
    }

    /**
     * Same clipping as reconstructFromCurrentRatedOperations, but every window goes through
     * createSLAWalletOperation, which gives the full amount when the window covers the whole
     * operation and prorates otherwise.
     */
    private List<WalletOperation> buildHistoricalSLAReimbursements(List<WalletOperation> historicalWalletOperations, Date slaLiabilityDate, Date rentalLiabilityDate) {
        List<WalletOperation> result = new ArrayList<>();
        if (historicalWalletOperations == null || historicalWalletOperations.isEmpty()) {
            return result;
        }
        for (WalletOperation historicalWalletOperation : historicalWalletOperations) {
            if (isInvalidRatedWalletOperation(historicalWalletOperation)) {
                continue;
            }
            Date ratedStart = historicalWalletOperation.getStartDate();
            Date ratedEnd = historicalWalletOperation.getEndDate();
            // Operations ending on or before SLA liability give nothing.
            if (!ratedEnd.after(slaLiabilityDate)) {
                continue;
            }
            Date effectiveStart = DateUtils.maxDate(ratedStart, slaLiabilityDate);
            Date effectiveEnd = DateUtils.minDate(ratedEnd, rentalLiabilityDate);
            if (effectiveStart == null || effectiveEnd == null || !effectiveStart.before(effectiveEnd)) {
                continue;
            }
            WalletOperation slaOperation = createSLAWalletOperation(historicalWalletOperation, effectiveStart, effectiveEnd);
            if (slaOperation != null) {
                result.add(slaOperation);
            }
        }
        return result;
    }

    /**
     * An operation is usable for reimbursement only with both dates, an amount, and a start
     * strictly before its end.
     */
    private boolean isInvalidRatedWalletOperation(WalletOperation walletOperation) {
        if (walletOperation == null) {
            return true;
        }
        if (walletOperation.getStartDate() == null || walletOperation.getEndDate() == null) {
            return true;
        }
        if (walletOperation.getAmountWithoutTax() == null) {
            return true;
        }
        // A zero-length or reversed period counts as invalid.
        return !walletOperation.getStartDate().before(walletOperation.getEndDate());
    }

    /**
     * Clones the operation with its amount made negative whatever its sign: 50.00 and -50.00 both
     * become -50.00. Raw amount and charge mode are set to match.
     */
    private WalletOperation createCompleteReimbursementClone(WalletOperation ratedWalletOperation) {
        if (isInvalidRatedWalletOperation(ratedWalletOperation)) {
            return null;
        }
        WalletOperation slaOperation = cloneWalletOperationForSLA(ratedWalletOperation);
        BigDecimal reimbursementAmount = ratedWalletOperation.getAmountWithoutTax().abs().negate();
        slaOperation.setAmountWithoutTax(reimbursementAmount);
        slaOperation.setRawAmountWithoutTax(reimbursementAmount);
        slaOperation.setChargeMode(ChargeApplicationModeEnum.REIMBURSMENT);
        return slaOperation;
    }

    /**
     * Adds an unchanged clone; null inputs do nothing.
     */
    private void addRentalWalletOperationClone(WalletOperation rentalWalletOperation, List<WalletOperation> result) {
        if (rentalWalletOperation == null || result == null) {
            return;
        }
        WalletOperation clone = cloneWalletOperationForSLA(rentalWalletOperation);
        result.add(clone);
    }

    /**
     * Returns the charge instance's earlier operations that share the given operation's charge and
     * code, with valid dates and amounts, excluding batch operations, sorted by start and with
     * cancelling pairs removed. The period is only checked for presence.
     */
    private List<WalletOperation> findRatedWalletOperationsForSLAPeriod(WalletOperation currentWalletOperation, List<WalletOperation> currentWalletOperations,
            DatePeriod reconstructionPeriod) {
        if (!isValidHistoricalLookupContext(currentWalletOperation, reconstructionPeriod)) {
            return new ArrayList<>();
        }
        ChargeInstance chargeInstance = currentWalletOperation.getChargeInstance();
        if (chargeInstance == null || chargeInstance.getWalletOperations() == null || chargeInstance.getWalletOperations().isEmpty()) {
            return new ArrayList<>();
        }

        // Identity set, so exclusion matches the exact batch instances whatever
        // WalletOperation.equals does.
        Set<WalletOperation> currentOperations = buildIdentityOperationSet(currentWalletOperations);
        List<WalletOperation> matchingOperations = findMatchingHistoricalWalletOperations(currentWalletOperation, chargeInstance, currentOperations);

        // Removes pairs with the same period and opposite amounts, so an operation and its
        // reversal do not both appear as history.
        return removeCancellingWalletOperations(matchingOperations);
    }

    /**
     * The period argument is required but not used to narrow the lookup.
     */
    private boolean isValidHistoricalLookupContext(WalletOperation currentWalletOperation, DatePeriod reconstructionPeriod) {
        if (isInvalidRatedWalletOperation(currentWalletOperation)) {
            return false;
        }
        return reconstructionPeriod != null && reconstructionPeriod.getFrom() != null && reconstructionPeriod.getTo() != null;
    }

    /**
     * Nulls in the batch are skipped.
     */
    private Set<WalletOperation> buildIdentityOperationSet(List<WalletOperation> currentWalletOperations) {
        Set<WalletOperation> currentOperations = Collections.newSetFromMap(new IdentityHashMap<>());
        if (currentWalletOperations == null) {
            return currentOperations;
        }
        for (WalletOperation walletOperation : currentWalletOperations) {
            if (walletOperation != null) {
                currentOperations.add(walletOperation);
            }
        }
        return currentOperations;
    }

    /**
     * Keeps operations whose charge instance is the very same object (reference comparison), not
     * in the batch, with the same code, valid period and non-null amount; sorted by start date
     * ascending.
     */
    private List<WalletOperation> findMatchingHistoricalWalletOperations(WalletOperation currentWalletOperation, ChargeInstance chargeInstance, Set<WalletOperation> currentOperations) {
        String currentCode = currentWalletOperation.getCode();
        List<WalletOperation> chargeWalletOperations = chargeInstance.getWalletOperations();
        return chargeWalletOperations.stream().filter(Objects::nonNull).filter(walletOperation -> !currentOperations.contains(walletOperation))
                .filter(walletOperation -> walletOperation.getChargeInstance() == chargeInstance).filter(walletOperation -> hasSameOperationCode(walletOperation, currentCode))
                .filter(this::hasValidRatedPeriod).filter(this::hasRatedAmount).sorted(Comparator.comparing(WalletOperation::getStartDate)).collect(Collectors.toList());
    }

    /**
     * Null code matches only null; otherwise comparison ignores case.
     */
    private boolean hasSameOperationCode(WalletOperation walletOperation, String currentCode) {
        String walletOperationCode = walletOperation.getCode();
        return currentCode == null ? walletOperationCode == null : currentCode.equalsIgnoreCase(walletOperationCode);
    }

    private boolean hasValidRatedPeriod(WalletOperation walletOperation) {
        Date startDate = walletOperation.getStartDate();
        Date endDate = walletOperation.getEndDate();
        return startDate != null && endDate != null && startDate.before(endDate);
    }

    private boolean hasRatedAmount(WalletOperation walletOperation) {
        return walletOperation.getAmountWithoutTax() != null;
    }

    /**
     * Walks the list in order and drops the first forward pair with the same days and amounts
     * summing to zero; each operation cancels at most one partner. Example: +30, -30, +30 over one
     * period leaves only the last +30. Operations missing dates or amount are dropped from the
     * result.
     */
    private List<WalletOperation> removeCancellingWalletOperations(List<WalletOperation> walletOperations) {
        List<WalletOperation> result = new ArrayList<>();
        if (walletOperations == null || walletOperations.isEmpty()) {
            return result;
        }

        // Indexes already consumed by an earlier pair, so a later operation cannot pair with them
        // again.
        Set<Integer> cancelledIndexes = new HashSet<>();
        for (int i = 0; i < walletOperations.size(); i++) {
            WalletOperation first = walletOperations.get(i);
            if (isInvalidWalletOperationForCancellation(first) || cancelledIndexes.contains(i)) {
                continue;
            }
            boolean cancelled = false;
            for (int j = i + 1; j < walletOperations.size(); j++) {
                WalletOperation second = walletOperations.get(j);
                if (isInvalidWalletOperationForCancellation(second) || cancelledIndexes.contains(j)) {
                    continue;
                }
                // Amounts compared by value, so 30.00 and -30.0 cancel.
                if (hasSameWalletOperationPeriod(first, second) && hasOppositeAmount(first, second)) {
                    cancelledIndexes.add(i);
                    cancelledIndexes.add(j);
                    cancelled = true;
                    break;
                }
            }
            // Keeps operations with no partner.
            if (!cancelled) {
                result.add(first);
            }
        }
        return result;
    }

    private boolean isInvalidWalletOperationForCancellation(WalletOperation walletOperation) {
        return walletOperation == null || walletOperation.getStartDate() == null || walletOperation.getEndDate() == null || walletOperation.getAmountWithoutTax() == null;
    }

    private boolean hasSameWalletOperationPeriod(WalletOperation first, WalletOperation second) {
        return DateUtils.isSameDay(first.getStartDate(), second.getStartDate()) && DateUtils.isSameDay(first.getEndDate(), second.getEndDate());
    }

    private boolean hasOppositeAmount(WalletOperation first, WalletOperation second) {
        BigDecimal firstAmount = first.getAmountWithoutTax();
        BigDecimal secondAmount = second.getAmountWithoutTax();
        return firstAmount.add(secondAmount).compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * First operation whose start falls on the given day and whose period is not empty.
     */
    private WalletOperation findRatedWalletOperationStartingAtDate(List<WalletOperation> ratedWalletOperations, Date rentalLiabilityDate) {
        if (ratedWalletOperations == null || ratedWalletOperations.isEmpty() || rentalLiabilityDate == null) {
            return null;
        }

        for (WalletOperation walletOperation : ratedWalletOperations) {
            if (walletOperation == null || walletOperation.getStartDate() == null || walletOperation.getEndDate() == null) {
                continue;
            }
            if (DateUtils.isSameDay(walletOperation.getStartDate(), rentalLiabilityDate) && walletOperation.getStartDate().before(walletOperation.getEndDate())) {
                return walletOperation;
            }
        }
        return null;
    }

    /**
     * First operation, in list order, whose period contains the date under
     * DateUtils.isDateWithinPeriod.
     */
    private WalletOperation findRatedWalletOperationContainingDate(List<WalletOperation> ratedWalletOperations, Date referenceDate) {
        if (ratedWalletOperations == null || ratedWalletOperations.isEmpty() || referenceDate == null) {
            return null;
        }

        for (WalletOperation walletOperation : ratedWalletOperations) {
            if (walletOperation == null || walletOperation.getStartDate() == null || walletOperation.getEndDate() == null) {
                continue;
            }
            if (DateUtils.isDateWithinPeriod(referenceDate, walletOperation.getStartDate(), walletOperation.getEndDate())) {
                return walletOperation;
            }
        }
        return null;
    }

    /**
     * Builds a negative reimbursement clone for the part of the operation inside the given window;
     * null when inputs are missing or the clipped window is empty.
     */
    private WalletOperation createSLAWalletOperation(WalletOperation ratedWalletOperation, Date slaStartDate, Date slaEndDate) {
        if (ratedWalletOperation == null || ratedWalletOperation.getStartDate() == null || ratedWalletOperation.getEndDate() == null || ratedWalletOperation.getAmountWithoutTax() == null
                || slaStartDate == null || slaEndDate == null) {
            return null;
        }

        Date ratedStart = ratedWalletOperation.getStartDate();
        Date ratedEnd = ratedWalletOperation.getEndDate();
        // Clips the requested window to the operation's own period.
        Date effectiveStart = DateUtils.maxDate(ratedStart, slaStartDate);
        Date effectiveEnd = DateUtils.minDate(ratedEnd, slaEndDate);
        if (effectiveStart == null || effectiveEnd == null || !effectiveStart.before(effectiveEnd)) {
            return null;
        }

        return buildSlaWalletOperationClone(ratedWalletOperation, ratedStart, ratedEnd, effectiveStart, effectiveEnd);
    }

    /**
     * Clones the operation with the clipped dates and an amount of minus the absolute reimbursable
     * value, full for a complete period and prorated otherwise. Returns null when the partial
     * amount cannot be resolved.
     */
    private WalletOperation buildSlaWalletOperationClone(WalletOperation ratedWalletOperation, Date ratedStart, Date ratedEnd, Date effectiveStart, Date effectiveEnd) {
        WalletOperation slaWalletOperation = cloneWalletOperationForSLA(ratedWalletOperation);
        slaWalletOperation.setStartDate(effectiveStart);
        slaWalletOperation.setEndDate(effectiveEnd);
        // Day-level comparison, so a window equal by day takes the exact amount.
        boolean completeRatedPeriod = DateUtils.isSameDay(ratedStart, effectiveStart) && DateUtils.isSameDay(ratedEnd, effectiveEnd);
        BigDecimal amountToReimburse;
        if (completeRatedPeriod) {
            amountToReimburse = ratedWalletOperation.getAmountWithoutTax();
        } else {
            amountToReimburse = resolvePartialReimbursementAmount(ratedWalletOperation, ratedStart, ratedEnd, effectiveStart, effectiveEnd);
            if (amountToReimburse == null) {
                return null;
            }
        }
        // Always negative, whatever the sign of the source amount.
        BigDecimal reimbursementAmount = amountToReimburse.abs().negate();
        slaWalletOperation.setAmountWithoutTax(reimbursementAmount);
        slaWalletOperation.setRawAmountWithoutTax(reimbursementAmount);
        slaWalletOperation.setChargeMode(ChargeApplicationModeEnum.REIMBURSMENT);
        return slaWalletOperation;
    }

    /**
     * With a numeric TARIFF_TO_APPLY custom field, prorates that tariff over the calendar billing
     * period around the operation date; without it, prorates the operation's own amount by days.
     * Returns null when the tariff path lacks a recurring charge, calendar, operation date or
     * valid billing period.
     */
    private BigDecimal resolvePartialReimbursementAmount(WalletOperation ratedWalletOperation, Date ratedStart, Date ratedEnd, Date effectiveStart, Date effectiveEnd) {
        Object tariffValue = ratedWalletOperation.getCfValue(WalletOperationCFsEnum.TARIFF_TO_APPLY.name());
        BigDecimal tariffToApply = null;
        // Non-BigDecimal numbers go through double, which can add binary rounding.
        if (tariffValue instanceof Number) {
            tariffToApply = tariffValue instanceof BigDecimal ? (BigDecimal) tariffValue : BigDecimal.valueOf(((Number) tariffValue).doubleValue());
        }
        if (tariffToApply == null) {
            return prorateWalletOperationAmount(ratedWalletOperation, ratedStart, ratedEnd, effectiveStart, effectiveEnd);
        }
        // The tariff path needs a recurring charge for its calendar; other charges yield null and
        // drop the reimbursement.
        if (!(ratedWalletOperation.getChargeInstance() instanceof RecurringChargeInstance)) {
            return null;
        }
        RecurringChargeInstance recurringChargeInstance = (RecurringChargeInstance) ratedWalletOperation.getChargeInstance();
        Calendar calendar = recurringChargeInstance.getCalendar();
        if (calendar == null || ratedWalletOperation.getOperationDate() == null) {
            return null;
        }
        // The calendar is initialized against the charge's subscription date before any date
        // lookups.
        calendar = CalendarService.initializeCalendar(calendar, recurringChargeInstance.getSubscriptionDate(), recurringChargeInstance);

        // Billing period bounds surround the operation date.
        Date billingPeriodStart = calendar.previousCalendarDate(ratedWalletOperation.getOperationDate());
        Date billingPeriodEnd = calendar.nextCalendarDate(ratedWalletOperation.getOperationDate());
        if (billingPeriodStart == null || billingPeriodEnd == null || !billingPeriodStart.before(billingPeriodEnd)) {
            return null;
        }

        return prorateAmountFromTariff(tariffToApply, billingPeriodStart, billingPeriodEnd, effectiveStart, effectiveEnd);
    }

    /**
     * Example: tariff 30 with a ratio of 0.5 from the rating group service gives 15 at the
     * provider's scale and mode. Missing or empty periods give zero, not null.
     */
    private BigDecimal prorateAmountFromTariff(BigDecimal tariffToApply, Date billingPeriodStart, Date billingPeriodEnd, Date effectiveStart, Date effectiveEnd) {
        if (tariffToApply == null || billingPeriodStart == null || billingPeriodEnd == null || effectiveStart == null || effectiveEnd == null) {
            return BigDecimal.ZERO;
        }
        if (!billingPeriodEnd.after(billingPeriodStart)) {
            return BigDecimal.ZERO;
        }
        if (!effectiveEnd.after(effectiveStart)) {
            return BigDecimal.ZERO;
        }

        // Ratio of the clipped window within the billing period, as computed by the rating group
        // service.
        double proratingRatio = ratingGroupService.calculateRecurringProratingRatio(billingPeriodStart, billingPeriodEnd, effectiveStart, effectiveEnd);
        return tariffToApply.multiply(BigDecimal.valueOf(proratingRatio)).setScale(appProvider.getRounding().intValue(), appProvider.getRoundingMode().getRoundingMode());
    }

    /**
     * Finds the calendar billing period around a date from the first non-null operation's
     * recurring charge; null when the charge is not recurring, has no calendar, or gives no valid
     * period.
     */
    private DatePeriod findBillingPeriodContainingDate(List<WalletOperation> walletOperations, Date referenceDate) {
        if (walletOperations == null || walletOperations.isEmpty() || referenceDate == null) {
            return null;
        }

        // Only the first operation's charge is consulted, so the batch is expected to share one
        // charge.
        WalletOperation walletOperation = findFirstWalletOperation(walletOperations);
        if (walletOperation == null || walletOperation.getChargeInstance() == null) {
            return null;
        }

        ChargeInstance chargeInstance = walletOperation.getChargeInstance();
        if (!(chargeInstance instanceof RecurringChargeInstance)) {
            return null;
        }
        RecurringChargeInstance recurringChargeInstance = (RecurringChargeInstance) chargeInstance;
        Calendar calendar = recurringChargeInstance.getCalendar();
        if (calendar == null) {
            return null;
        }
        calendar = CalendarService.initializeCalendar(calendar, recurringChargeInstance.getSubscriptionDate(), recurringChargeInstance);
        if (calendar == null) {
            return null;
        }

        // Period from the previous to the next calendar date around the reference date.
        Date periodStart = calendar.previousCalendarDate(referenceDate);
        Date periodEnd = calendar.nextCalendarDate(referenceDate);
        if (periodStart == null || periodEnd == null) {
            return null;
        }
        // When the next calendar date lands on the reference day, the period is rebuilt starting
        // at the reference date itself.
        if (DateUtils.isSameDay(periodEnd, referenceDate)) {
            periodStart = referenceDate;
            periodEnd = calendar.nextCalendarDate(referenceDate);
        }
        // The rebuilt end can be missing or not after the start, which yields null.
        if (periodEnd == null || !periodStart.before(periodEnd)) {
            return null;
        }

        return new DatePeriod(periodStart, periodEnd);
    }

    /**
     * Prorates the operation's amount by days. Null without an amount, zero for invalid or empty
     * periods. Example: 62.00 over 31 days with 10 overlapping days gives 20.00 at the provider's
     * scale and mode.
     */
    private BigDecimal prorateWalletOperationAmount(WalletOperation ratedWalletOperation, Date ratedStart, Date ratedEnd, Date effectiveStart, Date effectiveEnd) {
        if (ratedWalletOperation == null || ratedWalletOperation.getAmountWithoutTax() == null) {
            return null;
        }
        if (ratedStart == null || ratedEnd == null || effectiveStart == null || effectiveEnd == null || !ratedStart.before(ratedEnd) || !effectiveStart.before(effectiveEnd)) {
            return BigDecimal.ZERO;
        }
        // Both day counts come from the same helper, so the ratio stays consistent with the
        // overlap test.
        double ratedDays = DateUtils.daysBetween(ratedStart, ratedEnd);
        double overlapDays = DateUtils.daysBetween(effectiveStart, effectiveEnd);
        double proratingRatio = overlapDays / ratedDays;
        BigDecimal proratedAmount = ratedWalletOperation.getAmountWithoutTax().multiply(BigDecimal.valueOf(proratingRatio));
        // Rounded with the provider's scale and mode, unlike calculateAmountForSLAPeriod, which
        // uses scale 2.
        return proratedAmount.setScale(appProvider.getRounding().intValue(), appProvider.getRoundingMode().getRoundingMode());
    }

    /**
     * Appends one clone per non-null source, in source order; nothing happens if either list is
     * null.
     */
    private void addUnratedClones(List<WalletOperation> sourceWalletOperations, List<WalletOperation> targetWalletOperations) {
        if (sourceWalletOperations == null || targetWalletOperations == null) {
            return;
        }
        for (WalletOperation walletOperation : sourceWalletOperations) {
            if (walletOperation == null) {
                continue;
            }
            WalletOperation unratedClone = cloneWalletOperationForSLA(walletOperation);
            targetWalletOperations.add(unratedClone);
        }
    }

    /**
     * Null-safe wrapper around the clone builder.
     */
    private WalletOperation cloneWalletOperationForSLA(WalletOperation sourceWalletOperation) {
        if (sourceWalletOperation == null) {
            return null;
        }
        return buildSlaCloneWithPreservedFields(sourceWalletOperation);
    }

    /**
     * Starts from getClone and then sets charge mode and custom field values from the source, so
     * the SLA code sees them on the clone.
     */
    private WalletOperation buildSlaCloneWithPreservedFields(WalletOperation sourceWalletOperation) {
        WalletOperation slaWalletOperation = sourceWalletOperation.getClone();
        // Reimbursement callers overwrite this mode after cloning; plain clones keep the source's
        // mode.
        slaWalletOperation.setChargeMode(sourceWalletOperation.getChargeMode());
        slaWalletOperation.setCfValues(sourceWalletOperation.getCfValues());
        return slaWalletOperation;
    }
}
