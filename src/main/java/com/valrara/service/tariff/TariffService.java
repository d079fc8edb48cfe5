package com.valrara.service.tariff;

import com.valrara.commons.enums.ChargeTypeEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.commons.enums.customtables.CustomTableEnum;
import com.valrara.commons.enums.customtables.TariffPlanCustomTableEnum;
import com.valrara.commons.enums.customtables.TariffPlanMapCustomTableEnum;
import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;
import com.valrara.commons.utils.TransformationRulesHandler;
import com.valrara.service.commons.ImportService;
import com.valrara.service.order.impl.OrderService;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.Customer;
import org.cyberix.service.custom.CustomTableService;

/**
 * Tariffs: the staged tariff file workflow, the tariff export, and the tariff lookup and proration of rating.
 */
@Stateless
public class TariffService {

	@Inject
	private CustomTableService customTableService;

	@Inject
	private OrderService orderService;

	@Inject
	private ImportService importService;

	private static final String STAGE_TABLE = CustomTableEnum.EIR_OR_TARIFF_STAGE.getCode();
	private static final String VALID_TABLE = CustomTableEnum.EIR_OR_TARIFF.getCode();
	private static final List<String> MANDATORY_FIELDS = Arrays.asList("offer", "tariff_plan", "service", "charge_type", "price");
	/** Offers (column %s) whose category has the offer type :offerType. */
	private static final String OFFERS_OF_TYPE = "SELECT o.%s FROM cat_offer_template o JOIN cat_product_offer_tmpl_cat ass ON ass.product_id = o.id"
			+ " JOIN cat_offer_template_category cat ON cat.id = ass.offer_template_cat_id"
			+ " WHERE o.type = 'OFFER' AND lower(CAST(cat.cf_values AS json)->'offerType'->0->>'string') = lower(:offerType)";

	/**
	 * The share of the period [from, to) that [innerFrom, innerTo) covers, by days; a null innerTo is open, 0 without
	 * overlap.
	 */
	public double computeProratingRatio(Date from, Date to, Date innerFrom, Date innerTo) {
		double days = DateUtils.daysBetween(from, to);
		DatePeriod overlap = DateUtils.getPeriodOverlap(from, to, innerFrom, innerTo);
		if (days <= 0 || overlap == null) {
			return 0;
		}
		return DateUtils.daysBetween(overlap.getFrom(), overlap.getTo()) / days;
	}

	/**
	 * The parameters rating derives for the subscription (label to String value): the workplace zones and exchange
	 * codes of its current end points.
	 */
	public Map<String, Object> calculateDerivedParameters(String subscriptionCode, Map<String, Object> parameters, DatePeriod period, Date operationDate,
			ServiceTemplate serviceTemplate) {
		Map<String, Object> derivedParameters = new HashMap<>();
		Map<String, Object> endPointValues = subscriptionCode == null ? null : orderService.resolveWorkplaceZoneAndExchangeCode(subscriptionCode);
		if (endPointValues != null) {
			endPointValues.forEach((name, value) -> {
				if (value != null) {
					derivedParameters.put(ServiceParametersCFEnum.valueOf(name).getLabel(), value.toString());
				}
			});
		}
		return derivedParameters;
	}

	/**
	 * The EIR_OR_TARIFF rows of the customer's tariff plan for the offer (EIR_OR_TARIFF_PLAN_MAP), else of the offer's
	 * default plan, for the service and charge type, whose attribute columns are empty or equal to the service
	 * parameter of the same name, in the quantity band when quantity based, up to the distance when one is given,
	 * valid at the date or over the period; grouped by validity (latest start first), best (lowest) priority first.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getMatchingTariffs(Customer customer, OfferTemplate offerTemplate, ServiceTemplate serviceTemplate, ChargeTypeEnum chargeType,
			BigDecimal totalQuantity, Date operationDate, DatePeriod period, Map<String, Object> serviceParameters, boolean quantityBased) {
		EntityManager entityManager = customTableService.getEntityManager();
		List<Number> planIds = customer == null ? new ArrayList<>() : entityManager.createNativeQuery("SELECT m." + TariffPlanMapCustomTableEnum.TARIFF_PLAN_ID.getLabel()
				+ " FROM " + TariffPlanMapCustomTableEnum.getCustomTableCode() + " m JOIN " + TariffPlanCustomTableEnum.getCustomTableCode() + " p ON p.id = m."
				+ TariffPlanMapCustomTableEnum.TARIFF_PLAN_ID.getLabel() + " WHERE m." + TariffPlanMapCustomTableEnum.CUSTOMER_ID.getLabel() + " = :customerId AND p.offer_id = :offerId")
				.setParameter("customerId", customer.getId()).setParameter("offerId", offerTemplate.getId()).getResultList();
		if (planIds.isEmpty()) {
			planIds = entityManager.createNativeQuery("SELECT id FROM " + TariffPlanCustomTableEnum.getCustomTableCode() + " WHERE offer_id = :offerId AND isdefault")
					.setParameter("offerId", offerTemplate.getId()).getResultList();
		}
		if (planIds.isEmpty()) {
			return new ArrayList<>();
		}
		QueryBuilder queryBuilder = new QueryBuilder("SELECT * FROM " + ValidTariffCustomTableEnum.getCustomTableCode());
		queryBuilder.addCriterionInList(ValidTariffCustomTableEnum.TARIFF_PLAN_ID.getLabel(), planIds.stream().map(Number::longValue).collect(Collectors.toList()), "IN", false);
		queryBuilder.addCriterion(ValidTariffCustomTableEnum.OFFER_ID.getLabel(), "=", offerTemplate.getId(), false);
		queryBuilder.addCriterion(ValidTariffCustomTableEnum.SERVICE_ID.getLabel(), "=", serviceTemplate.getId(), false);
		queryBuilder.addCriterion(ValidTariffCustomTableEnum.CHARGE_TYPE.getLabel(), "=", chargeType.name(), false);
		for (ServiceParametersCFEnum parameter : ServiceParametersCFEnum.values()) {
			String column = parameter.getLabel();
			if (TransformationRulesHandler.KEY_FIELDS.contains(column) && parameter != ServiceParametersCFEnum.CHARGE_TYPE) {
				Object value = serviceParameters.get(column);
				if (value == null || StringUtils.isBlank(value.toString())) {
					queryBuilder.addSqlCriterion(column + " IS NULL", null, null);
				} else {
					queryBuilder.addCriterion(column, "=", value.toString(), false, true);
				}
			}
		}
		if (quantityBased) {
			queryBuilder.addCriterion(ValidTariffCustomTableEnum.QUANTITY_FROM.getLabel(), "<=", totalQuantity, false, true);
			queryBuilder.addCriterion(ValidTariffCustomTableEnum.QUANTITY_TO.getLabel(), ">=", totalQuantity, false, true);
		}
		String distance = (String) serviceParameters.get(ServiceParametersCFEnum.DISTANCE.getLabel());
		if (StringUtils.isNotBlank(distance)) {
			queryBuilder.addCriterion(ValidTariffCustomTableEnum.DISTANCE_FROM.getLabel(), "<=", new BigDecimal(distance), false, true);
		}
		Date from = period == null ? operationDate : period.getFrom();
		if (period == null) {
			queryBuilder.addCriterion(ValidTariffCustomTableEnum.VALID_FROM.getLabel(), "<=", operationDate, false, true);
		} else {
			queryBuilder.addCriterion(ValidTariffCustomTableEnum.VALID_FROM.getLabel(), "<", period.getTo(), false, true);
		}
		queryBuilder.addCriterion(ValidTariffCustomTableEnum.VALID_TO.getLabel(), ">", from, false, true);
		queryBuilder.addOrderMultiCriterion(ValidTariffCustomTableEnum.VALID_FROM.getLabel(), false, ValidTariffCustomTableEnum.VALID_TO.getLabel(), true);
		queryBuilder.addOrderMultiCriterion(ValidTariffCustomTableEnum.PRIORITY.getLabel(), true, ValidTariffCustomTableEnum.DISTANCE_FROM.getLabel(), true);
		return queryBuilder.getNativeQuery(entityManager, true).list();
	}

	/**
	 * Validates the staged tariffs of the file for the offer type: each row is marked VALID, or REJECTED with why.
	 */
	public void validateTariffs(String offerType, Long fileId) throws BusinessException {
		TransformationRulesHandler handler = importService.getTransformationRules(offerType);
		importService.validateFile(STAGE_TABLE, fileId, record -> checkTariff(record, handler));
	}

	/**
	 * Copies the file's valid staged tariffs into EIR_OR_TARIFF, codes turned into ids, with their priority and hash code.
	 * A file not validated, or validated for another offer type, is refused.
	 */
	public void activateTariff(String offerType, Long fileId) throws BusinessException {
		TransformationRulesHandler handler = importService.getTransformationRules(offerType);
		List<Map<String, Object>> records = importService.getRecordsToActivate(STAGE_TABLE, fileId);
		for (Map<String, Object> record : records) {
			if (!isOfferOfType((String) record.get("offer"), handler.getOfferType())) {
				throw new BusinessException("File " + fileId + " was not validated for offer type " + offerType);
			}
		}
		for (Map<String, Object> record : records) {
			importService.setPriority(record, handler);
			importService.setHashCode(record, handler);
			customTableService.create(VALID_TABLE, importService.toValidRecord(record, handler.getValidTableFields(), handler.getReferences()));
			importService.setActivated(STAGE_TABLE, record);
		}
	}

	/** Withdraws the staged tariffs of the file. */
	public void cancelTariff(Long fileId) throws BusinessException {
		importService.cancelFile(STAGE_TABLE, fileId);
	}

	/**
	 * Writes the tariffs of the offer type (export type) of the valid table, or of the stage table, filtered and paged
	 * as asked, to the named CSV file.
	 */
	public File exportTariff(ExportDto exportDto) throws BusinessException {
		TransformationRulesHandler handler = importService.getTransformationRules(exportDto.getExportType());
		String criterion = exportDto.isExportValidTable() ? "offer_id IN (" + String.format(OFFERS_OF_TYPE, "id") + ")"
				: "offer IN (" + String.format(OFFERS_OF_TYPE, "code") + ")";
		return importService.exportRecords(exportDto.isExportValidTable() ? VALID_TABLE : STAGE_TABLE, exportDto.getPagingAndFiltering(), criterion,
				"offerType", handler.getOfferType(), exportDto.getFileName(), exportDto.getFileFormatCode());
	}

	/** Why a staged tariff cannot pass for the offer type, or null. */
	private String checkTariff(Map<String, Object> record, TransformationRulesHandler handler) {
		List<String> errors = new ArrayList<>();
		String error = importService.checkRecord(record, MANDATORY_FIELDS, handler.getReferences());
		if (error != null) {
			errors.add(error);
		}
		if ("R".equals(record.get("charge_type")) && record.get("rec_calendar") == null) {
			errors.add("Missing rec_calendar of a recurring tariff");
		}
		String offer = (String) record.get("offer");
		if (offer != null && importService.findId("cat_offer_template", offer) != null && !isOfferOfType(offer, handler.getOfferType())) {
			errors.add("Offer " + offer + " is not of offer type " + handler.getOfferType());
		}
		return errors.isEmpty() ? null : String.join("; ", errors);
	}

	private boolean isOfferOfType(String offerCode, String offerType) {
		return !customTableService.getEntityManager().createNativeQuery(String.format(OFFERS_OF_TYPE, "id") + " AND o.code = :code")
				.setParameter("offerType", offerType).setParameter("code", offerCode).setMaxResults(1).getResultList().isEmpty();
	}
}
