/*
 * Rates one wallet operation against a group of service parameters and produces one or more rated
 * wallet operations. For each parameter in turn, rateRatingGroup gives it a share of the group's
 * prorate ratio, recomputes derived parameters, and finds the matching tariff records grouped by
 * validity. It then prices the operation once per tariff group. Pricing takes the first path that
 * applies: price override, one-shot amount, annual recurring amount, quantity tier, standard, or
 * distance ranges. The RatingGroupContextDto holds the operation being rated, which is swapped for
 * a clone from the second rated operation onward. The RatingProcessingContextDto carries the
 * current parameter, the remaining ratio, the operation counter and the rated operations. All
 * rated operations are handed back to the rating context only once the whole group has been
 * processed.
 */
package com.valrara.service.rating;

import com.valrara.commons.enums.ChargeTypeEnum;
import com.valrara.commons.enums.customfields.ChargeInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ChargeInstanceCodeSuffixEnum;
import com.valrara.commons.enums.customfields.ServiceInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.commons.enums.customfields.WalletOperationCFsEnum;
import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;
import com.valrara.exception.RecurringCalendarChangeException;
import com.valrara.exception.ServiceParameterAddedException;
import com.valrara.service.tariff.TariffService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.NoChargeException;
import org.cyberix.admin.exception.NoPricePlanException;
import org.cyberix.admin.exception.RatingException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.rating.RatingGroupContextDto;
import org.cyberix.api.dto.rating.RatingProcessingContextDto;
import org.cyberix.api.dto.rating.ServiceRatingParameterGroupDto;
import org.cyberix.api.dto.rating.ServiceRatingParametersDto;
import org.cyberix.api.dto.rating.TariffComputationResultDto;
import org.cyberix.api.dto.rating.TariffGroupContextDto;
import org.cyberix.api.dto.rating.TariffProcessingResultDto;
import org.cyberix.api.dto.rating.TariffRecordGroupDto;
import org.cyberix.api.dto.tariff.TariffRecordDto;
import org.cyberix.commons.utils.NumberUtils;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.billing.AccountingCode;
import org.cyberix.model.billing.InvoiceSubCategory;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.shared.DateUtils.DatePeriodSplit;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.service.billing.impl.RatingService;
import org.cyberix.service.catalog.impl.CalendarService;
import org.cyberix.service.tax.TaxClassService;
import org.cyberix.service.tax.TaxMappingService;
import org.cyberix.util.ApplicationProvider;

@Stateless
public class RatingGroupService {

	@Inject
	private RatingService ratingService;

	@Inject
	private TariffService tariffService;

	@Inject
	private CalendarService calendarService;

	@Inject
	private TaxClassService taxClassService;

	@Inject
	private TaxMappingService taxMappingService;

	@Inject
	private ServiceParameterService serviceParameterService;

	/**
	 * Supplies the rounding scale, rounding mode and entreprise flag used wherever amounts are
	 * rounded or tax-derived in this class.
	 */
	@Inject
	@ApplicationProvider
	private Provider appProvider;

	/**
	 * Parameters are processed in list order. Operations rated along the way stay in the
	 * processing context and are copied to the rating context only after the loop, so an exception
	 * thrown for any parameter leaves the rated list untouched.
	 */
	public void rateRatingGroup(RatingGroupContextDto ratingContext) throws RecurringCalendarChangeException, ServiceParameterAddedException {

		ServiceRatingParameterGroupDto ratingGroup = ratingContext.getRatingGroup();

		// Initialize processing context
		RatingProcessingContextDto processingContext = initializeProcessingContext(ratingContext);

		// Process each service parameter in the group
		for (int parameterIndex = 0; parameterIndex < ratingGroup.getParameters().size(); parameterIndex++) {
			// Every helper reads the index and parameter from the processing context, so both must
			// be set before processServiceParameter runs.
			processingContext.setCurrentParameterIndex(parameterIndex);
			processingContext.setCurrentServiceParameter(ratingGroup.getParameters().get(parameterIndex));

			processServiceParameter(ratingContext, processingContext);

			// The flag is checked after the parameter is processed, so the parameter that raised
			// it is still rated and only the ones after it are dropped.
			if (ratingContext.isSkipProcessingGroups()) {
				break;
			}
		}

		// Accumulate all wallet operations
		ratingContext.getRatedWalletOperations().addAll(processingContext.getWalletOperations());
	}

	/**
	 * Captures the incoming unit price before rating overwrites it, so that clones made for later
	 * tariff groups can be reset to it in initializeWalletOperation.
	 */
	private RatingProcessingContextDto initializeProcessingContext(RatingGroupContextDto ratingContext) {
		BigDecimal originalUnitAmountWithoutTax = ratingContext.getWalletOperationToRate().getUnitAmountWithoutTax();
		return new RatingProcessingContextDto(ratingContext.getTotalProrateRatio(), originalUnitAmountWithoutTax);
	}

	/**
	 * Prices a recurring charge from an annual amount in two steps. The annual amount is first
	 * scaled to the overall period against one year from the overall start. The result is then
	 * scaled to this parameter's period against the overall period, and each step is rounded at
	 * the provider scale. For example, 1200 a year with a 6 whole-month overall period gives 1200
	 * × 6/12 = 600 as the tariff. A 3-month parameter period then gives 600 × 3/6 = 300.
	 */
	private TariffComputationResultDto calculateRecurringAmountOverride(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext) {
		WalletOperation walletOperationToRate = ratingContext.getWalletOperationToRate();
		ServiceRatingParametersDto serviceParameter = processingContext.getCurrentServiceParameter();

		// Check quantity matches accumulated quantity
		BigDecimal currentParameterQuantity = new BigDecimal((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.QUANTITY.getLabel()));
		// compareTo rather than equals, so a quantity of 2 matches an accumulated 2.00. A mismatch
		// returns a result flagged to skip, and the caller stops pricing this parameter without
		// adding an operation.
		if (currentParameterQuantity.compareTo(ratingContext.getAccumulatedQuantity()) != 0) {
			return new TariffComputationResultDto(true); // Signal to skip
		}

		// The parameter's quantity replaces whatever quantity initializeWalletOperation set on the
		// operation.
		walletOperationToRate.setQuantity(currentParameterQuantity);

		// Get yearly amount and calculate prorate ratios
		BigDecimal yearlyAmount = new BigDecimal((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.AMT.getLabel()));
		Date ratedPeriodStart = serviceParameter.getPeriod().getFrom();
		Date ratedPeriodEnd = serviceParameter.getPeriod().getTo();
		Date billingPeriodStart = ratingContext.getOverallStartDate();
		Date billingPeriodEnd = DateUtils.addYearsToDate(billingPeriodStart, 1);

		double tariffRatio = calculateRecurringProratingRatio(billingPeriodStart, billingPeriodEnd, ratingContext.getOverallStartDate(), ratingContext.getOverallEndDate());
		BigDecimal tariffToApply = yearlyAmount.multiply(BigDecimal.valueOf(tariffRatio))
				.setScale(appProvider.getRounding().intValue(), appProvider.getRoundingMode().getRoundingMode());

		double proratingRatio = calculateRecurringProratingRatio(ratingContext.getOverallStartDate(), ratingContext.getOverallEndDate(), ratedPeriodStart, ratedPeriodEnd);
		BigDecimal totalAmountWithoutTax = tariffToApply.multiply(BigDecimal.valueOf(proratingRatio))
				.setScale(appProvider.getRounding().intValue(), appProvider.getRoundingMode().getRoundingMode());

		return new TariffComputationResultDto(null, totalAmountWithoutTax, tariffToApply);
	}

	/**
	 * One-shot charges keep the full ratio of 1.0. Recurring charges get the parameter's share of
	 * the group ratio before tariffs are resolved and priced.
	 */
	private void processServiceParameter(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext) throws RecurringCalendarChangeException, ServiceParameterAddedException {
		ServiceRatingParameterGroupDto ratingGroup = ratingContext.getRatingGroup();
		int parameterIndex = processingContext.getCurrentParameterIndex();
		boolean isOneShot = ratingContext.getChargeType().isOneShot();

		// Calculate prorating ratio for this parameter
		double parameterProrateRatio = 1.0;

		if (!isOneShot) {
			processingContext.setCurrentParameterIndex(parameterIndex);
			// The parameter count lets computeServiceParameterProratingRatio recognise the last
			// parameter, which receives the remainder.
			ratingContext.setParameterCount(ratingGroup.getParameters().size());
			parameterProrateRatio = computeServiceParameterProratingRatio(ratingContext, processingContext);
		}

		// Resolve tariff records for this parameter
		List<TariffRecordGroupDto> tariffRecordGroups = resolveTariffRecordGroups(ratingContext, processingContext);

		// Process each tariff record group
		processTariffGroups(ratingContext, processingContext, tariffRecordGroups, parameterProrateRatio);
	}

	/**
	 * Parameters before the last one get the total ratio times the fraction of the group's date
	 * span (min to max group date) that their period covers, and that amount is subtracted from
	 * the remaining ratio. The last parameter takes whatever remains instead of computing its own
	 * fraction. For example, if the remaining ratio is 0.5 and two earlier parameters took 0.2 and
	 * 0.1, the last one gets 0.2.
	 */
	private double computeServiceParameterProratingRatio(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext) {
		ServiceRatingParametersDto serviceParameter = processingContext.getCurrentServiceParameter();
		int parameterIndex = processingContext.getCurrentParameterIndex();
		int parameterCount = ratingContext.getParameterCount();

		if (parameterIndex == parameterCount - 1) {
			return processingContext.getRemainingProrateRatio();
		} else {
			double parameterProrateRatio = ratingContext.getTotalProrateRatio()
					* tariffService.computeProratingRatio(ratingContext.getMinGroupDate(), ratingContext.getMaxGroupDate(),
					serviceParameter.getPeriod().getFrom(), serviceParameter.getPeriod().getTo());

			processingContext.setRemainingProrateRatio(processingContext.getRemainingProrateRatio() - parameterProrateRatio);
			return parameterProrateRatio;
		}
	}

	/**
	 * Recomputes derived values for this parameter's period (no period for one-shot, no
	 * subscription code when the operation has none) and hands them to
	 * compareAndSetServiceParameter, which may throw ServiceParameterAddedException. After that it
	 * fetches the tariff groups, fails with NoChargeException when none match, and for recurring
	 * charges checks that their calendars agree.
	 */
	private List<TariffRecordGroupDto> resolveTariffRecordGroups(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext) throws RecurringCalendarChangeException, ServiceParameterAddedException {
		ServiceRatingParametersDto serviceParameter = processingContext.getCurrentServiceParameter();
		WalletOperation walletOperationToRate = ratingContext.getWalletOperationToRate();

		// Recalculate derived parameters for this specific service parameter period
		Map<String, Object> derivedValues = tariffService.calculateDerivedParameters(
				walletOperationToRate.getSubscription() != null ? walletOperationToRate.getSubscription().getCode() : null,
				serviceParameter.getParameters(),
				ratingContext.isOneShot() ? null : serviceParameter.getPeriod(),
				walletOperationToRate.getOperationDate(),
				ratingContext.getServiceTemplate());

		// Compare and set service parameters
		serviceParameterService.compareAndSetServiceParameter(ratingContext, processingContext, derivedValues);


		// Get matching tariff records
		List<TariffRecordGroupDto> tariffRecordGroups = getMatchingTariff(ratingContext, processingContext);

		// Throw exception if no tariff found
		if (tariffRecordGroups.isEmpty()) {
			throw new NoChargeException("Unable to determine a tariff for customer " + ratingContext.getCustomer().getCode() +
					", offer " + ratingContext.getOfferTemplate().getCode() + " and operation date " + walletOperationToRate.getOperationDate());
		}

		// Validate recurring calendar hasn't changed
		if (!ratingContext.isOneShot()) {
			validateRecurringCalendar(serviceParameter, walletOperationToRate, tariffRecordGroups);
		}

		return tariffRecordGroups;
	}

	/**
	 * Casts the charge instance to RecurringChargeInstance, so it is only called for recurring
	 * charges. The first group whose recurring calendar id differs from the charge instance's
	 * calendar id aborts rating. The exception carries that group's calendar and the later of the
	 * parameter start and the group's validity start.
	 */
	private void validateRecurringCalendar(ServiceRatingParametersDto serviceParameter, WalletOperation walletOperationToRate, List<TariffRecordGroupDto> tariffRecordGroups) throws RecurringCalendarChangeException {

		Long currentCalendarId = ((RecurringChargeInstance) walletOperationToRate.getChargeInstance()).getCalendar().getId();

		for (TariffRecordGroupDto tariffRecordGroup : tariffRecordGroups) {
			if (!currentCalendarId.equals(tariffRecordGroup.getRecurringCalendarId())) {
				Date effectiveDate = serviceParameter.getPeriod().getFrom().after(tariffRecordGroup.getValidity().getFrom())
						? serviceParameter.getPeriod().getFrom()
						: tariffRecordGroup.getValidity().getFrom();
				throw new RecurringCalendarChangeException(effectiveDate, calendarService.findById(tariffRecordGroup.getRecurringCalendarId()));
			}
		}
	}

	/**
	 * Both the tariff ratio total and the tariff ratio remainder start at the parameter's ratio,
	 * which computeTariffProratingRatio then splits across the groups. Price override, one-shot
	 * amount, annual amount and quantity pricing set the exit flag, so only standard and distance
	 * pricing go on to a second group.
	 */
	private void processTariffGroups(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext, List<TariffRecordGroupDto> tariffRecordGroups, double parameterProrateRatio) {
		// Initialize tariff group context
		TariffGroupContextDto tariffGroupContext = initializeTariffGroupContext(ratingContext, tariffRecordGroups, parameterProrateRatio);

		for (int groupIndex = 0; groupIndex < tariffGroupContext.getGroupCount(); groupIndex++) {
			tariffGroupContext.setCurrentGroupIndex(groupIndex);
			TariffRecordGroupDto tariffRecordGroup = tariffRecordGroups.get(groupIndex);

			initializeWalletOperation(ratingContext, processingContext, tariffRecordGroup, tariffGroupContext);
			populateWalletOperation(ratingContext, processingContext, tariffRecordGroup);

			// Calculate tariff amount
			TariffProcessingResultDto result = calculateTariffAmount(ratingContext, processingContext, tariffRecordGroup, tariffGroupContext);

			// A skip result stops before applyCalculatedAmounts, so no operation is recorded for
			// this group and later groups are not tried.
			if (result.isSkipServiceParameter()) {
				break;
			}

			// Apply calculated amounts
			applyCalculatedAmounts(ratingContext.getWalletOperationToRate(), result, processingContext, tariffGroupContext.isOneShot());

			// Update charge instance tariff
			updateChargeInstanceTariff(ratingContext.getWalletOperationToRate(), result.getTariffToApply());

			if (result.isExitTariff()) {
				break;
			}
		}
	}

	/**
	 * The first priced group reuses the incoming operation. Once applyCalculatedAmounts has
	 * counted an operation, each later group works on an unrated clone whose unit price is reset
	 * to the captured original. This matters because the previous operation's unit amounts were
	 * overwritten or nulled.
	 */
	private void initializeWalletOperation(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext, TariffRecordGroupDto tariffRecordGroup, TariffGroupContextDto tariffGroupContext) {
		WalletOperation walletOperationToRate = ratingContext.getWalletOperationToRate();

		if (processingContext.getWalletOperationIndex() > 0) {
			walletOperationToRate = walletOperationToRate.getUnratedClone();
			walletOperationToRate.setUnitAmountWithoutTax(processingContext.getOriginalUnitAmountWithoutTax());
		}

		// The quantity comes from the tariff group context, which is built from the rating
		// context, so every group starts from the same quantity.
		walletOperationToRate.setQuantity(tariffGroupContext.getQuantity());

		if (!tariffGroupContext.isOneShot()) {
			initializeRecurringDates(walletOperationToRate, processingContext.getCurrentServiceParameter(), tariffRecordGroup);
		}
		// Replacing the operation in the rating context is what makes the following populate,
		// calculate and apply steps work on the clone.
		ratingContext.setWalletOperationToRate(walletOperationToRate);
	}


	private TariffGroupContextDto initializeTariffGroupContext(RatingGroupContextDto ratingContext, List<TariffRecordGroupDto> tariffRecordGroups, double parameterProrateRatio) {

		return new TariffGroupContextDto(ratingContext, tariffRecordGroups.size(), parameterProrateRatio, parameterProrateRatio);
	}


	/**
	 * Fills the operation from the group's last tariff record: tax class, description, invoice
	 * subcategory, accounting code, tariff plan and tariff ids, and migration code. It also sets
	 * the charge code, tax and, for recurring charges, the order number.
	 */
	private void populateWalletOperation(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext, TariffRecordGroupDto tariffRecordGroup) {

		WalletOperation walletOperationToRate = ratingContext.getWalletOperationToRate();
		ServiceRatingParametersDto serviceParameter = processingContext.getCurrentServiceParameter();

		ChargeTypeEnum chargeType = ratingContext.getChargeType();
		boolean isOneShot = chargeType.isOneShot();

		EntityManager entityManager = ratingService.getEntityManager();

		// Get the last tariff record
		TariffRecordDto lastTariffRecord = tariffRecordGroup.getLastTariffRecord();

		// Set charge code
		String chargeCode = (String) walletOperationToRate.getChargeInstance().getCfValuesNullSafe()
				.getValue(ChargeInstanceCFsEnum.CHARGE_CODE.name());

		// A blank charge code custom field falls back to the service template code plus the _NRC
		// suffix name for one-shot charges or _RC for recurring ones.
		if (StringUtils.isBlank(chargeCode)) {
			chargeCode = ratingContext.getServiceTemplate().getCode() + (isOneShot ? ChargeInstanceCodeSuffixEnum._NRC.name() : ChargeInstanceCodeSuffixEnum._RC.name());
		}

		walletOperationToRate.setCode(chargeCode);

		// Determine tax class
		TaxClass taxClass = taxClassService.findById(lastTariffRecord.getTaxClassId());

		// A non-blank criteria2 on the charge instance names a tax class code that overrides the
		// tariff's class when it exists and keeps the tariff's class when it does not. Only when
		// there is no such code does the tariff record's description replace the operation's.
		if (walletOperationToRate.getChargeInstance() != null && StringUtils.isNotBlank(walletOperationToRate.getChargeInstance().getCriteria2())) {
			TaxClass manualTaxClass = taxClassService.findByCode(walletOperationToRate.getChargeInstance().getCriteria2());
			if (manualTaxClass != null) {
				taxClass = manualTaxClass;
			}
		} else {
			walletOperationToRate.setDescription(lastTariffRecord.getDescription());
		}

		walletOperationToRate.setTaxClass(taxClass);

		// Set invoice subcategory
		walletOperationToRate.setInvoiceSubCategory(entityManager.getReference(InvoiceSubCategory.class, lastTariffRecord.getInvoiceSubCategoryId()));

		// Set accounting code
		walletOperationToRate.setAccountingCode(entityManager.getReference(AccountingCode.class, lastTariffRecord.getAccountingCodeId()));

		// Set tariff references
		walletOperationToRate.setCfValue(WalletOperationCFsEnum.TARIFF_PLAN_ID.name(), lastTariffRecord.getTariffPlanId());
		walletOperationToRate.setCfValue(WalletOperationCFsEnum.TARIFF_ID.name(), lastTariffRecord.getId());

		// Determine tax
		TaxMappingService.TaxInfo taxInfo = taxMappingService.determineTax(walletOperationToRate.getTaxClass(), walletOperationToRate.getSeller(), ratingContext.getBillingAccount(), walletOperationToRate.getUserAccount(), walletOperationToRate.getOperationDate(), true, false);
		walletOperationToRate.setTax(taxInfo.tax);
		walletOperationToRate.setTaxPercent(taxInfo.tax.getPercent());

		// Set order number for recurring
		if (!isOneShot) {
			// Reimbursement operations carry the termination order number, while other recurring
			// operations take the ORDER_ID service parameter.
			if (walletOperationToRate.getChargeMode() != null && walletOperationToRate.getChargeMode().isReimbursement()) {
				walletOperationToRate.setOrderNumber(ratingContext.getTerminationOrderNumber());
			} else {
				walletOperationToRate.setOrderNumber((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.ORDER_ID.getLabel()));
			}
		}

		// Update service instance migration code if needed
		ServiceInstance serviceInstance = ratingContext.getServiceInstance();
		// The migration code is written only when the tariff has a non-blank code that differs,
		// ignoring case, from the service instance's current one. The instance's update date is
		// set in the same step.
		if (serviceInstance != null && StringUtils.isNotBlank(lastTariffRecord.getMigrationCode())
				&& !lastTariffRecord.getMigrationCode().equalsIgnoreCase((String) serviceInstance.getCfValue(ServiceInstanceCFsEnum.MIGRATION_CODE.name()))) {

			serviceInstance.setCfValue(ServiceInstanceCFsEnum.MIGRATION_CODE.name(), lastTariffRecord.getMigrationCode());
			serviceInstance.getAuditable().setUpdated(new Date());
		}
	}

	/**
	 * The checks run in a fixed order of precedence and the first match returns. Amounts from the
	 * one-shot, annual and distance paths and from standard pricing are scaled by a ratio. Paths
	 * one, four and five plus distance give a unit amount, while the one-shot and annual paths
	 * give a total amount instead.
	 */
	protected TariffProcessingResultDto calculateTariffAmount(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext, TariffRecordGroupDto tariffRecordGroup, TariffGroupContextDto tariffGroupContext) {
		WalletOperation walletOperationToRate = ratingContext.getWalletOperationToRate();
		ServiceRatingParametersDto serviceParameter = processingContext.getCurrentServiceParameter();
		ServiceRatingParameterGroupDto ratingGroup = ratingContext.getRatingGroup();

		boolean isQuantityBased = ratingContext.isQuantityBased();
		boolean isDistanceBased = StringUtils.isNotBlank((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.DISTANCE.getLabel()));

		TariffProcessingResultDto result = new TariffProcessingResultDto();

		// Check for price override
		if (walletOperationToRate.getUnitAmountWithoutTax() != null) {
			// A unit price already on the operation acts as an override: it is scaled by the
			// parameter ratio, and no tariff record amount is used.
			result.setTotalUnitAmountWithoutTax(BigDecimal.valueOf(tariffGroupContext.getParameterProrateRatio()).multiply(walletOperationToRate.getUnitAmountWithoutTax()));
			result.setTariffToApply(walletOperationToRate.getUnitAmountWithoutTax());
			result.setExitTariff(true);
			return result;
		}

		// Handle one-shot with AmtOOC
		if (tariffGroupContext.isOneShot() && StringUtils.isNotBlank((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.AMTOOC.getLabel()))) {
			BigDecimal amount = new BigDecimal((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.AMTOOC.getLabel()));
			// The one-shot AMTOOC value is set as a total amount rather than a unit amount, so
			// applyCalculatedAmounts adds it to the operation's amount.
			result.setTotalAmountWithoutTax(BigDecimal.valueOf(tariffGroupContext.getParameterProrateRatio()).multiply(amount));
			result.setTariffToApply(amount);
			result.setExitTariff(true);
			return result;
		}

		// Handle recurring with Amt override
		if (!tariffGroupContext.isOneShot() && StringUtils.isNotBlank((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.AMT.getLabel()))) {
			TariffComputationResultDto recurringResult = calculateRecurringAmountOverride(ratingContext, processingContext);
			if (recurringResult.isSkipServiceParameter()) {
				result.setSkipServiceParameter(true);
				return result;
			}
			result.setTotalAmountWithoutTax(recurringResult.getTotalAmountWithoutTax());
			result.setTariffToApply(recurringResult.getTariffToApply());
			result.setExitTariff(true);
			return result;
		}

		// Handle quantity-based pricing
		if (isQuantityBased) {
			TariffRecordDto lastTariffRecord = tariffRecordGroup.getLastTariffRecord();
			// intValue drops any fraction of the tariff's maximum quantity.
			BigDecimal maxQuantity = lastTariffRecord.getMaxQuantity() == null ? BigDecimal.ZERO : BigDecimal.valueOf(lastTariffRecord.getMaxQuantity().intValue());

			// The cap applies only when the group's accumulated quantity exceeds the maximum. For
			// example, with a maximum of 10 and an accumulated quantity of 15, the operation's
			// current quantity is kept as input quantity and its quantity becomes 10.
			if (lastTariffRecord.getMaxQuantity() != null && ratingGroup.getAccumulatedQuantity().compareTo(maxQuantity) > 0) {
				walletOperationToRate.setInputQuantity(walletOperationToRate.getQuantity());
				walletOperationToRate.setQuantity(maxQuantity);
			}

			result.setTotalUnitAmountWithoutTax(BigDecimal.valueOf(tariffGroupContext.getParameterProrateRatio()).multiply(lastTariffRecord.getAmountWithoutTax()));
			result.setTariffToApply(lastTariffRecord.getAmountWithoutTax());
			result.setExitTariff(true);
			return result;
		}

		// Handle standard or distance-based pricing
		if (!isDistanceBased) {
			TariffComputationResultDto standardResult = calculateStandardTariffAmount(serviceParameter, tariffRecordGroup, tariffGroupContext);
			result.setTotalUnitAmountWithoutTax(standardResult.getTotalUnitAmountWithoutTax());
			result.setTariffToApply(standardResult.getTariffToApply());
			return result;
		}

		// Distance-based pricing
		TariffComputationResultDto distanceResult = calculateDistanceBasedAmount(serviceParameter, tariffRecordGroup, tariffGroupContext);
		result.setTotalUnitAmountWithoutTax(distanceResult.getTotalUnitAmountWithoutTax());
		result.setTariffToApply(distanceResult.getTariffToApply());

		return result;
	}

	/**
	 * Reimbursed recurring operations have their quantity and total amount negated, so 300 becomes
	 * -300. The unit amount is then applied through ratingService.calculateAmounts.
	 */
	private void applyCalculatedAmounts(WalletOperation walletOperationToRate, TariffProcessingResultDto result, RatingProcessingContextDto processingContext, boolean isOneShot) {

		if (!isOneShot && walletOperationToRate.getChargeMode() != null && walletOperationToRate.getChargeMode().isReimbursement()) {
			walletOperationToRate.setQuantity(walletOperationToRate.getQuantity().negate());
			result.setTotalAmountWithoutTax(result.getTotalAmountWithoutTax().negate());
		}

		walletOperationToRate.setUnitAmountWithoutTax(result.getTotalUnitAmountWithoutTax());
		ratingService.calculateAmounts(walletOperationToRate, walletOperationToRate.getUnitAmountWithoutTax(), walletOperationToRate.getUnitAmountWithTax());

		// A non-zero total amount is added to the computed amount without tax, and the with-tax
		// and tax amounts are rederived from it. The unit amounts are then cleared because the
		// operation is now priced by its total.
		if (result.getTotalAmountWithoutTax().compareTo(BigDecimal.ZERO) != 0) {
			walletOperationToRate.setAmountWithoutTax(walletOperationToRate.getAmountWithoutTax().add(result.getTotalAmountWithoutTax()));

			BigDecimal[] amounts = NumberUtils.computeDerivedAmounts(
					walletOperationToRate.getAmountWithoutTax(),
					walletOperationToRate.getAmountWithTax(),
					walletOperationToRate.getTaxPercent(),
					appProvider.isEntreprise(),
					appProvider.getRounding(),
					appProvider.getRoundingMode().getRoundingMode()
			);

			walletOperationToRate.setAmountWithoutTax(amounts[0]);
			walletOperationToRate.setAmountWithTax(amounts[1]);
			walletOperationToRate.setAmountTax(amounts[2]);

			walletOperationToRate.setUnitAmountWithoutTax(null);
			walletOperationToRate.setUnitAmountWithTax(null);
			walletOperationToRate.setUnitAmountTax(null);
		}

		// Incrementing before the next group is initialised is what makes
		// initializeWalletOperation clone instead of reusing this operation.
		processingContext.incrementWalletOperationIndex();
		processingContext.addWalletOperation(walletOperationToRate);
	}

	/**
	 * The tariff is always recorded on the operation. The charge instance's TARIFF and
	 * TARIFF_WITH_TAX are rewritten only when TARIFF is absent or differs in value.
	 */
	private void updateChargeInstanceTariff(WalletOperation walletOperationToRate, BigDecimal tariffToApply) {
		if (walletOperationToRate == null || tariffToApply == null) {
			return;
		}

		walletOperationToRate.setCfValue(WalletOperationCFsEnum.TARIFF_TO_APPLY.name(), tariffToApply);

		if (walletOperationToRate.getChargeInstance() == null) {
			return;
		}

		// The stored value is read as a Double and compared by numeric value, so a tariff of 10
		// equals a stored 10.00.
		Double currentTariff = (Double) walletOperationToRate.getChargeInstance().getCfValue(ChargeInstanceCFsEnum.TARIFF.name());

		if (currentTariff == null || currentTariff.compareTo(tariffToApply.doubleValue()) != 0) {
			// The tariff is passed as both amounts, and index 1 of the result, the with-tax
			// amount, is what gets stored.
			BigDecimal[] amounts = NumberUtils.computeDerivedAmounts(
					tariffToApply,
					tariffToApply,
					walletOperationToRate.getTaxPercent(),
					appProvider.isEntreprise(),
					appProvider.getRounding(),
					appProvider.getRoundingMode().getRoundingMode()
			);


			walletOperationToRate.getChargeInstance().setCfValue(ChargeInstanceCFsEnum.TARIFF.name(), tariffToApply);
			walletOperationToRate.getChargeInstance().setCfValue(ChargeInstanceCFsEnum.TARIFF_WITH_TAX.name(), amounts[1]);
		}
	}

	/**
	 * Collects the lookup inputs from both contexts. The period is null for one-shot charges, the
	 * quantity is the group's accumulated quantity, and a non-blank DISTANCE parameter makes the
	 * lookup distance-based.
	 */
	public List<TariffRecordGroupDto> getMatchingTariff(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext) throws NoPricePlanException, NoChargeException {
		// Extract commonly used values from context
		Customer customer = ratingContext.getCustomer();
		OfferTemplate offerTemplate = ratingContext.getOfferTemplate();
		ServiceTemplate serviceTemplate = ratingContext.getServiceTemplate();
		ChargeTypeEnum chargeType = ratingContext.getChargeType();
		BigDecimal totalQuantity = ratingContext.getRatingGroup().getAccumulatedQuantity();
		Date operationDate = ratingContext.getWalletOperationToRate().getOperationDate();
		DatePeriod period = ratingContext.isOneShot() ? null : processingContext.getCurrentServiceParameter().getPeriod();
		Map<String, Object> serviceParams = processingContext.getCurrentServiceParameter().getParameters();
		boolean isQuantityBased = ratingContext.isQuantityBased();
		boolean isOneShot = chargeType.isOneShot();
		boolean isDistanceBased = !StringUtils.isBlank((String) serviceParams.get(ServiceParametersCFEnum.DISTANCE.getLabel()));

		List<Map<String, Object>> tariffRecords = tariffService.getMatchingTariffs(customer, offerTemplate, serviceTemplate, chargeType, totalQuantity, operationDate, period, serviceParams, isQuantityBased);

		return convertToTariffRecordGroups(tariffRecords, isOneShot, isDistanceBased, serviceTemplate.getCode(), operationDate, period);
	}

	/**
	 * Groups the matched rows by validity in query order, because a LinkedHashMap keeps insertion
	 * order. One-shot charges keep only the first validity group. Non-distance services keep only
	 * the first row per group, while distance services keep every row, one per distance range. The
	 * groups' periods are then normalised, and the resulting splits are either reduced to the
	 * first one (one-shot) or filtered to those overlapping the rated period.
	 */
	public List<TariffRecordGroupDto> convertToTariffRecordGroups(List<Map<String, Object>> tariffRecords, boolean isOneShot, boolean isDistanceBased, String serviceCode, Date operationDate, DatePeriod period) {
		// Group tariff records by key (same validity period = same group)
		Map<String, TariffRecordGroupDto> tariffRecordGroups = new LinkedHashMap<>();

		for (Map<String, Object> record : tariffRecords) {
			Date from = (Date) record.get(ValidTariffCustomTableEnum.VALID_FROM.getLabel());
			Date to = (Date) record.get(ValidTariffCustomTableEnum.VALID_TO.getLabel());
			// The key joins both validity dates formatted as yyyy-MM-dd with an underscore, so
			// rows sharing a start and end date fall into one group.
			String key = DateUtils.formatDateWithPattern(from, "yyyy-MM-dd") + "_" + DateUtils.formatDateWithPattern(to, "yyyy-MM-dd");

			if (!tariffRecordGroups.containsKey(key)) {
				// For one-shot: only keep first group
				if (!tariffRecordGroups.isEmpty() && isOneShot) {
					continue;
				}

				// Only rows whose charge type is R carry a recurring calendar id, read from a
				// BigInteger column.
				Long recurrenceCalendar = ChargeTypeEnum.R.name().equals(record.get(ValidTariffCustomTableEnum.CHARGE_TYPE.getLabel()))
						? ((BigInteger) record.get(ValidTariffCustomTableEnum.REC_CALENDAR.getLabel())).longValue()
						: null;

				TariffRecordGroupDto group = new TariffRecordGroupDto(from, to, recurrenceCalendar);
				tariffRecordGroups.put(key, group);

			} else if (!isDistanceBased) {
				// Non-distance: skip duplicates within same group
				continue;
			}

			// Add tariff record to group
			TariffRecordDto recordDto = new TariffRecordDto(record);
			// A row with a distance range matched for a service without a DISTANCE parameter
			// aborts the whole conversion with NoPricePlanException.
			if (recordDto.getDistanceFrom() != null && !isDistanceBased) {
				throw new NoPricePlanException("Distance-based tariff " + recordDto.getId() +
						" matched for non-distance service " + serviceCode + " on date " + operationDate);
			}

			tariffRecordGroups.get(key).addTariffRecord(recordDto);

			// For one-shot non-distance: only one tariff needed
			if (isOneShot && !isDistanceBased) {
				break;
			}
		}

		final DatePeriodSplit[] periodSplits = new DatePeriodSplit[tariffRecordGroups.size()];

		int i = 0;
		for (TariffRecordGroupDto group : tariffRecordGroups.values()) {
			// Each split carries its position and its group, so TariffRecordGroupDto can be
			// rebuilt from the normalised split.
			periodSplits[i] = new DatePeriodSplit(group.getValidity(), i, group);
			i++;
		}

		List<DatePeriodSplit> normalizedPeriods = org.cyberix.model.shared.DateUtils.normalizeOverlapingDatePeriods(periodSplits);

		// Build final list with adjusted validity dates
		List<TariffRecordGroupDto> tariffGroups;

		if (isOneShot && !normalizedPeriods.isEmpty()) {
			tariffGroups = new ArrayList<>();
			tariffGroups.add(new TariffRecordGroupDto(normalizedPeriods.get(0)));

		} else {
			// Without a period both bounds are the operation date. A split then matches only if it
			// starts strictly before that date and ends after it or is open-ended.
			Date from = (period == null ? operationDate : period.getFrom());
			Date to = (period == null ? operationDate : period.getTo());

			tariffGroups = normalizedPeriods.stream()
					.filter(np -> np.getPeriod().getFrom().before(to) && (np.getPeriod().getTo() == null || np.getPeriod().getTo().after(from)))
					.map(TariffRecordGroupDto::new)
					.collect(Collectors.toList());

		}

		return tariffGroups;
	}

	/**
	 * Calculates the proration ratio of a rated period against a billing period.
	 * <p>
	 * Returns 0.0 when the rated period end is not after its start. When the rated period covers whole months, the ratio
	 * is the number of months in the rated period divided by the number of months in the billing period. Otherwise it is
	 * the number of days where the rated period overlaps the billing period divided by the number of days in the billing
	 * period.
	 *
	 * @param billingPeriodStart the start date of the billing period
	 * @param billingPeriodEnd   the end date of the billing period
	 * @param ratedPeriodStart   the start date of the rated period
	 * @param ratedPeriodEnd     the end date of the rated period
	 * @return the proration ratio
	 */
	public double calculateRecurringProratingRatio(Date billingPeriodStart, Date billingPeriodEnd, Date ratedPeriodStart, Date ratedPeriodEnd) {
		if (!ratedPeriodEnd.after(ratedPeriodStart)) {
			return 0.0;
		}

		// The whole-month test looks only at the rated period. In the month branch the rated
		// period's months are counted whole, without clipping them to the billing period. For
		// example, 3 months rated against a 12-month billing period give 0.25.
		if (DateUtils.isWholeMonthPeriod(ratedPeriodStart, ratedPeriodEnd)) {
			return calculateMonthProratingRatio(billingPeriodStart, billingPeriodEnd, ratedPeriodStart, ratedPeriodEnd);
		} else {
			return calculateDayProratingRatio(billingPeriodStart, billingPeriodEnd, ratedPeriodStart, ratedPeriodEnd);
		}
	}

	/**
	 * Works on dates with the time of day dropped and counts only the days where the rated period
	 * overlaps the billing period. For example, a 90-day overlap in a 360-day billing period gives
	 * 0.25. Missing dates, no overlap, or a billing period of zero days give 0.0.
	 */
	private double calculateDayProratingRatio(Date billingPeriodStart, Date billingPeriodEnd, Date ratedPeriodStart, Date ratedPeriodEnd) {
		if (billingPeriodStart == null || billingPeriodEnd == null || ratedPeriodStart == null || ratedPeriodEnd == null) {
			return 0.0;
		}

		Date normalizedBillingPeriodStart = DateUtils.truncateTime(billingPeriodStart);
		Date normalizedBillingPeriodEnd = DateUtils.truncateTime(billingPeriodEnd);

		Date normalizedRatedPeriodStart = DateUtils.truncateTime(ratedPeriodStart);
		Date normalizedRatedPeriodEnd = DateUtils.truncateTime(ratedPeriodEnd);

		if (normalizedBillingPeriodStart == null || normalizedBillingPeriodEnd == null || normalizedRatedPeriodStart == null || normalizedRatedPeriodEnd == null) {
			return 0.0;
		}

		Date effectiveStart = normalizedRatedPeriodStart.after(normalizedBillingPeriodStart) ? normalizedRatedPeriodStart : normalizedBillingPeriodStart;
		Date effectiveEnd = normalizedRatedPeriodEnd.before(normalizedBillingPeriodEnd) ? normalizedRatedPeriodEnd : normalizedBillingPeriodEnd;

		if (effectiveEnd.before(effectiveStart)) {
			return 0.0;
		}

		double billingPeriodDays = DateUtils.daysBetween(normalizedBillingPeriodStart, normalizedBillingPeriodEnd);
		if (billingPeriodDays <= 0) {
			return 0.0;
		}

		double effectiveRatedDays = DateUtils.daysBetween(effectiveStart, effectiveEnd);
		return effectiveRatedDays / billingPeriodDays;
	}

	/**
	 * The rated period is counted as passed, without clipping it to the billing period.
	 */
	private double calculateMonthProratingRatio(Date billingPeriodStart, Date billingPeriodEnd, Date effectiveStart, Date effectiveEnd) {
		int totalMonths = DateUtils.monthsBetween(billingPeriodStart, billingPeriodEnd);
		if (totalMonths <= 0) {
			return 0.0;
		}

		if (!effectiveEnd.after(effectiveStart)) {
			return 0.0;
		}

		int coveredMonths = DateUtils.monthsBetween(effectiveStart, effectiveEnd);
		return (double) coveredMonths / totalMonths;
	}

	/**
	 * Splits the parameter ratio across tariff groups in the same way parameters split the group
	 * ratio. Each group but the last gets the total times the share of the parameter period
	 * covered by its validity, taken from the remainder, and the last group gets what is left.
	 * One-shot charges always get 1.0.
	 */
	private double computeTariffProratingRatio(ServiceRatingParametersDto serviceParameter, TariffRecordGroupDto tariffRecordGroup, TariffGroupContextDto tariffGroupContext) throws RatingException {
		if (tariffGroupContext.isOneShot()) {
			return 1.0;
		}

		if (tariffGroupContext.getCurrentGroupIndex() == tariffGroupContext.getGroupCount() - 1) {
			return tariffGroupContext.getRemainingTariffProrateRatio();
		}

		double proratingRatio = tariffGroupContext.getTotalTariffProrateRatio()
				* tariffService.computeProratingRatio(serviceParameter.getPeriod().getFrom(),
				serviceParameter.getPeriod().getTo(), tariffRecordGroup.getValidity().getFrom(), tariffRecordGroup.getValidity().getTo());

		tariffGroupContext.setRemainingTariffProrateRatio(tariffGroupContext.getRemainingTariffProrateRatio() - proratingRatio);

		return proratingRatio;
	}

	/**
	 * Sums the group's rows into one distance price. A row without an upper bound adds its flat
	 * amount and counts as covering any distance. A ranged row adds its amount times the number of
	 * units charged within that range. If no row reaches the requested distance, rating fails with
	 * RatingException. The unprorated sum is returned as the tariff, and the unit amount is that
	 * sum times the tariff ratio.
	 */
	private TariffComputationResultDto calculateDistanceBasedAmount(ServiceRatingParametersDto serviceParameter, TariffRecordGroupDto tariffRecordGroup, TariffGroupContextDto tariffGroupContext) throws RatingException {
		double tariffProrateRatio = computeTariffProratingRatio(serviceParameter, tariffRecordGroup, tariffGroupContext);

		int distance = Integer.parseInt((String) serviceParameter.getParameters().get(ServiceParametersCFEnum.DISTANCE.getLabel()));
		boolean isDistanceCovered = false;
		BigDecimal distanceAmount = BigDecimal.ZERO;

		for (TariffRecordDto tariffRecord : tariffRecordGroup.getTariffRecords()) {
			if (tariffRecord.getDistanceTo() == null) {
				distanceAmount = distanceAmount.add(tariffRecord.getAmountWithoutTax());
				isDistanceCovered = true;
				continue;
			}

			isDistanceCovered |= distance <= tariffRecord.getDistanceTo().intValue();

			BigDecimal numberOfUnits = computeNumberOfUnitsForDistanceRange(distance, tariffRecord);
			distanceAmount = distanceAmount.add(tariffRecord.getAmountWithoutTax().multiply(numberOfUnits));
		}

		if (!isDistanceCovered) {
			throw new RatingException("'Distance' value " + distance + " provided in Order is greater than a value available in tariffs");
		}

		BigDecimal totalUnitAmountWithoutTax = BigDecimal.valueOf(tariffProrateRatio).multiply(distanceAmount);
		BigDecimal tariffToApply = distanceAmount;

		return new TariffComputationResultDto(totalUnitAmountWithoutTax, null, tariffToApply);
	}

	private BigDecimal computeNumberOfUnitsForDistanceRange(int distance, TariffRecordDto tariffRecord) {
		// The distance charged in a range runs from the range start to the smaller of the
		// requested distance and the range end, inclusive, and is divided into units rounded up.
		// For example, with range 11–20 and unit 5, a distance of 25 gives 10/5 = 2 units, and a
		// distance of 13 gives 3/5, rounded up to 1.
		int coveredDistance = (distance <= tariffRecord.getDistanceTo().intValue() ? distance : tariffRecord.getDistanceTo().intValue()) - tariffRecord.getDistanceFrom().intValue() + 1;
		return BigDecimal.valueOf(coveredDistance)
				.divide(BigDecimal.valueOf(tariffRecord.getDistanceUnit().intValue()), 0, RoundingMode.CEILING);
	}

	private TariffComputationResultDto calculateStandardTariffAmount(ServiceRatingParametersDto serviceParameter,
																	 TariffRecordGroupDto tariffRecordGroup,
																	 TariffGroupContextDto tariffGroupContext) throws RatingException {

		double tariffProrateRatio = computeTariffProratingRatio(serviceParameter, tariffRecordGroup, tariffGroupContext);
		// Non-distance groups hold a single record, because convertToTariffRecordGroups keeps only
		// the first row per validity.
		BigDecimal tariffToApply = tariffRecordGroup.getTariffRecords().get(0).getAmountWithoutTax();

		BigDecimal totalUnitAmountWithoutTax = BigDecimal.valueOf(tariffProrateRatio).multiply(tariffToApply);

		return new TariffComputationResultDto(totalUnitAmountWithoutTax, null, tariffToApply);
	}

	/**
	 * Set start and end date of a wallet operation to a recurring charge that should be rated, basing on a service parameter period and validity of a tariff group
	 *
	 * @param walletOperationToRate Wallet operation to rate
	 * @param serviceParameter      Service parameter
	 * @param tariffRecordGroup     Tariff group
	 */
	private void initializeRecurringDates(WalletOperation walletOperationToRate, ServiceRatingParametersDto serviceParameter, TariffRecordGroupDto tariffRecordGroup) {
		// The start is the later of the group's validity start and the parameter start, and the
		// end is the earlier of the validity end and the parameter end. A missing validity bound
		// falls back to the parameter's. For example, a parameter spanning months 1 to 12 and an
		// open-ended group valid from month 4 give months 4 to 12.
		Date startDate = tariffRecordGroup.getValidity().getFrom() != null && !tariffRecordGroup.getValidity().getFrom().before(serviceParameter.getPeriod().getFrom()) ? tariffRecordGroup.getValidity().getFrom() : serviceParameter.getPeriod().getFrom();
		Date endDate = tariffRecordGroup.getValidity().getTo() != null && !tariffRecordGroup.getValidity().getTo().after(serviceParameter.getPeriod().getTo()) ? tariffRecordGroup.getValidity().getTo() : serviceParameter.getPeriod().getTo();

		walletOperationToRate.setStartDate(startDate);
		walletOperationToRate.setEndDate(endDate);
	}
}
