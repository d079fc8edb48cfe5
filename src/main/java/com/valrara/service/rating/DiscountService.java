package com.valrara.service.rating;

import com.valrara.commons.enums.ChargeTypeEnum;
import com.valrara.commons.enums.customfields.ServiceInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.commons.enums.customfields.ServiceTemplateCFsEnum;
import com.valrara.commons.enums.customtables.FlatDiscountCustomTableEnum;
import com.valrara.service.commons.UtilService;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.dto.rating.DiscountInfoDto;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.OneShotChargeInstance;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.Calendar;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.EntityReferenceWrapper;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.billing.impl.RatingService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.util.ApplicationProvider;

@Stateless
public class DiscountService {

	@Inject
	private UtilService utilService;
	@Inject
	private RatingService ratingService;
	@Inject
	private CustomTableService customTableService;
	@Inject
	private ServiceParameterService serviceParameterService;

	@Inject
	@ApplicationProvider
	private Provider appProvider;

	public void applyFlatDiscounts(WalletOperation wo) {
		List<Map<String, Object>> discountsToApply = getMatchingFlatDiscounts(wo);
		if (!discountsToApply.isEmpty()) {
			applyMatchingDiscounts(wo, discountsToApply);
		}
	}

	/**
	 * Checks that last parametrization that ongoing rated wallet operation is
	 * compliant with the fixed discount definition. Basically check if fixed
	 * discount is expired or not.
	 * 
	 * @param walletOperation : wallet operation to check with the fixed discount
	 * @param recurringPeriod : number of months the discount is valid for, or null
	 * @return true if the fixed discount still applies
	 */
	private boolean isFixedDiscountApplicable(WalletOperation walletOperation, Integer recurringPeriod) {
		// The service instance's parameters take precedence over the charge instance's.
		ICustomFieldEntity serviceOrChargeInstance = walletOperation.getServiceInstance() != null
				? walletOperation.getServiceInstance()
				: walletOperation.getChargeInstance();
		Map<String, Object> lastServiceParameters = serviceParameterService.getLastServiceParameters(serviceOrChargeInstance);
		if (lastServiceParameters == null || lastServiceParameters.isEmpty()) {
			return true;
		}
		String orderClassificationStartDateValue = (String) lastServiceParameters
				.get(ServiceParametersCFEnum.ORDER_CLASSIFICATION_START_DATE.getLabel());
		// Only the dd/MM/yyyy HH:mm:ss format is tried.
		Date orderClassificationStartDate = DateUtils.parseDate(orderClassificationStartDateValue, new String[] { "dd/MM/yyyy HH:mm:ss" });
		if (orderClassificationStartDate == null) {
			// No start date on the current parameters. Consider the discount is applicable
			return true;
		} else {
			if (recurringPeriod == null) {
				// No recurring period is defined on the discount : discount never expired
				return true;
			}
			// Add the number of months define on the discount
			Date discountValidityLimit = DateUtils.addMonthsToDate(orderClassificationStartDate, recurringPeriod);
			// Check that the start date of the ongoing rated wallet operation is before the
			// end date of the discount
			return !walletOperation.getStartDate().after(discountValidityLimit);
		}
	}

	private BigDecimal computeProratingFixedDiscount(WalletOperation walletOperation, BigDecimal fixedDiscount) {
		if (walletOperation == null || fixedDiscount == null) {
			return BigDecimal.ZERO;
		}
		BillingAccount billingAccount = walletOperation.getBillingAccount();
		Calendar billingCalendar = getInitializedBillingCalendar(billingAccount);
		if (billingCalendar == null) {
			return BigDecimal.ZERO;
		}
		Date chargeStartDate = walletOperation.getStartDate();
		Date chargeEndDate = walletOperation.getEndDate();
		double recurringChargeDays = DateUtils.daysBetween(chargeStartDate, chargeEndDate);
		// Count an empty charge period as one day
		if (recurringChargeDays <= 0) {
			recurringChargeDays = 1;
		}
		// The billing period is the calendar period surrounding the charge start date.
		Date billingPeriodStart = billingCalendar.previousCalendarDate(chargeStartDate);
		Date billingPeriodEnd = billingCalendar.nextCalendarDate(chargeStartDate);
		double billingCycleDays = DateUtils.daysBetween(billingPeriodStart, billingPeriodEnd);
		if (billingCycleDays <= 0) {
			// Avoid a division by zero below
			return BigDecimal.ZERO;
		}
		// Example: fixed discount 10, charge period 15 days, billing cycle 30 days gives
		// 10*15/30=5, rounded with the provider settings. A charge period as long as the cycle or
		// longer keeps the full discount.
		if (recurringChargeDays < billingCycleDays) {
			BigDecimal proratedDiscount = fixedDiscount.multiply(BigDecimal.valueOf(recurringChargeDays));
			return proratedDiscount.divide(BigDecimal.valueOf(billingCycleDays), appProvider.getRounding(), appProvider.getRoundingMode().getRoundingMode());
		}
		return fixedDiscount;
	}

	private Calendar getInitializedBillingCalendar(BillingAccount billingAccount) {
		if (billingAccount == null || billingAccount.getBillingCycle() == null || billingAccount.getBillingCycle().getCalendar() == null) {
			return null;
		}
		return initializeBillingCalendar(billingAccount);
	}

	private Calendar initializeBillingCalendar(BillingAccount billingAccount) {
		Date calendarInitDate = billingAccount.getSubscriptionDate() != null ? billingAccount.getSubscriptionDate()
				: billingAccount.getAuditable().getCreated();
		Calendar billingCalendar = billingAccount.getBillingCycle().getCalendar();
		// The subscription date, or else the creation date, anchors the calendar before period
		// bounds are computed from it.
		billingCalendar.setInitDate(calendarInitDate);
		return billingCalendar;
	}

	public void applyMatchingDiscounts(WalletOperation walletOperation, List<Map<String, Object>> flatDiscounts) {
		BigDecimal unitAmount = walletOperation.getUnitAmountWithoutTax();
		BigDecimal totalAmount = walletOperation.getAmountWithoutTax();
		// Without a unit amount, every discount is applied to the total amount and the derived
		// amounts are recomputed from it.
		boolean totalAmountOverride = unitAmount == null;
		boolean eBillSuppress = false;
		for (Map<String, Object> flatDiscount : flatDiscounts) {
			// Extract info : amount and percent flag
			DiscountInfoDto discountInfo = extractDiscountInfo(flatDiscount, walletOperation);
			if (discountInfo == null) {
				continue;
			}
			// Price update
			if (discountInfo.isPercent()) {
				// Several percent discounts compound: 20% then 10% gives factors 0.8*0.9=0.72, a
				// 28% reduction rather than 30%.
				BigDecimal factor = BigDecimal.ONE.subtract(discountInfo.getDiscount());
				if (totalAmountOverride) {
					totalAmount = totalAmount.multiply(factor);
				} else {
					unitAmount = unitAmount.multiply(factor);
				}
			} else {
				if (totalAmountOverride) {
					totalAmount = totalAmount.subtract(discountInfo.getDiscount());
				} else {
					unitAmount = unitAmount.subtract(discountInfo.getDiscount());
				}
			}
			eBillSuppress |= getEBillSuppressFlag(flatDiscount);
		}
		// Apply discount amounts
		walletOperation.setRawAmountWithoutTax(walletOperation.getAmountWithoutTax());
		walletOperation.setRawAmountWithTax(walletOperation.getAmountWithTax());
		if (totalAmountOverride) {
			walletOperation.setAmountWithoutTax(totalAmount);
			walletOperation.computeDerivedAmounts(appProvider.isEntreprise(), appProvider.getRounding(), appProvider.getRoundingMode());
		} else {
			ratingService.calculateAmounts(walletOperation, unitAmount, unitAmount);
		}
		// eBillSuppress
		if (eBillSuppress) {
			walletOperation.setRawAmountWithoutTax(null);
			walletOperation.setRawAmountWithTax(null);
		}
	}

	private DiscountInfoDto extractDiscountInfo(Map<String, Object> flatDiscount, WalletOperation walletOperation) {
		// Percent flag (compatibility) : default=true
		boolean percentageDiscount = true;
		Object fixedPercentageFlag = flatDiscount.get(FlatDiscountCustomTableEnum.FIXED_PERCENTAGE.getLabel());
		// The flag may be stored as Boolean or Integer. Only an explicit false or 0 selects a
		// fixed amount; null or any other value keeps the percentage default.
		if (fixedPercentageFlag instanceof Boolean && !(Boolean) fixedPercentageFlag) {
			percentageDiscount = false;
		} else if (fixedPercentageFlag instanceof Integer && ((Integer) fixedPercentageFlag == 0)) {
			percentageDiscount = false;
		}
		// Percent or amount
		if (percentageDiscount) {
			// Percent
			BigDecimal percentage = (BigDecimal) flatDiscount.get(FlatDiscountCustomTableEnum.PERCENT.getLabel());
			// Zero, negative or missing percentages yield null, so the row is skipped.
			if (percentage != null && percentage.compareTo(BigDecimal.ZERO) > 0) {
				// Convert percentage (e.g. 30) to factor (e.g. 0.3)
				return new DiscountInfoDto(true, percentage.divide(BigDecimal.valueOf(100), MathContext.DECIMAL64));
			}
		} else {
			// Amount
			BigDecimal fixedDiscount = (BigDecimal) flatDiscount.get(FlatDiscountCustomTableEnum.FIXED_DISCOUNT.getLabel());
			if (fixedDiscount != null && fixedDiscount.compareTo(BigDecimal.ZERO) > 0) {
				Integer recurringPeriod = Utils.toInteger((String) flatDiscount.get(FlatDiscountCustomTableEnum.RECURRING_PERIOD.getLabel()));
				if (!isFixedDiscountApplicable(walletOperation, recurringPeriod)) {
					return null;
				}
				// Only recurring charges are prorated; other charges get the full fixed amount.
				if (walletOperation.getChargeInstance() instanceof RecurringChargeInstance) {
					fixedDiscount = computeProratingFixedDiscount(walletOperation, fixedDiscount);
				}
				return new DiscountInfoDto(false, fixedDiscount);
			}
		}
		return null;
	}

	private boolean getEBillSuppressFlag(Map<String, Object> flatDiscount) {
		Object value = flatDiscount.get(FlatDiscountCustomTableEnum.EBILL_SUPPRESS.getLabel());
		return value instanceof Boolean && ((Boolean) value);
	}

	/**
	 * Fetch matching flat discounts from Custom Table EIR_OR_FLAT_DISCOUNT
	 * 
	 * @param walletOperation : wallet operation being rated
	 * @return the matching flat discounts, percent discounts first
	 */
	private List<Map<String, Object>> getMatchingFlatDiscounts(WalletOperation walletOperation) {
		// Build EIR_OR_FLAT_DISCOUNT query criteria
		Map<String, Object> searchCriteria = new HashMap<>();
		boolean isOneShot = walletOperation.getChargeInstance() instanceof OneShotChargeInstance;
		String migrationCode = null;
		ServiceTemplate serviceTemplate;
		ICustomFieldEntity ratedEntity;
		if (walletOperation.getServiceInstance() != null) {
			// ServiceInstance
			serviceTemplate = walletOperation.getServiceInstance().getServiceTemplate();
			ratedEntity = walletOperation.getServiceInstance();
			migrationCode = (String) walletOperation.getServiceInstance().getCfValue(ServiceInstanceCFsEnum.MIGRATION_CODE.name());
		} else {
			// Charge instance
			serviceTemplate = utilService.getServiceTemplateFromChargeInstanceCF(walletOperation.getChargeInstance());
			ratedEntity = walletOperation.getChargeInstance();
		}
		// A migration code on the service instance takes precedence over the service template's.
		if (migrationCode == null) {
			migrationCode = (String) serviceTemplate.getCfValue(ServiceTemplateCFsEnum.MIGRATION_CODE.name());
		}
		searchCriteria.put("customer_account", walletOperation.getBillingAccount().getCustomerAccount().getId());
		searchCriteria.put("eqOptional billing_account", walletOperation.getBillingAccount().getId());
		searchCriteria.put("eqOptional service_id", serviceTemplate.getId());
		searchCriteria.put("charge_type", isOneShot ? ChargeTypeEnum.O.name() : ChargeTypeEnum.R.name());
		EntityReferenceWrapper productSet = (EntityReferenceWrapper) serviceTemplate.getCfValue(ServiceTemplateCFsEnum.PRODUCT_SET.name());
		if (productSet != null) {
			searchCriteria.put("eqOptional product_set", Long.parseLong(productSet.getCode()));
		}
		Date referenceDate;
		// The same reference date selects both the valid_from/valid_to range and the service
		// parameters version.
		if (isOneShot) {
			// OneShot charge
			referenceDate = walletOperation.getOperationDate();
		} else {
			// Recurring charge
			referenceDate = walletOperation.getStartDate();
		}
		searchCriteria.put("minmaxOptionalRange valid_from valid_to", referenceDate);
		// Get last parameters CF version at referenceDate
		CustomFieldValue lastCfValue = utilService.getLastCfVersion(ratedEntity, ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name(),
				DateUtils.truncateTime(referenceDate), true);
		// Without a parameters version at the reference date, the lookup is retried with no date.
		if (lastCfValue == null) {
			lastCfValue = utilService.getLastCfVersion(ratedEntity, ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name(), null, true);
		}
		// Get classification from these parameters
		Map<String, Object> parameters = utilService.getLastCfVersionMap(ratedEntity, lastCfValue, ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
		String orderClassification = parameters == null ? null
				: (String) parameters.get(ServiceParametersCFEnum.ORDER_CLASSIFICATION.getLabel());
		if (orderClassification == null) {
			// Rows with '*' match any classification. Without a classification, only wildcard or
			// unset rows match; otherwise the comparison ignores case.
			searchCriteria.put("SQL", "(order_classification='*' OR order_classification IS NULL)");
		} else {
			// Escape quotes so the value stays a SQL string literal
			searchCriteria.put("SQL", "(order_classification='*' OR lower(order_classification)='" + orderClassification.toLowerCase().replace("'", "''") + "')");
		}
		// Apply query
		List<Map<String, Object>> flatDiscounts = customTableService.list(FlatDiscountCustomTableEnum.getCustomTableCode(), new PaginationConfiguration(searchCriteria));
		if (migrationCode != null) {
			// Check remaining flat discounts migration code match
			Iterator<Map<String, Object>> it = flatDiscounts.iterator();
			while (it.hasNext()) {
				Map<String, Object> flatDiscount = it.next();
				// The stored code acts as a prefix pattern once asterisks are removed, e.g. "AB*"
				// keeps rows whose service migration code starts with "AB". With no service
				// migration code, every row is kept; so is a row without one.
				String partialMigrationCode = Objects.toString(flatDiscount.get(FlatDiscountCustomTableEnum.MIGRATION_CODE.getLabel()), "").replace("*", "");
				if (!migrationCode.startsWith(partialMigrationCode)) {
					it.remove();
				}
			}
		}
		// Now sort the list : percent discount first, then descending valid from
		Comparator<Map<String, Object>> comparator = Comparator
				// fixed percentage = null or true (stored as Boolean or Integer: only false or 0 is a fixed amount)
				.<Map<String, Object>, Boolean>comparing(discount -> {
					Object value = discount.get(FlatDiscountCustomTableEnum.FIXED_PERCENTAGE.getLabel());
					return !Boolean.FALSE.equals(value) && !Integer.valueOf(0).equals(value);
				})
				// then order by valid from
				.thenComparing(discount -> (Date) discount.get(FlatDiscountCustomTableEnum.VALID_FROM.getLabel()));
		// Reverse the comparator ordering
		flatDiscounts.sort(comparator.reversed());
		return flatDiscounts;
	}

}
