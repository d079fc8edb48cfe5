/*
 * Rates one wallet operation. It reads the service parameter versions in force over the
 * operation's span and splits the span into periods. It groups those periods by their quantity
 * parameter and has RatingGroupService rate each group, with a prorating ratio against the
 * charge's calendar period. If group rating reports that the parameters were split or that the
 * tariff bills on another calendar, the whole rating restarts on the same wallet operation. The
 * rated operations then receive flat discounts, plus the SLA surcharge for charges that are not
 * one-shot, and each is created through WalletOperationService before the list is returned.
 */
package com.valrara.service.rating;

import com.valrara.commons.enums.ChargeTypeEnum;
import com.valrara.commons.enums.customfields.ServiceInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.commons.enums.customfields.ServiceTemplateCFsEnum;
import com.valrara.exception.RecurringCalendarChangeException;
import com.valrara.exception.ServiceParameterAddedException;
import com.valrara.service.commons.UtilService;
import com.valrara.service.tariff.TariffService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.NoChargeException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.rating.RatingGroupContextDto;
import org.cyberix.api.dto.rating.ServiceRatingParameterGroupDto;
import org.cyberix.api.dto.rating.ServiceRatingParametersDto;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.billing.ChargeInstance;
import org.cyberix.model.billing.RecurringChargeInstance;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.Calendar;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.catalog.impl.CalendarService;

/**
 * The module's rating of a charge: the platform's rating hands it the unrated wallet operation of a charge instance
 * (one-shot: at its operation date; recurring: over a period of its calendar) and it returns the rated operations,
 * persisted.
 */
@Stateless
public class ChargeRatingService {

	@Inject
	private ServiceParameterService serviceParameterService;

	@Inject
	private RatingGroupService ratingGroupService;

	@Inject
	private DiscountService discountService;

	@Inject
	private SLARatingService slaRatingService;

	@Inject
	private TariffService tariffService;

	@Inject
	private UtilService utilService;

	@Inject
	private WalletOperationService walletOperationService;

	/**
	 * Rates the operation: one rating group per quantity of the service parameters of its period, flat discounts on
	 * each rated operation, then the SLA surcharge on a period (not on a one-shot charge).
	 */
	public List<WalletOperation> rateWalletOperation(WalletOperation walletOperation) {
		ChargeInstance chargeInstance = walletOperation.getChargeInstance();
		ChargeTypeEnum chargeType = ChargeTypeEnum.resolveChargeType(chargeInstance);
		ServiceInstance serviceInstance = walletOperation.getServiceInstance();
		// Parameters come from the service instance when there is one, else from the charge
		// instance's own custom fields. In that case the template is resolved from a charge
		// instance custom field.
		ICustomFieldEntity ratedEntity = serviceInstance != null ? serviceInstance : chargeInstance;
		ServiceTemplate serviceTemplate = serviceInstance != null ? serviceInstance.getServiceTemplate() : utilService.getServiceTemplateFromChargeInstanceCF(chargeInstance);
		// A one-shot charge covers the single day from its operation date, so 5 May gives [5 May,
		// 6 May).
		Date from = chargeType.isOneShot() ? walletOperation.getOperationDate() : walletOperation.getStartDate();
		Date to = chargeType.isOneShot() ? DateUtils.addDaysToDate(from, 1) : walletOperation.getEndDate();
		boolean reimbursement = walletOperation.getChargeMode() != null && walletOperation.getChargeMode().isReimbursement();

		// An entity with no custom field values yields no versions, and so ends in the
		// NoChargeException below, as when no period is found.
		List<CustomFieldValue> versions = ratedEntity.getCfValues() == null ? null : serviceParameterService.getServiceParameters(ratedEntity, from, to, reimbursement, false, ((BusinessEntity) ratedEntity).getCode());
		List<ServiceRatingParametersDto> periods = versions == null ? new ArrayList<>() : serviceParameterService.splitRatingServiceParameters(from, to, versions);
		if (periods.isEmpty()) {
			throw new NoChargeException("No service parameters for " + ((BusinessEntity) ratedEntity).getCode() + " from " + from + " to " + to);
		}
		Map<BigDecimal, List<ServiceRatingParametersDto>> periodsByQuantity = new LinkedHashMap<>();
		for (ServiceRatingParametersDto period : periods) {
			String quantity = (String) period.getParameters().get(ServiceParametersCFEnum.QUANTITY.getLabel());
			// A blank quantity falls back to the operation's quantity. Keys compare with
			// BigDecimal.equals, which includes scale, so "2" and "2.0" form separate groups.
			BigDecimal groupQuantity = StringUtils.isBlank(quantity) ? walletOperation.getQuantity() : new BigDecimal(quantity);
			// Groups keep first-seen order: periods with quantities 2, 3, 2 give group 2 (periods
			// one and three) and then group 3.
			periodsByQuantity.computeIfAbsent(groupQuantity, q -> new ArrayList<>()).add(period);
		}

		DatePeriod calendarPeriod = new DatePeriod(from, to);
		if (chargeInstance instanceof RecurringChargeInstance) {
			RecurringChargeInstance recurringChargeInstance = (RecurringChargeInstance) chargeInstance;
			Calendar calendar = CalendarService.initializeCalendar(recurringChargeInstance.getCalendar(), recurringChargeInstance.getSubscriptionDate(), recurringChargeInstance);
			// For a recurring charge, proration is measured against the whole calendar period
			// around from, not against [from, to).
			calendarPeriod = new DatePeriod(calendar.previousCalendarDate(from), calendar.nextCalendarDate(from));
		}
		// A MAX_QUANTITY value on the template makes rating quantity based.
		boolean quantityBased = serviceTemplate.getCfValue(ServiceTemplateCFsEnum.MAX_QUANTITY.name()) != null;
		List<WalletOperation> ratedWalletOperations = new ArrayList<>();
		for (Map.Entry<BigDecimal, List<ServiceRatingParametersDto>> group : periodsByQuantity.entrySet()) {
			List<ServiceRatingParametersDto> groupPeriods = group.getValue();
			// A group spans from its first period's start to its last period's end, even across
			// periods belonging to other groups. A 10-day span in a 30-day calendar period gives a
			// ratio of 1/3.
			Date minGroupDate = groupPeriods.get(0).getPeriod().getFrom();
			Date maxGroupDate = groupPeriods.get(groupPeriods.size() - 1).getPeriod().getTo();
			RatingGroupContextDto ratingContext = new RatingGroupContextDto(new ServiceRatingParameterGroupDto(group.getKey(), group.getKey(), groupPeriods),
					walletOperation.getClone(), chargeType, quantityBased, serviceTemplate, serviceInstance, walletOperation.getBillingAccount(),
					walletOperation.getBillingAccount().getCustomerAccount().getCustomer(), walletOperation.getOfferTemplate(),
					tariffService.computeProratingRatio(calendarPeriod.getFrom(), calendarPeriod.getTo(), minGroupDate, maxGroupDate), minGroupDate,
					maxGroupDate, from, to, null, group.getKey());
			// Either exception restarts everything through recursion, so operations already rated
			// for earlier groups are dropped and all groups are rebuilt.
			try {
				ratingGroupService.rateRatingGroup(ratingContext);
			} catch (ServiceParameterAddedException e) {
				// the service parameters were split at the new value's date: rate on the new versions
				return rateWalletOperation(walletOperation);
			} catch (RecurringCalendarChangeException e) {
				// the tariff bills on another calendar: the charge takes it
				((RecurringChargeInstance) chargeInstance).setCalendar(e.getRecurringCalendar());
				return rateWalletOperation(walletOperation);
			}
			ratedWalletOperations.addAll(ratingContext.getRatedWalletOperations());
		}

		ratedWalletOperations.forEach(discountService::applyFlatDiscounts);
		// The instance's APPLY_IN_ADVANCE overrides the template's. Only Boolean TRUE counts as in
		// advance; any other value, or none, counts as not.
		Object applyInAdvance = serviceInstance == null ? null : serviceInstance.getCfValue(ServiceInstanceCFsEnum.APPLY_IN_ADVANCE.name());
		if (applyInAdvance == null) {
			applyInAdvance = serviceTemplate.getCfValue(ServiceTemplateCFsEnum.APPLY_IN_ADVANCE.name());
		}
		if (!chargeType.isOneShot()) {
			slaRatingService.applySLASurcharge(ratedWalletOperations, Boolean.TRUE.equals(applyInAdvance));
		}
		// Each operation is created only after discounts and the surcharge step have run on the
		// list.
		ratedWalletOperations.forEach(walletOperationService::create);
		return ratedWalletOperations;
	}
}
