package com.valrara.script;

import com.valrara.commons.enums.customtables.SubDuctTariffTableEnum;
import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;
import com.valrara.service.commons.UtilService;
import com.valrara.service.order.impl.OrderService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ElementNotFoundException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.dto.subduct.SubDuctDto;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer;
import org.cyberix.service.catalog.impl.OfferTemplateService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;

@Stateless
public class CalculateSubDuctSegmentChargesScript extends Script implements Serializable {

	@Inject
	private CustomTableService customTableService;

	@Inject
	private UtilService utilService;

	@Inject
	private OrderService orderService;

	@Inject
	private OfferTemplateService offerTemplateService;

	// separator to use to join segment code and billing account id in form: SegmentCode||BillingAccountId
	private static final String DOUBLE_VERTICAL_SLASH = "||";

	@Override
	public void execute(Map<String, Object> parameters) throws BusinessException {

		try {

			// BILLING DATE

			String billingDateParam = (String) parameters.get("billingDate");
			Date billingDate = StringUtils.isBlank(billingDateParam) ? new Date() : DateUtils.parseDate(billingDateParam);

			// OFFER TEMPLATE

			String offerTemplateCode = (String) parameters.get("offerTemplateCode");
			if (StringUtils.isBlank(offerTemplateCode)) {
				throw new ValidationException("The offer template is missing");
			}

			OfferTemplate offerTemplate = offerTemplateService.findByCode(offerTemplateCode);
			if (offerTemplate == null) {
				throw new ElementNotFoundException(offerTemplateCode, OfferTemplate.class.getSimpleName());
			}

			// STANDARD UNIT

			String stdUnitParam = (String) parameters.get("standardUnit(cm2)");
			if (StringUtils.isBlank(stdUnitParam)) {
				throw new ValidationException("Missing standardUnit param");
			}
			BigDecimal standardUnit = Utils.toBigDecimal(stdUnitParam);
			if (standardUnit == null) {
				throw new ValidationException("standardUnit param is invalid");
			}
			standardUnit = standardUnit.multiply(BigDecimal.valueOf(100L));

			List<Map<String, Object>> subDuctSegments = getSubDuctSegments(billingDate);

			if (subDuctSegments == null || subDuctSegments.isEmpty()) {
				throw new ValidationException("No segments found for billing date " + DateUtils.formatDateWithPattern(billingDate, "dd/MM/yyyy HH:mm:ss"));
			}

			// remove previously calculated WOs and RTs with the same billing date
			utilService.removeWosAndRts(offerTemplate.getId(), billingDate);

			// calculating sub-duct tariffs and creating WOs and RTs
			calculateSubDuctTariffs(subDuctSegments, billingDate, standardUnit);

		} catch (Exception ex) {
			throw new BusinessException("Error during sub-duct charging: " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
		}
	}

	/**
	 * Calculates sub duct tariffs from the provided list of segment records.
	 *
	 * <p>This method:
	 * <ul>
	 * <li>Maps raw data into SubDuctDto instances.</li>
	 * <li>Combines segment and billing account info into grouped keys.</li>
	 * <li>Calculates tariffs for each segment and subscription using the defined standard unit.</li>
	 * <li>Creates wallet operations and rated transactions based on these tariffs.</li>
	 * </ul>
	 * @param subDuctSegments raw segment records retrieved from the database
	 * @param billingDate     the billing date used for tariff calculation
	 * @param standardUnit    area in cm2 used in calculating the tariff for a segment
	 * @throws BusinessException if wallet or tariff processing fails
	 */
	private void calculateSubDuctTariffs(List<Map<String, Object>> subDuctSegments, Date billingDate, BigDecimal standardUnit) throws BusinessException {

		Map<String, List<SubDuctDto>> groupedSubDucts = new HashMap<>();

		// iterate over the list of segment records and map to SubDuctDto
		for (Map<String, Object> record : subDuctSegments) {
			Long segmentId = ((BigInteger) record.get("segment_id")).longValue();
			String segmentCode = (String) record.get("segment_code");
			String segmentLength = (String) record.get("segment_length");
			Long billingAccountId = ((BigInteger) record.get("billing_account_id")).longValue();
			Long subscriptionId = ((BigInteger) record.get("subscription_id")).longValue();
			String segmentArea = (String) record.get("segment_area");

			// get tariff price & tariff description from tariff custom table
			Map<String, Object> tariff = utilService.getMatchingTariff(billingAccountId, subscriptionId, billingDate);
			BigDecimal configuredTariff = tariff.get(ValidTariffCustomTableEnum.PRICE.getLabel()) != null ? (BigDecimal) tariff.get(ValidTariffCustomTableEnum.PRICE.getLabel()) : BigDecimal.ZERO;
			String description = (String) tariff.get(ValidTariffCustomTableEnum.DESCRIPTION.getLabel());

			SubDuctDto dto = new SubDuctDto(segmentId, segmentCode, segmentLength, billingAccountId, subscriptionId, segmentArea, configuredTariff, description, billingDate);

			// Combining segmentCode and billingAccountId into a single key
			String key = dto.getSegmentCode() + DOUBLE_VERTICAL_SLASH + dto.getBillingAccountId();

			groupedSubDucts.computeIfAbsent(key, k -> new ArrayList<>()).add(dto);
		}

		// Process each unique pair of segmentCode and billingAccountId
		// <subscription id, wallet operation>
		Map<Long, WalletOperation> walletOperations = new HashMap<>();

		for (Map.Entry<String, List<SubDuctDto>> entry : groupedSubDucts.entrySet()) {
			String[] parts = entry.getKey().split("\\|\\|");
			Long billingAccountId = Long.parseLong(parts[1]);

			Map<Long, List<SubDuctDto>> subscriptions = calculateSubDuctTariff(entry.getValue(), standardUnit);
			createWOsAndRTs(billingAccountId, subscriptions, walletOperations, billingDate);
		}
	}

	/**
	 * Calculates and assigns tariffs to each duct based on segment area, configured tariff, and length.
	 * <p>
	 * Ducts are first sorted by configured tariff in descending order, then by segment area in descending order.
	 * The algorithm then processes the segments in two stages:
	 * </p>
	 *
	 * <ul>
	 *   <li><b>Stage 1:</b> Accumulates area until the sum exceeds the given {@code standardUnit}. Only the first duct is charged
	 *       the base tariff {@code tariff * length}.</li>
	 *   <li><b>Stage 2:</b> Prorates the charge on the segment whose area pushes the total over the standard unit and all
	 *       subsequent ducts. If the segment entirely falls within this stage:
	 *       <ul>
	 *         <li>Only the prorated part is charged.</li>
	 *         <li>Prorated tariff formula: {@code (segmentArea / standardUnit) * tariff * length}</li>
	 *       </ul>
	 *   </li>
	 *   <li>If the transition occurs mid-segment:
	 *       <ul>
	 *         <li>Part 1 (base): {@code tariff * length} if it is the first duct, otherwise zero</li>
	 *         <li>Part 2 (prorated): {@code (residueArea / standardUnit) * tariff * length}</li>
	 *       </ul>
	 *   </li>
	 * </ul>
	 *
	 * <p>
	 * Each {@link SubDuctDto} is updated with:
	 * </p>
	 * <ul>
	 *   <li>{@code segmentAreaPart1}: area included in the base tariff</li>
	 *   <li>{@code segmentAreaPart2}: area eligible for prorated tariff</li>
	 *   <li>{@code calculatedTariffPart1}: Base tariff charged</li>
	 *   <li>{@code calculatedTariffPart2}: Prorated tariff charged</li>
	 * </ul>
	 *
	 * @param subDucts     List of sub-duct segments to process.
	 * @param standardUnit Threshold area used to determine prorated charges.
	 * @return A map with each subscription ID (Long) and its corresponding list of processed {@link SubDuctDto}s.
	 */
	private Map<Long, List<SubDuctDto>> calculateSubDuctTariff(List<SubDuctDto> subDucts, BigDecimal standardUnit) {

		Map<Long, List<SubDuctDto>> result = new HashMap<>();

		if (subDucts.isEmpty()) {
			return result;
		}

		// Sort descending by configured tariff
		subDucts.sort((a, b) -> {
			int cmp = b.getConfiguredTariff().compareTo(a.getConfiguredTariff());
			if (cmp != 0) {
				return cmp;
			}
			// If tariffs are equal, sort by segmentArea descending
			BigDecimal areaA = retainDigitFromString(a.getSegmentArea(), BigDecimal.ZERO);
			BigDecimal areaB = retainDigitFromString(b.getSegmentArea(), BigDecimal.ZERO);
			return areaB.compareTo(areaA); // Descending
		});

		BigDecimal accumulated = BigDecimal.ZERO;
		SubDuctDto prorated = null;

		// process each subDuctSegment
		for (SubDuctDto dto : subDucts) {
			boolean isFirst = accumulated.compareTo(BigDecimal.ZERO) == 0;
			BigDecimal area = retainDigitFromString(dto.getSegmentArea(), BigDecimal.ZERO);
			BigDecimal length = retainDigitFromString(dto.getSegmentLength(), BigDecimal.ZERO);

			BigDecimal part1;
			BigDecimal part2 = null;
			BigDecimal tariff1 = null;
			BigDecimal tariff2 = null;

			if (prorated == null) {
				// we haven't reached the stage 2 yet
				if (accumulated.add(area).compareTo(standardUnit) > 0) {
					// stage 2
					part1 = standardUnit.subtract(accumulated);
					part2 = area.subtract(part1);

					// note that it can be proved that tariff1 is zero if part1 is zero
					tariff1 = isFirst ? dto.getConfiguredTariff().multiply(length) : BigDecimal.ZERO;
					tariff2 = part2.divide(standardUnit, 6, RoundingMode.HALF_UP) // prorated
							.multiply(dto.getConfiguredTariff())
							.multiply(length);

					prorated = dto;
				} else {
					// stage 1
					part1 = area;
					tariff1 = isFirst ? dto.getConfiguredTariff().multiply(length) : BigDecimal.ZERO;

					accumulated = accumulated.add(area);
				}
			} else {
				// stage 2
				part1 = area;
				tariff1 = area.divide(standardUnit, 6, RoundingMode.HALF_UP).multiply(dto.getConfiguredTariff()).multiply(length); // prorated
			}

			updateSubDuctDto(dto, part1, part2, tariff1, tariff2);

			updateSubDuctTariff(dto);

			result.computeIfAbsent(dto.getSubscriptionId(), k -> new ArrayList<>()).add(dto);
		}
		return result;
	}

	private void updateSubDuctDto(SubDuctDto dto, BigDecimal area1, BigDecimal area2, BigDecimal tariff1, BigDecimal tariff2) {
		dto.setSegmentAreaPart1(area1 != null ? addUnit(area1, dto.getSegmentArea()) : null);
		dto.setSegmentAreaPart2(area2 != null ? addUnit(area2, dto.getSegmentArea()) : null);

		dto.setCalculatedTariffPart1(tariff1 != null ? tariff1.setScale(12, RoundingMode.HALF_UP) : null);
		dto.setCalculatedTariffPart2(tariff2 != null ? tariff2.setScale(12, RoundingMode.HALF_UP) : null);
	}

	private List<Map<String, Object>> getSubDuctSegments(Date billingDate) {

		if (billingDate == null) {
			return Collections.emptyList();
		}

		String sql = "SELECT sub.segment_id, seg.segment_code, seg.segment_length, sub.billing_account_id, sub.subscription_id, sub.segment_area"
				+ " FROM EIR_SUB_DUCT_SEGMENT sub JOIN EIR_SEGMENT seg ON seg.id = sub.segment_id"
				+ " WHERE sub.start_date <= :billingDate AND (sub.end_date > :billingDate OR sub.end_date IS NULL)"
				+ " ORDER BY sub.segment_id, sub.billing_account_id, sub.subscription_id";

		Session session = customTableService.getEntityManager().unwrap(Session.class);
		SQLQuery query = session.createSQLQuery(sql);
		query.setParameter("billingDate", billingDate);
		query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);

		return (List<Map<String, Object>>) query.list();
	}

	@SuppressWarnings("unchecked")
	private void updateSubDuctTariff(SubDuctDto dto) throws BusinessException {

		ObjectMapper mapper = new ObjectMapper();
		Map<String, Object> values = mapper.convertValue(dto, HashMap.class);

		orderService.saveCustomTable(SubDuctTariffTableEnum.getCustomTableCode(), values);
	}

	/**
	 * Processes wallet operations for a given billing account and its associated subscriptions.
	 *
	 * <p>For each subscription in the provided map: <ul> <li>Retrieves or creates a wallet operation for the billing
	 * account and subscription.</li> <li>Iterates over all sub-duct segments associated with that subscription to: <ul>
	 * <li>Clone the wallet operation.</li> <li>Calculate the total tariff.</li> <li>Set custom field attributes.</li>
	 * <li>Create or update the wallet operation and rated transactions.</li> </ul> </li> </ul>
	 *
	 * @param billingAccountId the ID of the billing account for which to process wallet operations
	 * @param subscriptions    the map of subscription IDs to their corresponding list of sub-duct DTOs
	 * @param walletOperations cache of previously created wallet operations, keyed by subscription ID
	 * @param billingDate      the billing date used for the wallet operations
	 * @throws BusinessException if any error occurs during wallet operation or RTs processing
	 */
	private void createWOsAndRTs(Long billingAccountId, Map<Long, List<SubDuctDto>> subscriptions, Map<Long, WalletOperation> walletOperations, Date billingDate) throws BusinessException {
		if (subscriptions == null || subscriptions.isEmpty()) {
			return;
		}

		for (Map.Entry<Long, List<SubDuctDto>> entry : subscriptions.entrySet()) {
			Long subscriptionId = entry.getKey();
			List<SubDuctDto> subDuctList = entry.getValue();

			walletOperations.computeIfAbsent(subscriptionId, k -> {
				return utilService.createWalletOperation(billingAccountId, subscriptionId, billingDate);
			});

			for (SubDuctDto dto : subDuctList) {
				WalletOperation wo = walletOperations.get(subscriptionId).getClone();

				BigDecimal totalTariff = BigDecimal.ZERO;

				if (dto.getSegmentAreaPart1() != null && dto.getSegmentAreaPart2() != null) {
					totalTariff = dto.getCalculatedTariffPart1().add(dto.getCalculatedTariffPart2());
				} else if (dto.getSegmentAreaPart1() != null) {
					totalTariff = dto.getCalculatedTariffPart1();
				}

				wo.setCfValue("SEGMENT_CODE", dto.getSegmentCode());

				utilService.updateWOAndRT(wo, dto.getConfiguredTariffDescription(), totalTariff);
			}
		}
	}

	/**
	 * Appends a measurement unit to the given value by extracting the unit from the measurement string.
	 * <p>
	 * If the measurement string contains alphabetic characters, they are extracted and used as the unit. If no alphabetic characters
	 * are found or the measurement string is blank, no unit is appended.
	 * </p>
	 *
	 * @param value       the value to which the unit will be appended
	 * @param measurement the measurement string containing a value and possibly a unit (e.g. "5.2m", "3 cm")
	 * @return the value with the appropriate unit appended, or just the value if no unit is found
	 */
	private String addUnit(BigDecimal value, String measurement) {
		return addUnit(value, measurement, null);
	}

	private String addUnit(BigDecimal value, String measurement, String defaultUnit) {
		if (value == null || StringUtils.isBlank(measurement)) {
			return String.valueOf(value);
		}

		String unit = retainUnit(measurement, defaultUnit);

		return StringUtils.isBlank(unit) ? String.valueOf(value) : (value + " " + unit);
	}

	/**
	 * Extracts alphabetic characters from the given UOM (Unit of Measurement) string.
	 * <p>
	 * If the UOM is blank or contains no alphabetic characters, the {@code defaultUnitOfMeasurement} parameter is returned.
	 * </p>
	 *
	 * @param measurement                the measurement value containing alphabetic characters (e.g. "5m")
	 * @param defaultUnitOfMeasurement (optional) the fallback unit if none is detected in the UOM string
	 * @return the extracted unit (e.g. "m") or the specified default unit if none is found
	 */
	private String retainUnit(String measurement, String defaultUnitOfMeasurement) {
		String unit = StringUtils.isBlank(measurement) ? null : measurement.replaceAll("[^a-zA-Z]", "");
		if (StringUtils.isBlank(unit)) {
			unit = defaultUnitOfMeasurement;
		}
		return unit != null ? unit.trim() : unit;
	}

	private BigDecimal retainDigitFromString(String value, BigDecimal defaultNum) {
		return Utils.toBigDecimal(value.replaceAll("[^0-9?.]", ""), defaultNum);
	}
}
