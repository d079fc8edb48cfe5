package com.valrara.script;

import com.valrara.service.billing.impl.RatedTransactionService;
import com.valrara.service.billing.impl.WalletOperationService;
import com.valrara.service.commons.UtilService;
import com.valrara.service.order.impl.OrderService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.collections4.ListUtils;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ElementNotFoundException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.poleaccess.PoleAccessContributionDto;
import org.cyberix.api.dto.poleaccess.PoleAccessDto;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.crm.Provider;
import org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer;
import org.cyberix.service.catalog.impl.OfferTemplateService;
import org.cyberix.service.crm.impl.CustomFieldInstanceService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.cyberix.util.ApplicationProvider;

@Stateless
public class CalculatePoleAccessChargesScript extends Script {

	@Inject
	private CustomTableService customTableService;

	@Inject
	private WalletOperationService walletOperationService;

	@Inject
	private RatedTransactionService ratedTransactionService;

	@Inject
	private OrderService orderService;

	@Inject
	protected CustomFieldInstanceService customFieldInstanceService;

	@Inject
	private UtilService utilService;

	@Inject
	@ApplicationProvider
	private Provider appProvider;

	@Inject
	private OfferTemplateService offerTemplateService;

	@Inject
	@CyberixJpa
	private EntityManagerWrapper emWrapper;

	// separator to use to join contribution and billing account id in form: Contribution||BillingAccountId
	private static final String DOUBLE_VERTICAL_SLASH = "||";

	@Override
	public void execute(Map<String, Object> parameters) throws BusinessException {
		try {
			String billingDateParameter = (String) parameters.get("billingDate");
			Date billingDate = StringUtils.isBlank(billingDateParameter) ? new Date() : DateUtils.parseDate(billingDateParameter);

			String offerTemplateCode = (String) parameters.get("offerTemplateCode");
			if (StringUtils.isBlank(offerTemplateCode)) {
				throw new ValidationException("The offer template code is missing.");
			}

			OfferTemplate offerTemplate = offerTemplateService.findByCode(offerTemplateCode);
			if (offerTemplate == null) {
				throw new ElementNotFoundException(offerTemplateCode, OfferTemplate.class.getSimpleName());
			}

			// remove previously calculated WOs and RTs with the same billing date
			utilService.removeWosAndRts(offerTemplate.getId(), billingDate);

			List<Map<String, Object>> poleAccesses = getPoleAccesses(billingDate);
			if (poleAccesses == null || poleAccesses.isEmpty()) {
				throw new ValidationException("No pole access found for processing on "
						+ DateUtils.formatDateWithPattern(billingDate, "dd/MM/yyyy HH:mm:ss"));
			}
			// counting & creating pole access contributions
			calculatePoleAccessContributions(poleAccesses, billingDate);

		} catch (Exception ex) {
			String message = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			throw new BusinessException(String.format("Error during pole access charge calculation: %s", message));
		}
	}

	/**
	 * Fetches all valid pole accesses data for the provided billing date
	 * 
	 * @param billingDate billing date
	 * @return a list of pole accesses data
	 */
	private List<Map<String, Object>> getPoleAccesses(Date billingDate) {
		if (billingDate == null) {
			return Collections.emptyList();
		}

		String sql = "SELECT pole.id, pole.billing_account_id, pole.subscription_id, pole.bar_code"
				+ " FROM EIR_POLE_ACCESS pole WHERE pole.start_date <= :billingDate AND (pole.end_date > :billingDate OR pole.end_date IS NULL)"
				+ " ORDER BY pole.billing_account_id, pole.subscription_id, pole.bar_code";

		Session session = customTableService.getEntityManager().unwrap(Session.class);
		SQLQuery query = session.createSQLQuery(sql);
		query.setParameter("billingDate", billingDate);
		query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);

		return (List<Map<String, Object>>) query.list();
	}

	/**
	 * Calculates and persists pole access contributions based on the given list of pole accesses for the specified billing date.<br>
	 * For each billing account, the pole access contribution is computed as:<br>
	 * <code>contribution_percentage = 1 / (C_SO_HOME_OWNER_COUNT + 1)</code><br>
	 * Where <code>C_SO_HOME_OWNER_COUNT</code> is the number of pole accesses (billing accounts) sharing the same pole (bar code),
	 * and the result is rounded to 4 decimal places with no percentage conversion.
	 * 
	 * @param poleAccesses the list of pole accesses for which to calculate contributions
	 * @param billingDate  the billing date for which the contributions should be recorded
	 */
	private void calculatePoleAccessContributions(List<Map<String, Object>> poleAccesses, Date billingDate) {

		Map<String, List<Long>> billingAccountsByPole = new HashMap<>();
		Map<Long, List<PoleAccessDto>> polesByBillingAccount = new HashMap<>();

		for (Map<String, Object> poleAccess : poleAccesses) {
			long poleAccessId = ((BigInteger) poleAccess.get("id")).longValue();
			String barCode = (String) poleAccess.get("bar_code");
			Long billingAccountId = ((BigInteger) poleAccess.get("billing_account_id")).longValue();
			Long subscriptionId = ((BigInteger) poleAccess.get("subscription_id")).longValue();

			PoleAccessDto dto = new PoleAccessDto(poleAccessId, barCode, subscriptionId, billingAccountId);

			billingAccountsByPole.computeIfAbsent(barCode, k -> new ArrayList<>()).add(billingAccountId);
			polesByBillingAccount.computeIfAbsent(billingAccountId, k -> new ArrayList<>()).add(dto);
		}

		Map<String, Set<PoleAccessDto>> polesByContribution = new HashMap<>();
		Set<Long> poleAccessIds = new HashSet<>();
		List<PoleAccessContributionDto> poleAccessContributions = new ArrayList<>();

		for (Map.Entry<Long, List<PoleAccessDto>> entry : polesByBillingAccount.entrySet()) {
			Long billingAccountId = entry.getKey();
			List<PoleAccessDto> poleAccessDtos = entry.getValue();

			for (PoleAccessDto dto : poleAccessDtos) {
				BigDecimal contribution = BigDecimal.ONE.divide(BigDecimal.valueOf(billingAccountsByPole.get(dto.getBarCode()).size() + 1), 4, RoundingMode.HALF_DOWN);

				polesByContribution.computeIfAbsent(contribution + DOUBLE_VERTICAL_SLASH + billingAccountId, k -> new HashSet<>()).add(dto);
				poleAccessIds.add(dto.getPoleAccessId());
				poleAccessContributions.add(new PoleAccessContributionDto(dto.getPoleAccessId(), contribution, billingDate));
			}
		}

		// Remove previously calculated pole access contributions
		removePoleAccessContributions(new ArrayList<>(poleAccessIds), billingDate);

		// Create pole access contributions
		createPoleAccessContributions(poleAccessContributions);

		// create Wallet operations and rated transactions
		createWOsAndRTs(polesByContribution, billingDate);

	}

	/**
	 * For each unique (contribution, billingAccountId) pair, creates a WalletOperation (if not already created for the associated subscription).
	 * The tariff is calculated as:<br>
	 * <code>tariff = amountWithoutTax × contribution × numPoles</code>
	 * 
	 * @param polesByContribution map keyed by "contribution||billingAccountId" and associated with a set of related PoleAccessDto
	 * @param billingDate         the billing date for which to create wallet operations
	 */
	private void createWOsAndRTs(Map<String, Set<PoleAccessDto>> polesByContribution, Date billingDate) {
		Map<Long, WalletOperation> walletOperations = new HashMap<>();

		for (Map.Entry<String, Set<PoleAccessDto>> entry : polesByContribution.entrySet()) {
			List<String> keys = Arrays.asList(entry.getKey().split(Pattern.quote(DOUBLE_VERTICAL_SLASH)));
			BigDecimal contribution = new BigDecimal(keys.get(0));
			Long billingAccountId = Long.parseLong(keys.get(1));
			Set<PoleAccessDto> poleAccessDtos = entry.getValue();

			Optional<PoleAccessDto> optional = poleAccessDtos.stream().findFirst();
			if (optional.isEmpty()) {
				continue;
			}
			PoleAccessDto dto = optional.get();
			Long subscriptionId = dto.getSubscriptionId();

			walletOperations.computeIfAbsent(subscriptionId, sid -> utilService.createWalletOperation(billingAccountId, sid, billingDate));

			WalletOperation walletOperation = walletOperations.get(subscriptionId);

			if (walletOperation != null) {
				WalletOperation clone = walletOperation.getClone();
				int polesCount = poleAccessDtos.size();
				String description = polesCount + (polesCount > 1 ? " Poles " : " Pole ") + "@" + contribution.multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP) + "%";

				BigDecimal tariff = clone.getAmountWithoutTax().multiply(contribution).multiply(BigDecimal.valueOf(polesCount));

				utilService.updateWOAndRT(clone, description, tariff);
			}
		}
	}

	/**
	 * Deletes stored pole access contributions from the database table "eir_pole_access_contribution"
	 * based on the provided list of IDs and billing date.
	 * 
	 * @param ids         The list of Pole Access IDs
	 * @param billingDate The billing date to match against contributions.
	 * @return the number of deleted rows
	 */
	private int removePoleAccessContributions(List<Long> ids, Date billingDate) {

		AtomicInteger updated = new AtomicInteger(0);
		if (ids == null || ids.isEmpty() || billingDate == null) {
			return 0;
		}

		String baseQuery = "DELETE FROM eir_pole_access_contribution WHERE billing_date = :billing_date";
		List<List<Long>> batches = ListUtils.partition(ids, 32767);

		batches.forEach(sublist -> {
			String query = baseQuery + " AND pole_access_id IN ("
					+ sublist.stream().map(String::valueOf).collect(Collectors.joining(", ")) + ")";

			updated.addAndGet(getEntityManager()
					.createNativeQuery(query)
					.setParameter("billing_date", billingDate)
					.executeUpdate());
		});

		return updated.get();
	}

	/**
	 * Persists the given list of pole access contributions into the database table "eir_pole_access_contribution".
	 * Each contribution is inserted using values from the provided PoleAccessContributionDto objects.
	 * The insertions are performed in batches of 500.
	 *
	 * @param poleAccessContributions The list of pole access contributions to be persisted in the database.
	 */
	private void createPoleAccessContributions(List<PoleAccessContributionDto> poleAccessContributions) {
		if (poleAccessContributions == null || poleAccessContributions.isEmpty()) {
			return;
		}

		EntityManager em = getEntityManager();
		Session hibernateSession = em.unwrap(Session.class); // Unwrap Hibernate session

		hibernateSession.doWork(connection -> {
			try {
				String sql = "INSERT INTO eir_pole_access_contribution (pole_access_id, billing_date, contribution_percentage) VALUES (?, ?, ?)";
				try (PreparedStatement ps = connection.prepareStatement(sql)) {
					int count = 0;

					for (PoleAccessContributionDto dto : poleAccessContributions) {
						ps.setLong(1, dto.getPoleAccessId());
						ps.setTimestamp(2, new Timestamp(dto.getBillingDate().getTime()));
						ps.setBigDecimal(3, dto.getContribution());
						ps.addBatch();

						count++;
						if (count % 500 == 0) {
							ps.executeBatch();
						}
					}

					ps.executeBatch();
				}
			} catch (SQLException e) {
				log.error("Failed to insert into eir_pole_access_contribution", e);
				throw e;
			}
		});
	}

	protected EntityManager getEntityManager() {
		return emWrapper.getEntityManager();
	}

}
