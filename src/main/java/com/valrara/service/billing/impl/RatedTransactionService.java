/*
 * Provides invoice-level rated-transaction queries and replaces the base rated-transaction service
 * bean wherever it would be injected. It deletes open recurring transactions for an offer, loads
 * per-subscription association and endpoint data, streams billed transactions for an invoice, sums
 * amounts per order number, lists billing cycles, and builds one aggregated native SQL report.
 * JPQL and HQL go through the inherited entity manager or its unwrapped Hibernate Session; native
 * SQL goes through a Session, and executeRatedTransactionQuery uses the injected
 * customTableService's entity manager instead. getRatedTransactionsByInvoice hands its HQL to
 * getScrollableResultQuery, and executeRatedTransactionQuery takes its SQL from
 * buildRatedTransactionSql.
 */
package com.valrara.service.billing.impl;

import com.valrara.commons.enums.EbillFormatEnum;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;
import javax.inject.Inject;
import javax.persistence.Query;

import org.hibernate.FlushMode;
import org.hibernate.LockMode;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer;
import org.cyberix.service.custom.CustomTableService;

@Stateless(name = "EirRatedTransactionService")
@Specializes
public class RatedTransactionService extends org.cyberix.service.billing.impl.RatedTransactionService {
    /**
     * Used only to reach an entity manager for the native query in executeRatedTransactionQuery.
     */
    @Inject
    private CustomTableService customTableService;

    /**
     * Deletes OPEN transactions of recurring charges ('R') for the offer whose period covers
     * billingDate, with a closed start and an open end. A period from day 1 to day 31 is removed
     * for a billing date of day 15, but kept for day 31. A null argument deletes nothing.
     */
    public void removeRts(Long commercialOfferId, Date billingDate) {
        if (commercialOfferId == null || billingDate == null) {
            return;
        }

        // The filter reaches into chargeInstance, which needs a join. Placing it in an id subquery
        // keeps the outer DELETE on RatedTransaction alone, because JPQL bulk deletes take no
        // joins.
        String jpql = "DELETE FROM RatedTransaction WHERE id IN ( "
                + "  SELECT r.id FROM RatedTransaction r "
                + "   WHERE r.offerTemplate.id = :offerTemplateId "
                + "     AND r.chargeInstance.chargeType = 'R' "
                + "     AND r.status IN ('OPEN') "
                + "     AND r.startDate IS NOT NULL "
                + "     AND r.endDate IS NOT NULL "
                + "     AND r.startDate <= :billingDate "
                + "     AND r.endDate > :billingDate)";

        Query query = getEntityManager().createQuery(jpql);
        query.setParameter("offerTemplateId", commercialOfferId);
        query.setParameter("billingDate", billingDate);

        // A bulk delete skips the persistence context, so RatedTransaction entities already loaded
        // in this context are left as they were. The row count is ignored.
        query.executeUpdate();
    }

    /**
     * For each subscription billed on the invoice, returns association circuit ids for ends A, B,
     * C and X, and endpoint name and address for ends A, B and X. A null id gives an empty
     * immutable list.
     */
    public List<Map<String, Object>> getAssociationsAndAddresses(Long invoiceId) {
		if (invoiceId == null) {
            return Collections.<Map<String, Object>>emptyList();
        }
        // CONCAT_WS joins the address parts with ';' and skips NULL parts, but keeps empty
        // strings, so 'L1', '', 'P' gives "L1;;P". DISTINCT merges the repeats from many
        // transactions of one subscription. Several association or endpoint rows at one end still
        // yield several rows for that subscription.
        String sql =
                "SELECT DISTINCT r.subscription_id AS \"subscriptionId\", "
                        + "a.assoc_circ_id AS \"aAssocCircId\", "
                        + "ea.ep_name AS \"aEpName\", "
                        + "CONCAT_WS(';', "
                        + "ea.address_line_1, "
                        + "ea.address_line_2, "
                        + "ea.address_line_3, "
                        + "ea.address_line_4, "
                        + "ea.address_line_5, "
                        + "ea.county, "
                        + "ea.postal_district, "
                        + "ea.country, "
                        + "ea.eir_code) AS \"aEpAddress\", "
                        + "b.assoc_circ_id AS \"bAssocCircId\", "
                        + "eb.ep_name AS \"bEpName\", "
                        + "CONCAT_WS(';', "
                        + "eb.address_line_1, "
                        + "eb.address_line_2, "
                        + "eb.address_line_3, "
                        + "eb.address_line_4, "
                        + "eb.address_line_5, "
                        + "eb.county, "
                        + "eb.postal_district, "
                        + "eb.country, "
                        + "eb.eir_code) AS \"bEpAddress\", "
                        + "c.assoc_circ_id AS \"cAssocCircId\", "
                        + "x.assoc_circ_id AS \"xAssocCircId\", "
                        + "ex.id AS \"xEpId\", "
                        + "ex.ep_name AS \"xEpName\", "
                        + "CONCAT_WS(';', "
                        + "ex.address_line_1, "
                        + "ex.address_line_2, "
                        + "ex.address_line_3, "
                        + "ex.address_line_4, "
                        + "ex.address_line_5, "
                        + "ex.county, "
                        + "ex.postal_district, "
                        + "ex.country, "
                        + "ex.eir_code) AS \"xEpAddress\" "
                        + "FROM billing_rated_transaction r "
                        + "LEFT JOIN eir_sub_association a ON r.subscription_id = a.subscription_id AND a.assoc_end = 'A' "
                        + "LEFT JOIN eir_sub_endpoint ea ON r.subscription_id = ea.subscription_id AND ea.ep_end = 'A' "
                        + "LEFT JOIN eir_sub_association b ON r.subscription_id = b.subscription_id AND b.assoc_end = 'B' "
                        + "LEFT JOIN eir_sub_endpoint eb ON r.subscription_id = eb.subscription_id AND eb.ep_end = 'B' "
                        + "LEFT JOIN eir_sub_association c ON r.subscription_id = c.subscription_id AND c.assoc_end = 'C' "
                        + "LEFT JOIN eir_sub_association x ON r.subscription_id = x.subscription_id AND x.assoc_end = 'X' "
                        + "LEFT JOIN eir_sub_endpoint ex ON r.subscription_id = ex.subscription_id AND ex.ep_end = 'X' "
                        + "WHERE r.invoice_id = :invoice_id "
                        + "ORDER BY r.subscription_id";
        // Each row comes back as a map keyed by the quoted aliases. Quoting keeps camel case such
        // as "subscriptionId", which an unquoted alias would lose to case folding in PostgreSQL.
        Session hibernateSession = getEntityManager().unwrap(Session.class);
        SQLQuery query = hibernateSession.createSQLQuery(sql);
        query.setParameter("invoice_id", invoiceId);
        query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
        return query.list();
	}

    /**
     * Streams the BILLED transactions of the invoice as ordered maps keyed by the select aliases,
     * and returns null when the invoice or its id is null. Inner joins drop a transaction with no
     * tax class, subscription, invoice subcategory, charge instance, offer or TREATED wallet
     * operation. A transaction with two TREATED wallet operations appears twice. The caller must
     * close the returned results.
     */
    public ScrollableResults getRatedTransactionsByInvoice(Invoice invoice, String ebillFormat) {
        if (invoice == null || invoice.getId() == null) {
            return null;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ")
                .append("r.id AS R_ID, ")
                .append("r.code AS R_CODE, ")
                .append("r.description AS R_DESCRIPTION, ")
                .append("r.startDate AS R_START_DATE, ")
                .append("r.endDate AS R_END_DATE, ")
                .append("r.usageDate AS R_USAGE_DATE, ")
                .append("r.quantity AS R_QUANTITY, ")
                .append("r.amountWithTax AS R_AMOUNT_WITH_TAX, ")
                .append("r.amountWithoutTax AS R_AMOUNT_WITHOUT_TAX, ")
                .append("r.rawAmountWithoutTax AS R_RAW_AMOUNT_WITHOUT_TAX, ")
                .append("r.taxPercent AS R_TAX_PERCENT, ")
                .append("r.unitAmountWithoutTax AS R_UNIT_AMOUNT_WITHOUT_TAX, ")
                .append("r.orderNumber AS R_ORDER_NUMBER, ")
                .append("varcharFromJson(r.cfValues, REBATE_FROM_DATE, string) AS REBATE_FROM_DATE, ")
                .append("varcharFromJson(r.cfValues, REBATE_TO_DATE, string) AS REBATE_TO_DATE, ")
                .append("varcharFromJson(o.cfValues, ORDER_ITEMS, mapString) AS O_ORDER_ITEMS, ")
                .append("r.taxClass.id AS TAX_CLASS_ID, ")
                .append("r.subscription.id AS SUBSCRIPTION_ID, ")
                .append("r.subscription.code AS SUBSCRIPTION_CODE, ")
                .append("r.subscription.subscriptionDate AS SUBSCRIPTION_DATE, ")
                .append("r.subscription.cfValues AS SUBSCRIPTION_CFVALUES, ")
                .append("r.serviceInstance.id AS SERVICE_INSTANCE_ID, ")
                .append("r.serviceInstance.code AS SERVICE_INSTANCE_CODE, ")
                .append("r.serviceInstance.cfValues AS SERVICE_INSTANCE_CFVALUES, ")
                .append("r.chargeInstance.id AS CHARGE_INSTANCE_ID, ")
                .append("r.chargeInstance.code AS CHARGE_INSTANCE_CODE, ")
                .append("r.chargeInstance.chargeType AS CHARGE_INSTANCE_CHARGE_TYPE, ")
                .append("r.chargeInstance.cfValues AS CHARGE_INSTANCE_CFVALUES, ")
                .append("wo.cfValues AS WO_CFVALUES, ")
                .append("varcharFromJson(r.serviceInstance.serviceTemplate.cfValues, SERVICE_TYPE, string) AS SERVICE_TYPE, ")
                .append("r.edr.parameter1 AS EDR_PARAMETER1, ")
                .append("r.edr.parameter6 AS EDR_PARAMETER6, ")
                .append("r.edr.extraParameter AS EDR_EXTRAPARAMETER, ")
                .append("r.edr.quantity AS EDR_QUANTITY, ")
                .append("r.edr.eventDate AS EDR_EVENT_DATE, ")
                .append("r.invoiceSubCategory.code AS INVOICESUBCATEGORY_CODE, ")
                .append("r.invoiceSubCategory.description AS INVOICESUBCATEGORY_DESCRIPTION, ")
                .append("r.chargeInstance.chargeType AS CHARGE_TYPE, ")
                .append("varcharFromJson(r.subscription.cfValues, UAN, string, null, -1) AS UAN, ")
                .append("r.amountTax AS R_AMOUNT_TAX, ")
                .append("r.offerTemplate.id AS OFFER_ID ")

                .append("FROM RatedTransaction r ")
                .append("LEFT JOIN Order o ON r.orderNumber = o.code ")
                .append("LEFT JOIN r.edr ON r.edr.status = 'RATED' ")
                .append("JOIN r.taxClass ")
                .append("JOIN r.subscription ")
                .append("LEFT JOIN r.serviceInstance.serviceTemplate ")
                .append("JOIN r.invoiceSubCategory ")
                .append("JOIN r.chargeInstance ")
                .append("JOIN r.offerTemplate ")

                .append("JOIN WalletOperation wo ON wo.ratedTransaction.id = r.id AND wo.status = 'TREATED' ")
                .append("WHERE r.invoice.id = :invoice_id ")
                .append("AND r.status = 'BILLED' ");

        // WLR output is sorted by UAN, tax percent, then subscription code and order number, both
        // compared case-insensitively. Any other format, null included, is sorted by subscription
        // id.
        if (EbillFormatEnum.WLR.name().equals(ebillFormat)) {
            sql.append("ORDER BY UAN, r.taxPercent, LOWER(r.subscription.code), LOWER(r.orderNumber)");
        } else {
            sql.append("ORDER BY r.subscription.id");
        }

        Map<String, Object> params = new HashMap<>();
        params.put("invoice_id", invoice.getId());
        // Any failure while building or opening the query is rethrown as a BusinessException that
        // carries the invoice id.
        try {
            return getScrollableResultQuery(sql.toString(), params);
        } catch (Exception e) {
            throw new BusinessException("Error fetching rated transactions for invoice ID " + invoice.getId(), e);
        }
    }

    /**
     * Sums amountWithoutTax per non-empty order number over the BILLED transactions of the
     * invoice. SNALL_NRC and CNALL_NRC always count. Other codes count only when the offer
     * category's offerType is not misc and the code is an RC whose start and end fall on different
     * days of the month, or an NRC, or one of the two generic charge codes. An RC period that
     * starts and ends on the same day of the month is left out.
     */
    public Map<String, BigDecimal> getBlopordTotalSumMap(Long invoiceId) {
        if (invoiceId == null) {
            return Collections.emptyMap();
        }

        Map<String, BigDecimal> blopordTotalSumMap = new HashMap<>();
        // The join to offer categories can repeat a transaction once per category. Selecting ids
        // with IN makes the outer sum count each transaction once, so an offer with two categories
        // does not double its amount.
        String blopordTotalSumQuery = "SELECT r1.orderNumber, SUM(r1.amountWithoutTax) "
                + "FROM RatedTransaction r1 "
                + "WHERE r1.id IN (SELECT r2.id "
                + "FROM RatedTransaction r2 "
                + "JOIN r2.offerTemplate "
                + "JOIN r2.offerTemplate.offerTemplateCategories AS offerTemplateCategories "
                + "WHERE r2.status = 'BILLED' "
                + "  AND r2.invoice.id = :invoice_id "
                + "  AND r2.orderNumber IS NOT NULL "
                + "  AND r2.orderNumber <> '' "
                + "  AND ( "
                + "      r2.code IN ('SNALL_NRC', 'CNALL_NRC') "
                + "       OR ( "
                + "          LOWER(varcharFromJson(offerTemplateCategories.cfValues, offerType, string, NULL, -1)) <> 'misc' "
                + "           AND ( "
                + "               ((DAY(r2.startDate) <> DAY(r2.endDate)) AND r2.code LIKE '%\\_RC') "
                + "                OR r2.code LIKE '%_NRC' "
                + "                OR r2.code IN ('CH_ONESHOT_SUBSCRIPTION', 'CH_RECURRING') "
                + "          ) "
                + "      ) "
                + "    ) "
                + ") "
                + "GROUP BY r1.orderNumber";

        List<Object[]> results = getEntityManager()
                .createQuery(blopordTotalSumQuery)
                .setParameter("invoice_id", invoiceId)
                .getResultList();

        // GROUP BY makes each order number unique. For example, rows of 10.00 and 5.50 on order O1
        // arrive as one record and give O1 -> 15.50. Records with a null key or sum are skipped. A
        // null id gives an immutable empty map; no matches give an empty HashMap.
        for (Object[] record : results) {
            String orderNumber = (String) record[0];
            BigDecimal total = (BigDecimal) record[1];

            if (orderNumber != null && total != null) {
                blopordTotalSumMap.put(orderNumber, total);
            }
        }

        return blopordTotalSumMap;
    }

    /**
     * Sums amountWithoutTax per non-empty order number over BILLED transactions of the invoice
     * whose code ends in a literal "_RC", with start and end on different days of the month. There
     * is no offer-category filter here. A null id gives an immutable empty map.
     */
    public Map<String, BigDecimal> getBlopordRecSumMap(Long invoiceId) {
        if (invoiceId == null) {
            return Collections.emptyMap();
        }

        Map<String, BigDecimal> blopordRecSumMap = new HashMap<>();
        // The backslash escapes the underscore, so it matches "_" only, not any single character.
        String blopordRecSumQuery = "SELECT r3.orderNumber, SUM(r3.amountWithoutTax) "
                + "FROM RatedTransaction r3 "
                + "WHERE r3.status = 'BILLED' "
                + "  AND r3.invoice.id = :invoice_id "
                + "  AND r3.orderNumber IS NOT NULL "
                + "  AND r3.orderNumber <> '' "
                + "  AND r3.code LIKE '%\\_RC' "
                + "  AND DAY(r3.startDate) <> DAY(r3.endDate) "
                + "GROUP BY r3.orderNumber";

        List<Object[]> results = getEntityManager()
                .createQuery(blopordRecSumQuery)
                .setParameter("invoice_id", invoiceId)
                .getResultList();

        for (Object[] record : results) {
            String orderNumber = (String) record[0];
            BigDecimal totalAmount = (BigDecimal) record[1];

            if (orderNumber != null && totalAmount != null) {
                blopordRecSumMap.put(orderNumber, totalAmount);
            }
        }

        return blopordRecSumMap;
    }

    /**
     * Returns distinct billing cycle ids of invoices that have a PDF file name but no
     * E_BILL_FILENAME custom field, for billing accounts whose CT_SERVICE_TYPE is WLR. No matches
     * give an empty list.
     */
    public List<Long> getBillingCycleIds() {
        String hql = "SELECT DISTINCT(i.billingAccount.billingCycle.id) " +
                "FROM Invoice i " +
                "WHERE i.pdfFilename IS NOT NULL " +
                "AND varcharFromJson(i.cfValues, E_BILL_FILENAME, string) IS NULL " +
                "AND varcharFromJson(i.billingAccount.cfValues, CT_SERVICE_TYPE, string) = 'WLR'";

        return getEntityManager().createQuery(hql, Long.class).getResultList();
    }

    /**
     * Runs any HQL as a forward-only cursor whose rows are maps in select order. Rows are fetched
     * 10000 at a time. Read-only mode stops loaded entities from being dirty-checked.
     */
    public ScrollableResults getScrollableResultQuery(String query, Map<String, Object> params) {
        Session session = getEntityManager().unwrap(Session.class);

        org.hibernate.Query q = session.createQuery(query);
        q.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        q.setFetchSize(10000);
        q.setReadOnly(true);
        q.setLockMode("a", LockMode.NONE);

        // A null params map binds nothing, so the query must then have no named parameters.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                q.setParameter(entry.getKey(), entry.getValue());
            }
        }

        // With COMMIT flush mode, running the query does not flush pending session changes first,
        // so unflushed edits in this session may not be seen by it.
        q.setFlushMode(FlushMode.COMMIT);
        // A FORWARD_ONLY cursor can only move ahead. It holds its database resources until the
        // caller closes it.
        return q.scroll(ScrollMode.FORWARD_ONLY);
    }

    /**
     * Runs the aggregated report SQL for the invoice and returns ordered maps keyed by the quoted
     * aliases. invoiceId is bound as given, with no null check.
     */
    public List<Map<String, Object>> executeRatedTransactionQuery(Long invoiceId) {
        String sql = buildRatedTransactionSql();

        Session hibernateSession = customTableService.getEntityManager().unwrap(Session.class);
        SQLQuery query = hibernateSession.createSQLQuery(sql);
        query.setParameter("invoice", invoiceId);
        query.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);

        return query.list();
    }

    /**
     * The three CTEs, for ends A, B and X, each give one row per subscription, so joining them
     * cannot multiply transaction rows. NULLIF turns empty parts into NULL, which CONCAT_WS then
     * skips: 'L1', '', 'P' gives "L1,P". When a subscription has several endpoints at one end, MAX
     * keeps the greatest string.
     */
    private String buildRatedTransactionSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("WITH ea AS ( ")
                .append(" SELECT subscription_id, 'A' AS \"aEpEnd\", ")
                .append(" MAX(CONCAT_WS(',', ")
                .append(" NULLIF(address_line_1,''), NULLIF(address_line_2,''), ")
                .append(" NULLIF(address_line_3,''), NULLIF(address_line_4,''), ")
                .append(" NULLIF(address_line_5,''), NULLIF(county,''), ")
                .append(" NULLIF(postal_district,''), NULLIF(country,''), NULLIF(eir_code,''))) ")
                .append(" AS \"aEpAddress\" ")
                .append(" FROM eir_sub_endpoint ")
                .append(" WHERE ep_end = 'A' ")
                .append(" GROUP BY subscription_id ), ");

        sql.append(" eb AS ( ")
                .append(" SELECT subscription_id, 'B' AS \"bEpEnd\", ")
                .append(" MAX(CONCAT_WS(',', ")
                .append(" NULLIF(address_line_1,''), NULLIF(address_line_2,''), ")
                .append(" NULLIF(address_line_3,''), NULLIF(address_line_4,''), ")
                .append(" NULLIF(address_line_5,''), NULLIF(county,''), ")
                .append(" NULLIF(postal_district,''), NULLIF(country,''), NULLIF(eir_code,''))) ")
                .append(" AS \"bEpAddress\" ")
                .append(" FROM eir_sub_endpoint ")
                .append(" WHERE ep_end = 'B' ")
                .append(" GROUP BY subscription_id ), ");

        sql.append(" ex AS ( ")
                .append(" SELECT subscription_id, 'X' AS \"xEpEnd\", ")
                .append(" MAX(CONCAT_WS(',', ")
                .append(" NULLIF(address_line_1,''), NULLIF(address_line_2,''), ")
                .append(" NULLIF(address_line_3,''), NULLIF(address_line_4,''), ")
                .append(" NULLIF(address_line_5,''), NULLIF(county,''), ")
                .append(" NULLIF(postal_district,''), NULLIF(country,''), NULLIF(eir_code,''))) ")
                .append(" AS \"xEpAddress\" ")
                .append(" FROM eir_sub_endpoint ")
                .append(" WHERE ep_end = 'X' ")
                .append(" GROUP BY subscription_id ) ");

        // usageDate is filled only when start_date is null, so transactions with a period group by
        // that period rather than by usage day. Quantities are summed as absolute values, while
        // amounts keep their sign. calls counts the merged transactions.
        sql.append("SELECT ")
                .append(" rt.description AS \"description\", ")
                .append(" CASE WHEN rt.start_date IS NOT NULL ")
                .append(" THEN NULL ELSE DATE(rt.usage_date) END AS \"usageDate\", ")
                .append(" DATE(rt.start_date) AS \"startDate\", ")
                .append(" DATE(rt.end_date) AS \"endDate\", ")
                .append(" rt.invoice_sub_category_id AS \"invoiceSubCategoryId\", ")
                .append(" rt.aggregate_id_f AS \"invoiceAgregateFId\", ")
                .append(" rt.tax_percent AS \"taxPercent\", ")
                .append(" rt.subscription_id AS \"subscriptionId\", ")
                .append(" sub.code AS \"subscriptionCode\", ")
                .append(" SUM(ABS(rt.quantity)) AS \"quantitySum\", ")
                .append(" SUM(rt.amount_without_tax) AS \"amountWithoutTax\", ")
                .append(" SUM(rt.amount_with_tax) AS \"amountWithTax\", ")
                .append(" SUM(rt.amount_tax) AS \"amountTax\", ")
                .append(" COUNT(*) AS \"calls\", ")
                .append(" rt.cf_values\\:\\:JSONB -> 'TRANSDATE_TO' -> 0 ->> 'string' AS \"transdateTo\", ")
                .append(" rt.cf_values\\:\\:JSONB -> 'REBATE_FROM_DATE' -> 0 ->> 'string' AS \"rebateFromDate\", ")
                .append(" rt.cf_values\\:\\:JSONB -> 'REBATE_TO_DATE' -> 0 ->> 'string' AS \"rebateToDate\", ")
                .append(" ea.\"aEpEnd\", ea.\"aEpAddress\", ")
                .append(" eb.\"bEpEnd\", eb.\"bEpAddress\", ")
                .append(" ex.\"xEpEnd\", ex.\"xEpAddress\" ");

        // The inner join drops transactions without a subscription. The left joins keep
        // transactions without endpoints, with null end and address columns.
        sql.append("FROM billing_rated_transaction rt ")
                .append("JOIN billing_subscription sub ON sub.id = rt.subscription_id ")
                .append("LEFT JOIN ea ON ea.subscription_id = rt.subscription_id ")
                .append("LEFT JOIN eb ON eb.subscription_id = rt.subscription_id ")
                .append("LEFT JOIN ex ON ex.subscription_id = rt.subscription_id ");

        sql.append("WHERE rt.invoice_id = :invoice ")
                .append("AND rt.status = 'BILLED' ");

        // Every non-aggregated select column appears here, partly through its select alias, which
        // PostgreSQL accepts. A new plain select column must be added here too. Two transactions
        // with the same description, period, tax, subscription and addresses, with amounts 3 and
        // 4, become one row with amountWithoutTax 7 and calls 2.
        sql.append("GROUP BY rt.description, \"usageDate\", \"startDate\", \"endDate\", ")
                .append(" rt.tax_percent, rt.invoice_sub_category_id, rt.aggregate_id_f, ")
                .append(" rt.subscription_id, sub.code, ")
                .append(" \"transdateTo\", \"rebateFromDate\", \"rebateToDate\", ")
                .append(" ea.\"aEpEnd\", ea.\"aEpAddress\", ")
                .append(" eb.\"bEpEnd\", eb.\"bEpAddress\", ")
                .append(" ex.\"xEpEnd\", ex.\"xEpAddress\" ");

        sql.append("ORDER BY rt.description, \"usageDate\", \"startDate\", sub.code");

        return sql.toString();
    }

}
