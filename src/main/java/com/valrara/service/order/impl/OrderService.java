/*
 * Extends the platform order service with lookups and updates used while processing orders. It
 * finds related or conflicting orders through native PostgreSQL queries on the ord_order JSON
 * custom-field column, and it reads and writes subscription endpoint, association, pole-access,
 * SLA and migrated-circuit records held in custom tables. Endpoint and association lookups share
 * one pattern: rows are filtered by subscription and end, and the latest version is chosen by
 * start date, then version, then id, either with ROW_NUMBER() in SQL or by a descending sort that
 * takes the first row. Overlap checks pair a get* query, which returns null rather than an empty
 * list, with an is* method that tolerates a single hit when that hit is the caller's last known
 * version. The OrderDto's entities map is the only state shared across calls, caching entity ids
 * by class simple name and code.
 */
package com.valrara.service.order.impl;

import com.valrara.commons.enums.EndEnum;
import com.valrara.commons.enums.customfields.OrderCFsEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.commons.enums.customtables.AssociationCustomTableEnum;
import com.valrara.commons.enums.customtables.EndPointCustomTableEnum;
import com.valrara.commons.enums.customtables.MigratedCircuitWhitelistCustomTableEnum;
import com.valrara.commons.enums.customtables.MigratedCircuitsCustomTableEnum;
import com.valrara.commons.enums.customtables.PoleAccessTableEnum;
import com.valrara.service.commons.UtilService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;
import javax.inject.Inject;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.api.dto.custom.CustomTableRecordDto;
import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrderLineDto;
import org.cyberix.api.exception.CyberixApiException;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.model.order.Order;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer;
import org.cyberix.service.base.BusinessService;
import org.cyberix.service.custom.CustomTableService;
import org.primefaces.model.SortOrder;

@Stateless(name = "EirOrderService")
@Specializes
public class OrderService extends org.cyberix.service.order.OrderService {

    /**
     * Supplies custom-table templates, query builders, filtered listing, value conversion and raw
     * updates to most of the endpoint, association, SLA and pole-access methods below.
     */
    @Inject
    private CustomTableService customTableService;

    /**
     * Used only by saveCustomTable and updateCustomTable, which write through the API DTO layer
     * instead of going through customTableService.
     */
    @Inject
    private CustomTableApi customTableApi;

    /**
     * Provides addOverlapCriteria, the shared date-range condition appended by the overlap lookups
     * and by the SLA check.
     */
    @Inject
    private UtilService utilService;

    /**
     * Looks for another order in DEFERRED or COMPLETED status whose ORDER_REF_ID custom field
     * equals the given code. A blank code or no match returns null.
     */
    public Order findComplementaryOrder(String orderCode) {

        if (!StringUtils.isBlank(orderCode)) {
            QueryBuilder queryBuilder = new QueryBuilder(Order.class, "o", null);
            queryBuilder.addCriterion("code", "!=", orderCode, true);
            // Orders in any status other than these two are never returned, even if they reference
            // the code.
            queryBuilder.addCriterionInList("status", new ArrayList<>(Arrays.asList(OrderStatusEnum.DEFERRED, OrderStatusEnum.COMPLETED)), " in ", false);

            // The enum name is concatenated into the SQL fragment as the JSON key, while the
            // compared code itself is bound as the refOrderCode parameter.
            queryBuilder.addSqlCriterion("varcharFromJson(cfValues, " + OrderCFsEnum.ORDER_REF_ID.name() + ", string) =:refOrderCode", "refOrderCode", orderCode);
            List<Order> orders = queryBuilder.getQuery(getEntityManager()).getResultList();
            // No ordering is applied, so when several orders reference the code, the one returned
            // is whichever row the database yields first.
            if (!orders.isEmpty()) {
                return orders.get(0);
            }
        }

        return null;
    }

    /**
     * Returns the code of one other order in PENDING, REJECTED or WAITING status whose SERVICE_IDS
     * are compared against this DTO's service ids. The result is empty when the DTO has no lines,
     * no usable ids or no match.
     */
    public Optional<String> findFirstConflictingOrderCode(OrderDto orderDto) {
        List<OrderLineDto> orderLines=orderDto.getOrderLines();
        if (orderLines == null || orderLines.isEmpty()) {
            return Optional.empty();
        }
        // The ids come from extractValidServiceIds, so codes starting with 00- never take part in
        // the conflict search.
        Set<String> serviceIds = extractValidServiceIds(orderLines);
        if (serviceIds.isEmpty()) {
            return Optional.empty();
        }
        // The doubled backslashes leave \:\: in the SQL, which Hibernate emits as the PostgreSQL
        // :: cast instead of reading :jsonb as a named parameter. :serviceIds is replaced as text
        // for each batch, while :orderCode is a real bound parameter.
        String sql = "SELECT code FROM ord_order " + "WHERE code <> :orderCode " + "AND status IN ('PENDING','REJECTED','WAITING') " + "AND cf_values\\:\\:jsonb->'SERVICE_IDS'->0->'listString' ^| array[:serviceIds]";

        // The ids are split into slices of at most this many values. For 70000 ids the loop covers
        // indexes 0 to 32762, 32763 to 65525 and 65526 to 69999.
        int MAX_SERVICE_IDS_PER_BATCH = 32763;
        // Copying the set into a list gives stable indexes for subList. The order across batches
        // follows set iteration and carries no meaning.
        List<String> serviceIdList = new ArrayList<>(serviceIds);

        for (int i = 0; i < serviceIdList.size(); i += MAX_SERVICE_IDS_PER_BATCH) {
            int endIndex = Math.min(i + MAX_SERVICE_IDS_PER_BATCH, serviceIdList.size());
            List<String> batch = serviceIdList.subList(i, endIndex);

            // Each batch replaces the placeholder with quoted literals built by getStringFromList,
            // so only that batch's values are embedded in the SQL.
            @SuppressWarnings("unchecked") List<String> result = getEntityManager()
                    .createNativeQuery(sql.replace(":serviceIds", getStringFromList(batch)))
                    .setParameter("orderCode", orderDto.getOrderCode())
                    .setMaxResults(1) // Get first match only
                    .getResultList();

            // The method returns on the first batch with a hit, so later batches are never queried
            // once a conflict is found.
            if (result != null && !result.isEmpty()) {
                return Optional.of(result.get(0));
            }
        }
        return Optional.empty();
    }

    /**
     * Collects the subscription codes an order touches, at most two per line, deduplicated in a
     * set.
     */
    public Set<String> extractValidServiceIds(List<OrderLineDto> orderLines) {
        if (orderLines == null || orderLines.isEmpty()) {
            return Collections.emptySet();
        }

        // Codes with the 00- prefix are dropped only after flattening. A line whose original code
        // is 00-5 therefore does not fall back to its current code; it contributes only its
        // reference code.
        return orderLines.stream()
                .flatMap(line -> {
                    List<String> codes = new ArrayList<>(2);
                    // The original subscription code takes precedence, and the current code is
                    // used only when the original is blank. Example: original X1, current X2 and
                    // reference R1 give X1 and R1.
                    if (StringUtils.isNotBlank(line.getOriginalSubscriptionCode())) {
                        codes.add(line.getOriginalSubscriptionCode());
                    } else if (StringUtils.isNotBlank(line.getSubscriptionCode())) {
                        codes.add(line.getSubscriptionCode());
                    }
                    // The reference code is added independently of the branch above, so it appears
                    // even when both other codes are blank.
                    if (StringUtils.isNotBlank(line.getRefSubscriptionCode())) {
                        codes.add(line.getRefSubscriptionCode());
                    }
                    return codes.stream();
                })
                .filter(code -> !code.startsWith("00-"))
                .collect(Collectors.toSet());
    }

    /**
     * Decides whether a new endpoint version for the given end, starting at endPointStartDate,
     * clashes with existing rows. Any overlap counts, except when the only overlapping row is the
     * caller's last version and the new start is not before either of that row's dates.
     */
    public boolean isOverlapEndPoint(Long subscriptionId, String endPointEnd, Date endPointStartDate, Map<String, Object> lastEndPoint) {
        List<Map<String, Object>> overlappingEndpoints = getOverlapEndPoints(subscriptionId, endPointEnd, endPointStartDate);
        // getOverlapEndPoints returns null instead of an empty list, so both checks are needed.
        if (overlappingEndpoints == null || overlappingEndpoints.isEmpty()) {
            return false;
        }
        // If exactly one overlapping endpoint exists, check if it matches the last endpoint ID
        if (overlappingEndpoints.size() == 1 && lastEndPoint != null) {
            Map<String, Object> overlappingEndpoint = overlappingEndpoints.get(0);
            // Both ids are cast to BigInteger. A row whose id holds another numeric type would
            // fail the cast rather than compare unequal.
            BigInteger lastEndpointId = (BigInteger) lastEndPoint.get(EndPointCustomTableEnum.ID.getLabel());
            BigInteger overlappingEndpointId = (BigInteger) overlappingEndpoint.get(EndPointCustomTableEnum.ID.getLabel());
            // Compare endpoint IDs
            if (lastEndpointId != null && lastEndpointId.equals(overlappingEndpointId)) {
                // Reaching this point requires endPointStartDate and the row's start date to be
                // non-null, because Date.before is called on the new start with the row's date as
                // argument.
                Date currentStartDate = (Date) overlappingEndpoint.get(EndPointCustomTableEnum.EP_START.getLabel());
                Date currentEndDate = (Date) overlappingEndpoint.get(EndPointCustomTableEnum.EP_END_DATE.getLabel());
                // Worked example with an existing row from day 10 to day 20. A new start on day 25
                // sets both flags true and returns false. A start on day 15 leaves startsAfterEnd
                // false and returns true. A start on day 5 also returns true.
                boolean startsAfterCurrent = !endPointStartDate.before(currentStartDate);
                // An open-ended row (null end date) counts as already passed, so for such a row
                // only the start comparison decides.
                boolean startsAfterEnd = currentEndDate == null || !endPointStartDate.before(currentEndDate);
                // No overlap if new start is after or at both start and end
                return !startsAfterCurrent || !startsAfterEnd;
            }
        }
        // Two or more overlaps, an unknown last version, or a single overlap on a different row
        // all count as a clash.
        return true;
    }

    /**
     * Runs the overlap query for one subscription and end, letting utilService add the range
     * condition on the start and end-date columns from endPointStart, with no upper bound passed.
     */
    public List<Map<String, Object>> getOverlapEndPoints(Long subscriptionId, String endPointEnd, Date endPointStart) {
        QueryBuilder queryBuilder = customTableService.getQuery(EndPointCustomTableEnum.getCustomTableCode(), null, null);
        queryBuilder.addCriterion(EndPointCustomTableEnum.SUBSCRIPTION_ID.getLabel(), "=", subscriptionId, false);
        queryBuilder.addCriterion(EndPointCustomTableEnum.EP_END.getLabel(), "=", endPointEnd, true);
        utilService.addOverlapCriteria(queryBuilder, EndPointCustomTableEnum.EP_START.getLabel(), EndPointCustomTableEnum.EP_END_DATE.getLabel(), endPointStart, null);
        Query query = queryBuilder.getNativeQuery(getEntityManager(), true);
        // Each row is read as a map from column label to value, the shape from which
        // isOverlapEndPoint reads ids and dates.
        List<Map<String, Object>> endPoints = query.list();
        // Empty results are turned into null, which callers must test for.
        return (endPoints == null || endPoints.isEmpty()) ? null : endPoints;
    }

    /**
     * Applies the same decision as isOverlapEndPoint to association rows and their ASSOCSTART and
     * ASSOC_END_DATE columns; the same day-based example holds.
     */
    public boolean isOverlapAssociation(Long subscriptionId, String associationEnd, Date associationStartDate, Map<String, Object> lastAssociation) {
        List<Map<String, Object>> overlappingAssociations = getOverlapAssociations(subscriptionId, associationEnd, associationStartDate);
        if (overlappingAssociations == null || overlappingAssociations.isEmpty()) {
            return false;
        }
        // If exactly one overlapping association exists, check if it matches the last association ID
        if (overlappingAssociations.size() == 1 && lastAssociation != null) {
            Map<String, Object> overlappingAssociation = overlappingAssociations.get(0);
            BigInteger lastAssocId = (BigInteger) lastAssociation.get(AssociationCustomTableEnum.ID.getLabel());
            BigInteger overlapAssocId = (BigInteger) overlappingAssociation.get(AssociationCustomTableEnum.ID.getLabel());
            // Compare association IDs
            if (lastAssocId != null && lastAssocId.equals(overlapAssocId)) {
                Date currentStartDate = (Date) overlappingAssociation.get(AssociationCustomTableEnum.ASSOCSTART.getLabel());
                Date currentEndDate = (Date) overlappingAssociation.get(AssociationCustomTableEnum.ASSOC_END_DATE.getLabel());
                // As with endpoints, associationStartDate and the row's start date must be
                // non-null here.
                boolean startsAfterCurrent = !associationStartDate.before(currentStartDate);
                boolean startsAfterEnd = currentEndDate == null || !associationStartDate.before(currentEndDate);
                // No overlap if new start is after or at both start and end
                return !startsAfterCurrent || !startsAfterEnd;
            }
        }
        // Any case not resolved by the single last-version comparison is treated as an overlap.
        return true;
    }

    /**
     * Association counterpart of getOverlapEndPoints: it filters by subscription and ASSOCEND and
     * returns null when there are no rows.
     */
    public List<Map<String, Object>> getOverlapAssociations(Long subscriptionId, String associationEnd, Date associationStartDate) {
        QueryBuilder queryBuilder = customTableService.getQuery(AssociationCustomTableEnum.getCustomTableCode(), null, null);
        queryBuilder.addCriterion(AssociationCustomTableEnum.SUBSCRIPTION_ID.getLabel(), "=", subscriptionId, false);
        queryBuilder.addCriterion(AssociationCustomTableEnum.ASSOCEND.getLabel(), "=", associationEnd, true);
        utilService.addOverlapCriteria(queryBuilder, AssociationCustomTableEnum.ASSOCSTART.getLabel(), AssociationCustomTableEnum.ASSOC_END_DATE.getLabel(), associationStartDate, null);
        Query query = queryBuilder.getNativeQuery(getEntityManager(), true);
        List<Map<String, Object>> associations = query.list();
        return (associations == null || associations.isEmpty()) ? null : associations;
    }

    /**
     * Returns the most recent endpoint row for a subscription and end, or null when either
     * argument is missing or nothing matches.
     */
    public Map<String, Object> findLastVersionEndPoint(Long subscriptionId, String endpointEnd) {
        if (subscriptionId != null && !StringUtils.isBlank(endpointEnd)) {
            Map<String, Object> filters = new HashMap<>();
            filters.put(EndPointCustomTableEnum.SUBSCRIPTION_ID.getLabel(), subscriptionId);
            filters.put(EndPointCustomTableEnum.EP_END.getLabel(), endpointEnd);
            // Sorting by start date then id in descending order and taking the first row picks the
            // latest version. The id breaks ties between rows that share a start date.
            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filters, EndPointCustomTableEnum.EP_START.getLabel() + ", " + EndPointCustomTableEnum.ID.getLabel(), SortOrder.DESCENDING);
            List<Map<String, Object>> listEndPoints = customTableService.list(EndPointCustomTableEnum.getCustomTableCode(), paginationConfiguration);
            if (!listEndPoints.isEmpty()) {
                return listEndPoints.get(0);
            }
        }

        return null;
    }

    /**
     * Association counterpart of findLastVersionEndPoint, with the same null rules and the same
     * start-then-id descending choice.
     */
    public Map<String, Object> findLastVersionAssociation(Long subscriptionId, String associationEnd) {
        if (subscriptionId != null && !StringUtils.isBlank(associationEnd)) {
            Map<String, Object> filters = new HashMap<>();
            filters.put(AssociationCustomTableEnum.SUBSCRIPTION_ID.getLabel(), subscriptionId);
            filters.put(AssociationCustomTableEnum.ASSOCEND.getLabel(), associationEnd);
            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filters, AssociationCustomTableEnum.ASSOCSTART.getLabel() + ", " + AssociationCustomTableEnum.ID.getLabel(), SortOrder.DESCENDING);
            List<Map<String, Object>> listAssociations = customTableService.list(AssociationCustomTableEnum.getCustomTableCode(), paginationConfiguration);
            if (!listAssociations.isEmpty()) {
                return listAssociations.get(0);
            }
        }

        return null;
    }

    /**
     * Returns endpoint rows of one subscription and end that are in effect on epstart: started on
     * or before it, and ending on or after it or never ending. Several versions can match, unlike
     * the ROW_NUMBER queries below.
     */
    public List<Map<String, Object>> findEndPoints(Long subscriptionId, String endPointEnd, Date epstart) {
        QueryBuilder queryBuilder = customTableService.getQuery(EndPointCustomTableEnum.getCustomTableCode(), null, null);
        queryBuilder.addCriterion(EndPointCustomTableEnum.EP_START.getLabel(), " <= ", epstart, false, false);
        // The end-date condition is added as raw SQL because it needs an OR with IS NULL; epstart
        // is still bound as a parameter.
        queryBuilder.addSqlCriterion("(" + EndPointCustomTableEnum.EP_END_DATE.getLabel() + ">=:epstart OR " + EndPointCustomTableEnum.EP_END_DATE.getLabel() + " IS NULL )", "epstart", epstart);
        queryBuilder.addCriterion(EndPointCustomTableEnum.SUBSCRIPTION_ID.getLabel(), "=", subscriptionId, true);
        queryBuilder.addCriterion(EndPointCustomTableEnum.EP_END.getLabel(), "=", endPointEnd, false);
        // Orders by start date and then end date, so callers see the matching versions in a fixed
        // sequence.
        queryBuilder.addOrderMultiCriterion(EndPointCustomTableEnum.EP_START.getLabel(), false, EndPointCustomTableEnum.EP_END_DATE.getLabel(), false);
        Query query = queryBuilder.getNativeQuery(getEntityManager(), true);
        return query.list();
    }

    /**
     * Returns at most one endpoint for each of ends A and B. Among rows in effect on epStart, it
     * picks the one with the latest start date, then the highest version, then the highest id.
     */
    public List<Map<String, Object>> findEndPoints(Long subscriptionId, Date epStart) {
        // SELECT * over the ranked subquery also carries the rn column into each map, where it
        // always equals 1. The date filter runs before ranking, so a later version starting after
        // epStart never hides an earlier one that is in effect.
        String sql = "SELECT * " + "FROM ( " + "    SELECT e.id, " + "           e.subscription_id, " + "           e.item_id, " + "           e.item_component_id, " + "           e.ep_name, " + "           e.ep_type, " + "           e.ep_end, " + "           e.ep_version, " + "           e.ep_start_date, " + "           e.ep_end_date, " + "           e.ep_address, " + "           e.address_line_1, " + "           e.address_line_2, " + "           e.address_line_3, " + "           e.address_line_4, " + "           e.address_line_5, " + "           e.county, " + "           e.postal_district, " + "           e.country, " + "           e.eir_code, " + "           e.ep_id, " + "           e.ep_status, " + "           e.ep_state, " + "           e.ep_order, " + "           e.address_id, " + "           e.exchange_code, " + "           e.workplace_zone, " + "           e.ard_key, " + "           ROW_NUMBER() OVER ( " + "               PARTITION BY e.ep_end " + "               ORDER BY e.ep_start_date DESC, " + "                        e.ep_version DESC, " + "                        e.id DESC " + "           ) AS rn " + "    FROM EIR_SUB_ENDPOINT e " + "    WHERE e.subscription_id = :subscriptionId " + "      AND e.ep_end IN ('A', 'B') " + "      AND e.ep_start_date <= :epStart " + "      AND (e.ep_end_date >= :epStart OR e.ep_end_date IS NULL) " + ") ranked " + "WHERE ranked.rn = 1";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("subscriptionId", subscriptionId);
        query.setParameter("epStart", epStart);

        // The transformer turns each row into a map keyed by column alias, keeping the column
        // order.
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        return query.list();
    }

    /**
     * Uses the same ranking as the date-bound variant but no date filter, so the latest A and B
     * rows are returned even if they have already ended.
     */
    public List<Map<String, Object>> findLastEndpoints(Long subscriptionId) {
        String sql = "SELECT * " + "FROM ( " + "    SELECT e.id, " + "           e.subscription_id, " + "           e.item_id, " + "           e.item_component_id, " + "           e.ep_name, " + "           e.ep_type, " + "           e.ep_end, " + "           e.ep_version, " + "           e.ep_start_date, " + "           e.ep_end_date, " + "           e.ep_address, " + "           e.address_line_1, " + "           e.address_line_2, " + "           e.address_line_3, " + "           e.address_line_4, " + "           e.address_line_5, " + "           e.county, " + "           e.postal_district, " + "           e.country, " + "           e.eir_code, " + "           e.ep_id, " + "           e.ep_status, " + "           e.ep_state, " + "           e.ep_order, " + "           e.address_id, " + "           e.exchange_code, " + "           e.workplace_zone, " + "           e.ard_key, " + "           ROW_NUMBER() OVER ( " + "               PARTITION BY e.ep_end " + "               ORDER BY e.ep_start_date DESC, " + "                        e.ep_version DESC, " + "                        e.id DESC " + "           ) AS rn " + "    FROM EIR_SUB_ENDPOINT e " + "    WHERE e.subscription_id = :subscriptionId " + "      AND e.ep_end IN ('A', 'B') " + ") ranked " + "WHERE ranked.rn = 1";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("subscriptionId", subscriptionId);

        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        return query.list();
    }

    /**
     * Variant of the in-effect lookup that filters by a list of EP_TYPE values instead of a single
     * end, so rows of several types and ends can come back together.
     */
    public List<Map<String, Object>> findEndPoints(Long subscriptionId, List<String> endPointsType, Date epstart) {
        QueryBuilder queryBuilder = customTableService.getQuery(EndPointCustomTableEnum.getCustomTableCode(), null, null);
        queryBuilder.addCriterion(EndPointCustomTableEnum.EP_START.getLabel(), " <= ", epstart, false, false);
        queryBuilder.addSqlCriterion("(" + EndPointCustomTableEnum.EP_END_DATE.getLabel() + ">=:epstart OR " + EndPointCustomTableEnum.EP_END_DATE.getLabel() + " IS NULL )", "epstart", epstart);
        queryBuilder.addCriterion(EndPointCustomTableEnum.SUBSCRIPTION_ID.getLabel(), "=", subscriptionId, true);
        queryBuilder.addCriterionInList(EndPointCustomTableEnum.EP_TYPE.getLabel(), endPointsType, " in ", false);
        queryBuilder.addOrderMultiCriterion(EndPointCustomTableEnum.EP_START.getLabel(), false, EndPointCustomTableEnum.EP_END_DATE.getLabel(), false);
        Query query = queryBuilder.getNativeQuery(getEntityManager(), true);
        return query.list();
    }

    /**
     * Writes one endpoint row back to its table. The template's field definitions are loaded and
     * validated, the map is converted to column values through them, and the converted map is
     * passed to update for the template's database table.
     */
    public void updateEndPoint(Map<String, Object> values) throws BusinessException {

        CustomEntityTemplate cet = customTableService.getCET(EndPointCustomTableEnum.getCustomTableCode());
        Map<String, CustomFieldTemplate> cfts = customTableService.retrieveAndValidateCfts(cet, false);
        // The input is wrapped in a one-element list because convertValues works on lists; get(0)
        // takes back that single converted map.
        List<Map<String, Object>> newValues = customTableService.convertValues(Collections.singletonList(values), cfts.values(), false);
        customTableService.update(cet.getDbTablename(), newValues.get(0));
    }

    /**
     * Performs the same three steps as updateEndPoint, applied to the association custom table.
     */
    public void updateAssociation(Map<String, Object> values) throws BusinessException {
        CustomEntityTemplate cet = customTableService.getCET(AssociationCustomTableEnum.getCustomTableCode());

        Map<String, CustomFieldTemplate> cfts = customTableService.retrieveAndValidateCfts(cet, false);
        List<Map<String, Object>> newValues = customTableService.convertValues(Collections.singletonList(values), cfts.values(), false);
        customTableService.update(cet.getDbTablename(), newValues.get(0));
    }

    /**
     * Loads an order by code and, when withValidation is set, rejects orders that are COMPLETED,
     * CANCELLED or IN_PROGRESS; every other status passes.
     */
    public Order getOrder(String orderCode, boolean withValidation) throws BusinessException {

        Order order = findByCode(orderCode);
        // A missing order always raises ValidationException, whether or not validation is
        // requested.
        if (order == null) {
            throw new ValidationException("The order " + orderCode + " is not found");
        }

        if (withValidation) {

            OrderStatusEnum status = order.getStatus();
            if (status == OrderStatusEnum.COMPLETED) {
                throw new ValidationException("The order " + orderCode + " is already completed!");
            } else if (status == OrderStatusEnum.CANCELLED) {
                throw new ValidationException("The order " + orderCode + " is already cancelled!");
            } else if (status == OrderStatusEnum.IN_PROGRESS) {
                throw new ValidationException("The order " + orderCode + " is being processed, try to reprocess/release it later");
            }
        }

        return order;
    }

    /**
     * Shortcut with no XML schema and with status validation on.
     */
    public OrderDto getOrderDto(String orderCode) throws BusinessException {
        return getOrderDto(orderCode, null);
    }

    /**
     * Shortcut that keeps status validation on.
     */
    public OrderDto getOrderDto(String orderCode, String xmlSchema) throws BusinessException {
        return getOrderDto(orderCode, xmlSchema, true);
    }

    /**
     * Loads the order through getOrder, so the same missing-order and status rules apply before
     * parsing.
     */
    public OrderDto getOrderDto(String orderCode, String xmlSchema, boolean withValidation) throws BusinessException {
        Order order = getOrder(orderCode, withValidation);
        return getOrderDto(order, xmlSchema);
    }

    /**
     * Rebuilds the DTO from the XML stored in ORDER_ORIGINAL_MESSAGE, then overlays the persisted
     * id and status and keeps the raw XML. The id and status therefore reflect the stored order,
     * not the message content.
     */
    public OrderDto getOrderDto(Order order, String xmlSchema) throws BusinessException {

        String xmlOrder = (String) order.getCfValue(OrderCFsEnum.ORDER_ORIGINAL_MESSAGE.name());
        // Without the stored message there is nothing to parse, so the method fails with
        // BusinessException rather than returning a partial DTO.
        if (StringUtils.isBlank(xmlOrder)) {
            throw new BusinessException("The ORDER_ORIGINAL_MESSAGE custom field is missing");
        }

        OrderDto orderDto = Utils.getDtoFromXml(xmlOrder, OrderDto.class, xmlSchema);
        orderDto.setOrderId(order.getId());
        orderDto.setStatus(order.getStatus());
        orderDto.setOriginalXmlOrder(xmlOrder);

        return orderDto;
    }

    /**
     * Returns codes of HELD orders whose HELD_BY custom field (the first entry's string value)
     * names the given order, excluding that order itself.
     */
    public List<String> getHeldOrdersToReprocess(String orderCode) {
        String query = "SELECT code " + "FROM ord_order " + "where code <> :code AND status = 'HELD' " + "AND (cf_values\\:\\:JSON->'HELD_BY'->0->>'string') = :code";

        return this.getEntityManager().createNativeQuery(query).setParameter("code", orderCode).getResultList();
    }

    /**
     * Returns ids of other WAITING orders whose SERVICE_IDS are compared through the ^| operator
     * with the given circuit ids. It uses the same text substitution as
     * findFirstConflictingOrderCode, but without batching.
     */
    public List<Long> findWaitingOrders(String orderCode, List<String> circuitIds) {
        String query = "SELECT id " + "FROM ord_order " + "where code <> :code " + "AND status = 'WAITING' " + "AND cf_values\\:\\:jsonb->'SERVICE_IDS'->0->'listString'  ^| array[:serviceIds]";
        // A null or empty circuitIds list becomes a single quoted literal through
        // getStringFromList, so the array expression never ends up empty. The ids are read as
        // BigInteger and converted to Long below.
        List<BigInteger> orderIds = this.getEntityManager()
                .createNativeQuery(query.replace(":serviceIds", getStringFromList(circuitIds)))
                .setParameter("code", orderCode).getResultList();
        return orderIds.stream().map(BigInteger::longValue).collect(Collectors.toList());
    }

    /**
     * Loads all WAITING orders as entities, ordered by code.
     */
    public List<Order> getWaitingOrders() {
        QueryBuilder queryBuilder = new QueryBuilder(Order.class, "a", null);
        queryBuilder.addCriterion("status", "=", OrderStatusEnum.WAITING, false);
        queryBuilder.addOrderCriterion("code", true);
        return queryBuilder.getQuery(getEntityManager()).getResultList();
    }

    /**
     * Tells whether a row exists in the eir_or_sla custom table for the service template and SLA
     * code whose valid_from to valid_to range overlaps slaDate.
     */
    public boolean isSlaConfigurationExist(Long serviceTemplateId, String slaCode, Date slaDate) {
        QueryBuilder queryBuilder = customTableService.getQuery("eir_or_sla", null, null);
        queryBuilder.addCriterion("service_id", "=", serviceTemplateId, false, true);
        queryBuilder.addCriterion("code", "=", slaCode, false);
        utilService.addOverlapCriteria(queryBuilder, "valid_from", "valid_to", slaDate, null);
        Query query = queryBuilder.getNativeQuery(getEntityManager(), true);
        List<Map<String, Object>> slaConfigs = query.list();
        return !(slaConfigs == null || slaConfigs.isEmpty());

    }

    /**
     * Builds the comma-separated quoted list spliced into the array[...] expressions. Example: the
     * values a and b'c become 'a','b''c'. A null or empty list gives '' so the array keeps one
     * element.
     */
    private String getStringFromList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return "''";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                result.append(",");
            }
            // Single quotes are doubled so that each value stays one SQL string literal
            result.append("'").append(String.valueOf(list.get(i)).replace("'", "''")).append("'");
        }
        return result.toString();
    }

    /**
     * Resolves an entity by code through a per-order cache. The DTO's entities map links keys of
     * the form SimpleName_code to ids, so a repeat lookup for the same code goes through findById
     * first.
     */
    public <E extends BusinessEntity> E findEntityByIdOrCode(BusinessService<E> businessService, OrderDto orderDto, String code) {
        if (businessService == null || orderDto == null || StringUtils.isBlank(code)) {
            return null;
        }

        // we try to find the entity by its id in the map of loaded entities.
        E entity = null;
        // Example: for an entity class with simple name Foo and code C1, the key is Foo_C1.
        String key = businessService.getEntityClass().getSimpleName() + "_" + code;
        // The cached value is cast to Long, so a value stored under this key with another type
        // would fail the cast.
        Long id = (Long) orderDto.getEntities().get(key);
        if (id != null) {
            // we suppose that we retrieve our entity
            entity = businessService.findById(id);
        }

        // we check by code and store it in our map of loaded entities.
        if (entity == null) {
            // Reached when nothing was cached or the cached id no longer finds an entity. A
            // successful code lookup overwrites the key with the current id.
            entity = businessService.findByCode(code);
            if (entity != null) {
                orderDto.getEntities().put(key, entity.getId());
            }
        }

        return entity;
    }

    /**
     * Changes an entity's code, persists it through the service, and moves its cache entry from
     * the old code key to the new one. When any argument is missing it returns null and changes
     * nothing.
     */
    public <E extends BusinessEntity> E updateEntityCode(BusinessService<E> businessService, E entity, OrderDto orderDto, String newCode) {
        if (businessService == null || entity == null || orderDto == null || StringUtils.isBlank(newCode)) {
            return null;
        }

        // The old code must be captured before setCode; otherwise the stale cache key could not be
        // removed.
        String oldCode = entity.getCode();

        entity.setCode(newCode);
        // The entity returned by update is the one whose id is cached and returned to the caller.
        entity = businessService.update(entity);

        String simpleName = businessService.getEntityClass().getSimpleName();
        orderDto.getEntities().remove(simpleName + "_" + oldCode);
        orderDto.getEntities().put(simpleName + "_" + newCode, entity.getId());

        return entity;
    }

    /**
     * Returns ids of PENDING or IN_PROGRESS orders whose ORDER_DELAY custom field has a long value
     * of 15000 or more. Orders without that value are excluded by the not-null test before the
     * BIGINT cast.
     */
    public List<Long> getOrdersFromQuarantine() {
        String query = "SELECT id " + "FROM ord_order " + "where (status = 'PENDING' or status = 'IN_PROGRESS') " + "and cf_values\\:\\:JSON->'ORDER_DELAY'->0 ->>'long' is not null " + "and (cf_values\\:\\:JSON->'ORDER_DELAY'->0 ->>'long')\\:\\:BIGINT >= 15000";

        List<BigInteger> orderIds = this.getEntityManager().createNativeQuery(query).getResultList();
        return orderIds.stream().map(BigInteger::longValue).collect(Collectors.toList());
    }

    /**
     * Returns the latest pole-access row for a subscription and bar code, sorted by start date
     * then id descending. Unlike the endpoint and association lookups, a missing argument or no
     * match returns an empty map rather than null.
     */
    public Map<String, Object> findPoleAccess(Long subscriptionId, String barCodePole) {
        if (subscriptionId != null && !StringUtils.isBlank(barCodePole)) {
            Map<String, Object> filters = new HashMap<>();
            filters.put(PoleAccessTableEnum.SUBSCRIPTION_ID.getLabel(), subscriptionId);
            filters.put(PoleAccessTableEnum.BAR_CODE.getLabel(), barCodePole);
            PaginationConfiguration paginationConfiguration = new PaginationConfiguration(filters, PoleAccessTableEnum.START_DATE.getLabel() + ", " + PoleAccessTableEnum.ID.getLabel(), SortOrder.DESCENDING);
            List<Map<String, Object>> listPoleAccesses = customTableService.list(PoleAccessTableEnum.getCustomTableCode(), paginationConfiguration);
            if (!listPoleAccesses.isEmpty()) {
                return listPoleAccesses.get(0);
            }
        }

        return Collections.emptyMap();
    }

    /**
     * Creates one custom-table row through the API and returns the id read from the record DTO
     * after create. The caller therefore receives the new id only when create has set it on that
     * DTO.
     */
    public Long saveCustomTable(String customTableCode, Map<String, Object> values) throws CyberixApiException, BusinessException {
        UnitaryCustomTableDataDto dto = new UnitaryCustomTableDataDto();
        dto.setCustomTableCode(customTableCode);
        CustomTableRecordDto value = new CustomTableRecordDto(values);
        dto.setValue(value);
        customTableApi.create(dto);
        return dto.getValue().getId();
    }

    /**
     * Update counterpart of saveCustomTable: it sends the same single-record DTO shape to
     * customTableApi.update and returns nothing.
     */
    public void updateCustomTable(String customTableCode, Map<String, Object> values) throws CyberixApiException, BusinessException {
        UnitaryCustomTableDataDto dto = new UnitaryCustomTableDataDto();
        dto.setCustomTableCode(customTableCode);
        CustomTableRecordDto value = new CustomTableRecordDto(values);
        dto.setValue(value);
        customTableApi.update(dto);
    }

    /**
     * Returns the distinct subscriptions that have an open association pointing to the given
     * parent circuit, sorted by id. A null or blank circuit id gives null, and a null query result
     * gives an empty list.
     */
    public List<Long> findAssociationSubscriptionIds(String parentCircuitId) {

        if (parentCircuitId == null || parentCircuitId.isBlank()) {
            return null;
        }

        // Only open rows (null end date) are ranked, so the latest open association per
        // subscription and end is chosen. Because only subscription_id is selected, DISTINCT
        // collapses the A, B, C, F and X ends of one subscription into a single id.
        String sql = "SELECT DISTINCT ranked.subscription_id " + "FROM ( " + "    SELECT " + "        a.subscription_id, " + "        ROW_NUMBER() OVER (" + "            PARTITION BY a.subscription_id, a.assoc_end " + "            ORDER BY a.assoc_start_date DESC, " + "                     a.assoc_version DESC, " + "                     a.id DESC" + "        ) AS rn " + "    FROM EIR_SUB_ASSOCIATION a " + "    WHERE a.assoc_circ_id = :parentCircuitId " + "      AND a.assoc_end IN ('A', 'B', 'C', 'F', 'X') " + "      AND a.assoc_end_date IS NULL" + ") ranked " + "WHERE ranked.rn = 1 " + "ORDER BY ranked.subscription_id";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("parentCircuitId", parentCircuitId);
        // The ids are read as BigInteger, and null ids are dropped before conversion to Long.
        List<BigInteger> resultList = query.list();
        return resultList != null ? resultList.stream()
                .filter(Objects::nonNull)
                .map(BigInteger::longValue)
                .collect(Collectors.toList()) : Collections.emptyList();
    }

    /**
     * Returns the single whitelist row for the subscription code, or null when none exists. It
     * throws BusinessException when more than one row matches, so duplicates are never resolved
     * silently.
     */
    public Map<String, Object> findMigratedCircuitWhitelist(String subscriptionCode) throws BusinessException {

        Map<String, Object> filters = new HashMap<>();
        filters.put(MigratedCircuitWhitelistCustomTableEnum.SUBSCRIPTION_CODE.getLabel(), subscriptionCode);
        // Only the subscription code filter is applied, with no sort, so the size check below is
        // what enforces a single match.
        List<Map<String, Object>> results = customTableService.list(MigratedCircuitWhitelistCustomTableEnum.getCustomTableCode(), new PaginationConfiguration(filters));

        if (results != null && !results.isEmpty()) {
            if (results.size() > 1) {
                throw new BusinessException("More than one migrated circuit whitelist entry found for subscription code: " + subscriptionCode + " in table: " + MigratedCircuitWhitelistCustomTableEnum.getCustomTableCode());
            }
            return results.get(0);
        }
        return null;
    }

    /**
     * Applies the same one-or-none rule as findMigratedCircuitWhitelist to the migrated circuits
     * table.
     */
    public Map<String, Object> findMigratedCircuit(String subscriptionCode) throws BusinessException {
        Map<String, Object> filters = new HashMap<>();
        filters.put(MigratedCircuitsCustomTableEnum.SUBSCRIPTION_CODE.getLabel(), subscriptionCode);
        List<Map<String, Object>> results = customTableService.list(MigratedCircuitsCustomTableEnum.getCustomTableCode(), new PaginationConfiguration(filters));
        if (results != null && !results.isEmpty()) {
            if (results.size() > 1) {
                throw new BusinessException("More than one migrated circuit found for subscription code: " + subscriptionCode + " in table: " + MigratedCircuitsCustomTableEnum.getCustomTableCode());
            }
            return results.get(0);
        }
        return null;
    }

    /**
     * Checks whether any ACTIVE service instance holds a numeric range that conflicts with start
     * to end, reading RANGE_START and RANGE_END from the instance's JSON custom fields. The result
     * holds at most one row, so callers test it for emptiness.
     */
    public List<Object> findOverlappingServiceInstances(Long start, Long end, String subscriptionCode) {
        // Find service instances that overlap with the given range
        String queryString = "SELECT 1 FROM billing_service_instance si " + "WHERE si.status = 'ACTIVE' ";
        // An open-ended instance that starts exactly at start always conflicts, even when it
        // belongs to the given subscription.
        queryString += "AND ((((si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT = :rangeStart AND (si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT IS NULL) ";
        if (end != null) {
            // With an end, three range tests apply to instances of other subscriptions: start
            // falls inside an instance range, end falls inside it, or the instance lies within
            // start to end. Example: instance 100 to 200 conflicts with 150 to 300, 50 to 120 and
            // 50 to 300, but not with 250 to 300. An instance without RANGE_END counts as the
            // single value RANGE_START in the third test.
            queryString += "OR ((((si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT <= :rangeStart AND (si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT >= :rangeStart) " + "OR ((si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT <= :rangeEnd AND (si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT >= :rangeEnd) " + "OR ((si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT >= :rangeStart AND COALESCE((si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT, (si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT) <= :rangeEnd)) AND si.subscription_id NOT IN (" + "    SELECT sub.id FROM billing_subscription sub WHERE sub.code = :subscriptionCode)" + " )";
        } else {
            // Without an end only the point test on start remains, and no subscription is
            // excluded, so instances of the given subscription also count.
            queryString += "OR ((si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT <= :rangeStart AND (si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT >= :rangeStart) ";
        }
        // Closes the two groups opened in the first condition line; each branch must leave exactly
        // those two groups open.
        queryString += "))";

        javax.persistence.Query query = getEntityManager().createNativeQuery(queryString);
        query.setParameter("rangeStart", start);
        // rangeEnd and subscriptionCode appear in the SQL only when end is set, so binding them in
        // the other case would be rejected as unknown parameters.
        if (end != null) {
            query.setParameter("rangeEnd", end);
            query.setParameter("subscriptionCode", subscriptionCode);
        }
        // One row is enough to answer whether a conflict exists.
        query.setMaxResults(1);

        return query.getResultList();
    }

    /**
     * Point form of the check. An ACTIVE instance conflicts if it starts exactly at start with no
     * RANGE_END, whatever its subscription, or if its closed range contains start and it belongs
     * to another subscription. Example: an instance 100 to 200 of another subscription conflicts
     * with start 150, while one of the same subscription does not.
     */
    public List<Object> findOverlappingServiceInstances(Long start, String subscriptionCode) {

        String queryString = "SELECT 1 FROM billing_service_instance si " + "WHERE si.status = 'ACTIVE' " + "AND (" + "       (" + "           (si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT = :rangeStart " + "               AND (si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT IS NULL" + "       ) " + "        OR " + "        (" + "               (si.cf_values\\:\\:JSON->'RANGE_START'->0->>'long')\\:\\:BIGINT <= :rangeStart AND " + "               (si.cf_values\\:\\:JSON->'RANGE_END'->0->>'long')\\:\\:BIGINT >= :rangeStart " + "               AND si.subscription_id NOT IN (" + " SELECT sub.id FROM billing_subscription sub WHERE sub.code = :subscriptionCode)" + "       )" + "   )";

        javax.persistence.Query query = getEntityManager().createNativeQuery(queryString);
        query.setParameter("rangeStart", start);
        query.setParameter("subscriptionCode", subscriptionCode);
        query.setMaxResults(1);

        return query.getResultList();
    }

    /**
     * Applies the effect-date rules strictly, with no fallback to records outside that date.
     */
    public Map<String, String> resolveWorkplaceZoneAndExchangeCode(Long subscriptionId, Date billEffectDate) {
        return resolveWorkplaceZoneAndExchangeCode(subscriptionId, billEffectDate, false);
    }

    /**
     * Returns a map with workplaceZone taken from the A end and exchangeCode from the B end, using
     * the subscription's endpoints in effect on billEffectDate. With ignoreEffectDate, a missing
     * end is filled from the latest records regardless of date. An empty map means no endpoint was
     * found; otherwise both keys exist and either value may be null.
     */
    public Map<String, String> resolveWorkplaceZoneAndExchangeCode(Long subscriptionId, Date billEffectDate, boolean ignoreEffectDate) {
        Map<String, String> result = new HashMap<>();

        List<Map<String, Object>> endpoints = findEndPoints(subscriptionId, billEffectDate);
        if (ignoreEffectDate) {
            if (endpoints != null && !endpoints.isEmpty()) {
                // Only one of A and B was in effect, so the other end's latest row, ended or not,
                // is looked up and added. Example: if only B is in effect on the date, missingType
                // is A and the latest A row supplies the workplace zone.
                if (endpoints.size() < 2) {
                    Map<String, Object> existingEndpoint = endpoints.get(0);
                    String existingType = (String) existingEndpoint.get(EndPointCustomTableEnum.EP_END.getLabel());
                    String missingType = null;
                    if (EndEnum.A.name().equalsIgnoreCase(existingType)) {
                        missingType = EndEnum.B.name();
                    } else if (EndEnum.B.name().equalsIgnoreCase(existingType)) {
                        missingType = EndEnum.A.name();
                    }

                    if (missingType != null) {
                        // Passing activeOnly as false lets an already ended record serve as the
                        // fallback.
                        Map<String, Object> missingEndpoint = findLastEndpoint(subscriptionId, missingType, false);
                        if (missingEndpoint != null && !missingEndpoint.isEmpty()) {
                            endpoints.add(missingEndpoint);
                        }
                    }
                }
            } else {
                // Nothing was in effect on the date, so the latest A and B rows of any date are
                // used instead.
                endpoints = findLastEndpoints(subscriptionId);
            }
        }

        if (endpoints != null && !endpoints.isEmpty()) {
            String workplaceZone = null;
            String exchangeCode = null;

            for (Map<String, Object> endpoint : endpoints) {
                if (endpoint == null) {
                    continue;
                }

                String endpointType = (String) endpoint.get(EndPointCustomTableEnum.EP_END.getLabel());
                // A and B are checked separately, so each row sets at most one of the two values,
                // and a later row for the same end overwrites an earlier one.
                if (EndEnum.A.name().equalsIgnoreCase(endpointType)) {
                    workplaceZone = (String) endpoint.get(EndPointCustomTableEnum.WORKPLACE_ZONE.getLabel());
                }
                if (EndEnum.B.name().equalsIgnoreCase(endpointType)) {
                    exchangeCode = (String) endpoint.get(EndPointCustomTableEnum.EXCHANGE_CODE.getLabel());
                }

                // The loop stops once both values are non-blank; a blank value keeps it going
                // through the remaining rows.
                if (StringUtils.isNotBlank(workplaceZone) && StringUtils.isNotBlank(exchangeCode)) {
                    break;
                }
            }

            // Both keys are written even when their values are null, which distinguishes found
            // endpoints from the empty map returned below.
            result.put("workplaceZone", workplaceZone);
            result.put("exchangeCode", exchangeCode);
            return result;
        }

        return result;
    }

    /**
     * Returns the current endpoint for each of ends A, B, C, F and X. Only rows with no end date
     * are ranked, and the latest by start date, version and id wins. The explicit outer column
     * list keeps rn out of the result maps.
     */
    public List<Map<String, Object>> findEndPoints(Long subscriptionId) {
        String sql = "SELECT " + "    id, " + "    subscription_id, " + "    item_id, " + "    item_component_id, " + "    ep_name, " + "    ep_type, " + "    ep_end, " + "    ep_version, " + "    ep_start_date, " + "    ep_end_date, " + "    ep_address, " + "    address_line_1, " + "    address_line_2, " + "    address_line_3, " + "    address_line_4, " + "    address_line_5, " + "    county, " + "    postal_district, " + "    country, " + "    eir_code, " + "    ep_id, " + "    ep_status, " + "    ep_state, " + "    ep_order, " + "    address_id, " + "    exchange_code, " + "    workplace_zone, " + "    ard_key " + "FROM ( " + "    SELECT " + "        e.id, " + "        e.subscription_id, " + "        e.item_id, " + "        e.item_component_id, " + "        e.ep_name, " + "        e.ep_type, " + "        e.ep_end, " + "        e.ep_version, " + "        e.ep_start_date, " + "        e.ep_end_date, " + "        e.ep_address, " + "        e.address_line_1, " + "        e.address_line_2, " + "        e.address_line_3, " + "        e.address_line_4, " + "        e.address_line_5, " + "        e.county, " + "        e.postal_district, " + "        e.country, " + "        e.eir_code, " + "        e.ep_id, " + "        e.ep_status, " + "        e.ep_state, " + "        e.ep_order, " + "        e.address_id, " + "        e.exchange_code, " + "        e.workplace_zone, " + "        e.ard_key, " + "        ROW_NUMBER() OVER (" + "            PARTITION BY e.ep_end " + "            ORDER BY e.ep_start_date DESC, " + "                     e.ep_version DESC, " + "                     e.id DESC" + "        ) as rn " + "    FROM EIR_SUB_ENDPOINT e " + "    WHERE e.subscription_id = :subscriptionId " + "      AND e.ep_end IN ('A','B','C','F','X') " + "      AND e.ep_end_date IS NULL" + ") ranked " + "WHERE rn = 1";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("subscriptionId", subscriptionId);
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        return query.list();
    }

    /**
     * Association counterpart of the single-argument findEndPoints: it returns the open
     * association per end, chosen the same way, with rn left out.
     */
    public List<Map<String, Object>> findAssociations(Long subscriptionId) {
        String sql = "SELECT " + "    id, " + "    subscription_id, " + "    item_id, " + "    item_component_id, " + "    assoc_circ_id, " + "    assoc_type, " + "    assoc_end, " + "    assoc_trigger, " + "    assoc_version, " + "    assoc_status, " + "    assoc_state, " + "    assoc_order, " + "    assoc_start_date, " + "    assoc_end_date, " + "    address_line_1, " + "    address_line_2, " + "    address_line_3, " + "    address_line_4, " + "    address_line_5, " + "    county, " + "    postal_district, " + "    country, " + "    eir_code, " + "    name, " + "    exchange_code, " + "    workplace_zone, " + "    ard_key " + "FROM ( " + "    SELECT " + "        a.id, " + "        a.subscription_id, " + "        a.item_id, " + "        a.item_component_id, " + "        a.assoc_circ_id, " + "        a.assoc_type, " + "        a.assoc_end, " + "        a.assoc_trigger, " + "        a.assoc_version, " + "        a.assoc_status, " + "        a.assoc_state, " + "        a.assoc_order, " + "        a.assoc_start_date, " + "        a.assoc_end_date, " + "        a.address_line_1, " + "        a.address_line_2, " + "        a.address_line_3, " + "        a.address_line_4, " + "        a.address_line_5, " + "        a.county, " + "        a.postal_district, " + "        a.country, " + "        a.eir_code, " + "        a.name, " + "        a.exchange_code, " + "        a.workplace_zone, " + "        a.ard_key, " + "        ROW_NUMBER() OVER (" + "            PARTITION BY a.assoc_end " + "            ORDER BY a.assoc_start_date DESC, " + "                     a.assoc_version DESC, " + "                     a.id DESC" + "        ) as rn " + "    FROM EIR_SUB_ASSOCIATION a " + "    WHERE a.subscription_id = :subscriptionId " + "      AND a.assoc_end IN ('A','B','C','F','X') " + "      AND a.assoc_end_date IS NULL" + ") ranked " + "WHERE rn = 1";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("subscriptionId", subscriptionId);
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        return query.list();
    }

    /**
     * Maps each subscription that has an association to the given parent circuit, either open or
     * ending after the current date, to the set of its association ends.
     */
    public Map<Long, Set<String>> findChildSubscriptionsWithAssocEnds(String parentCircuitId) {
        // Ranking within each subscription and end pair after the date filter keeps one row per
        // pair. Example: rows (7, A), (7, B) and (9, A) give 7 mapped to A and B, and 9 mapped to
        // A.
        String sql = "SELECT ranked.subscription_id, ranked.assoc_end " + "FROM ( " + "    SELECT " + "        a.subscription_id, " + "        a.assoc_end, " + "        ROW_NUMBER() OVER (" + "            PARTITION BY a.subscription_id, a.assoc_end " + "            ORDER BY a.assoc_start_date DESC, " + "                     a.assoc_version DESC, " + "                     a.id DESC" + "        ) AS rn " + "    FROM EIR_SUB_ASSOCIATION a " + "    WHERE a.assoc_circ_id = :parentCircuitId " + "      AND a.assoc_end IN ('A','B','C','F','X') " + "      AND (a.assoc_end_date IS NULL OR a.assoc_end_date > CURRENT_DATE) " + ") ranked " + "WHERE ranked.rn = 1 " + "ORDER BY ranked.subscription_id, ranked.assoc_end";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        // addScalar fixes the column types to Long and String, so the casts below match these
        // types.
        query.addScalar("subscription_id", LongType.INSTANCE);
        query.addScalar("assoc_end", StringType.INSTANCE);
        query.setParameter("parentCircuitId", parentCircuitId);

        List<Object[]> rows = query.list();

        // Group by subscription_id
        Map<Long, Set<String>> result = new LinkedHashMap<>();

        // The LinkedHashMap keeps subscriptions in the query's ascending order, while the ends of
        // each subscription go into a HashSet, which does not keep that order.
        for (Object[] row : rows) {
            Long subscriptionId = (Long) row[0];
            String assocEnd = (String) row[1];

            result.computeIfAbsent(subscriptionId, k -> new HashSet<>()).add(assocEnd);
        }

        return result;
    }

    /**
     * Reads, in one query, the current A and B workplace zone and exchange code plus the current F
     * exchange code for a subscription code. The result map is keyed by the
     * ServiceParametersCFEnum names used as column aliases.
     */
    public Map<String, Object> resolveWorkplaceZoneAndExchangeCode(String subscriptionCode) {

        // Each CTE keeps the open rows of one end and ranks them by start date, version and id.
        // The LEFT JOINs keep the subscription row even when an end is missing, leaving null
        // values for that end. An unknown subscription code yields no row at all.
        String sql = "WITH sub AS ( " + "    SELECT id " + "    FROM billing_subscription " + "    WHERE code = :subscriptionCode " + "), last_epa AS ( " + "    SELECT " + "        epa.workplace_zone AS \"" + ServiceParametersCFEnum.WORKPLACE_ZONE_A.name() + "\", " + "        epa.exchange_code  AS \"" + ServiceParametersCFEnum.EXCHANGE_CODE_A.name() + "\", " + "        epa.subscription_id, " + "        ROW_NUMBER() OVER ( " + "            PARTITION BY epa.subscription_id " + "            ORDER BY epa.ep_start_date DESC, epa.ep_version DESC, epa.id DESC " + "        ) AS rn " + "    FROM EIR_SUB_ENDPOINT epa " + "    JOIN sub s ON epa.subscription_id = s.id " + "    WHERE epa.ep_end = 'A' " + "      AND epa.ep_end_date IS NULL " + "), last_epb AS ( " + "    SELECT " + "        epb.workplace_zone AS \"" + ServiceParametersCFEnum.WORKPLACE_ZONE_B.name() + "\", " + "        epb.exchange_code  AS \"" + ServiceParametersCFEnum.EXCHANGE_CODE_B.name() + "\", " + "        epb.subscription_id, " + "        ROW_NUMBER() OVER ( " + "            PARTITION BY epb.subscription_id " + "            ORDER BY epb.ep_start_date DESC, epb.ep_version DESC, epb.id DESC " + "        ) AS rn " + "    FROM EIR_SUB_ENDPOINT epb " + "    JOIN sub s ON epb.subscription_id = s.id " + "    WHERE epb.ep_end = 'B' " + "      AND epb.ep_end_date IS NULL " + "), last_epf AS ( " + "    SELECT " + "        epf.exchange_code AS \"" + ServiceParametersCFEnum.EXCHANGE_CODE_F.name() + "\", " + "        epf.subscription_id, " + "        ROW_NUMBER() OVER ( " + "            PARTITION BY epf.subscription_id " + "            ORDER BY epf.ep_start_date DESC, epf.ep_version DESC, epf.id DESC " + "        ) AS rn " + "    FROM EIR_SUB_ENDPOINT epf " + "    JOIN sub s ON epf.subscription_id = s.id " + "    WHERE epf.ep_end = 'F' " + "      AND epf.ep_end_date IS NULL " + ") " + "SELECT " + "    a.\"" + ServiceParametersCFEnum.WORKPLACE_ZONE_A.name() + "\", " + "    a.\"" + ServiceParametersCFEnum.EXCHANGE_CODE_A.name() + "\", " + "    b.\"" + ServiceParametersCFEnum.WORKPLACE_ZONE_B.name() + "\", " + "    b.\"" + ServiceParametersCFEnum.EXCHANGE_CODE_B.name() + "\", " + "    f.\"" + ServiceParametersCFEnum.EXCHANGE_CODE_F.name() + "\" " + "FROM sub s " + "LEFT JOIN last_epa a ON s.id = a.subscription_id AND a.rn = 1 " + "LEFT JOIN last_epb b ON s.id = b.subscription_id AND b.rn = 1 " + "LEFT JOIN last_epf f ON s.id = f.subscription_id AND f.rn = 1";

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql);
        query.setParameter("subscriptionCode", subscriptionCode);
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);

        List<Map<String, Object>> results = query.list();
        if (results != null && !results.isEmpty()) {
            // If several subscriptions share the code, there is one row per subscription and only
            // the first is returned.
            return results.get(0);
        }

        // Null means the subscription code matched nothing, while a map with null values means the
        // subscription exists but lacks those ends.
        return null;
    }

    /**
     * Returns ids of orders that are neither COMPLETED nor CANCELLED where any element of
     * SERVICE_IDS, not just the first, has a listString array containing subscriberId.
     */
    public List<Long> findPendingOrdersBySubscriber(String subscriberId) {
        // to_jsonb(array[:subscriberId]) builds a one-element JSON array, and @> tests that the
        // listString array contains it. subscriberId is bound as a parameter here rather than
        // spliced into the SQL.
        String query = "SELECT id FROM ord_order " + "WHERE status NOT IN ('COMPLETED', 'CANCELLED') " + "AND EXISTS (" + "    SELECT 1 " + "    FROM jsonb_array_elements(cf_values\\:\\:jsonb->'SERVICE_IDS') AS service " + "    WHERE (service->'listString')\\:\\:jsonb @> to_jsonb(array[:subscriberId])" + ")";

        List<BigInteger> orderIds = getEntityManager().createNativeQuery(query)
                .setParameter("subscriberId", subscriberId)
                .getResultList();
        return orderIds.stream().map(BigInteger::longValue).collect(Collectors.toList());
    }

    /**
     * Returns the latest endpoint row for one end, ordered by start date, version and id
     * descending, or null if none exists. activeOnly restricts the search to rows with no end
     * date.
     */
    public Map<String, Object> findLastEndpoint(Long subscriptionId, String endpointType, boolean activeOnly) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("    e.id, ").append("    e.subscription_id, ").append("    e.item_id, ").append("    e.item_component_id, ").append("    e.ep_name, ").append("    e.ep_type, ").append("    e.ep_end, ").append("    e.ep_version, ").append("    e.ep_start_date, ").append("    e.ep_end_date, ").append("    e.ep_address, ").append("    e.address_line_1, ").append("    e.address_line_2, ").append("    e.address_line_3, ").append("    e.address_line_4, ").append("    e.address_line_5, ").append("    e.county, ").append("    e.postal_district, ").append("    e.country, ").append("    e.eir_code, ").append("    e.ep_id, ").append("    e.ep_status, ").append("    e.ep_state, ").append("    e.ep_order, ").append("    e.address_id, ").append("    e.exchange_code, ").append("    e.workplace_zone, ").append("    e.ard_key ").append("FROM EIR_SUB_ENDPOINT e ").append("WHERE e.subscription_id = :subscriptionId ").append("  AND e.ep_end = :endpointType ");

        if (activeOnly) {
            sql.append("  AND e.ep_end_date IS NULL ");
        }

        sql.append("ORDER BY e.ep_start_date DESC, ").append("         e.ep_version DESC, ").append("         e.id DESC");

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql.toString());
        query.setParameter("subscriptionId", subscriptionId);
        query.setParameter("endpointType", endpointType);
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        // Limiting the query to one row keeps uniqueResult from failing when several versions
        // exist.
        query.setMaxResults(1);

        // uniqueResult returns null when no row matches, which resolveWorkplaceZoneAndExchangeCode
        // tests before using the fallback endpoint.
        return (Map<String, Object>) query.uniqueResult();
    }

    /**
     * Association counterpart of findLastEndpoint, with the same ordering, activeOnly filter,
     * single-row limit and null result.
     */
    public Map<String, Object> findLastAssociation(Long subscriptionId, String associationEnd, boolean activeOnly) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append("    a.id, ").append("    a.subscription_id, ").append("    a.item_id, ").append("    a.item_component_id, ").append("    a.assoc_circ_id, ").append("    a.assoc_type, ").append("    a.assoc_end, ").append("    a.assoc_trigger, ").append("    a.assoc_version, ").append("    a.assoc_status, ").append("    a.assoc_state, ").append("    a.assoc_order, ").append("    a.assoc_start_date, ").append("    a.assoc_end_date, ").append("    a.address_line_1, ").append("    a.address_line_2, ").append("    a.address_line_3, ").append("    a.address_line_4, ").append("    a.address_line_5, ").append("    a.county, ").append("    a.postal_district, ").append("    a.country, ").append("    a.eir_code, ").append("    a.name, ").append("    a.exchange_code, ").append("    a.workplace_zone, ").append("    a.ard_key ").append("FROM EIR_SUB_ASSOCIATION a ").append("WHERE a.subscription_id = :subscriptionId ").append("  AND a.assoc_end = :associationEnd ");

        if (activeOnly) {
            sql.append("  AND a.assoc_end_date IS NULL ");
        }

        sql.append("ORDER BY a.assoc_start_date DESC, ").append("         a.assoc_version DESC, ").append("         a.id DESC");

        Session session = getEntityManager().unwrap(Session.class);
        SQLQuery query = session.createSQLQuery(sql.toString());
        query.setParameter("subscriptionId", subscriptionId);
        query.setParameter("associationEnd", associationEnd);
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        query.setMaxResults(1);

        return (Map<String, Object>) query.uniqueResult();
    }

}
