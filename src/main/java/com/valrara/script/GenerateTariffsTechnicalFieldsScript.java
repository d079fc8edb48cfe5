/*
 * Recomputes the priority and/or hash_code columns of every row in one of two tariff tables.
 * execute checks the parameters, picks a native SQL query by table name and loads the rows as
 * ordered maps. importService then fills each row's fields using the transformation rule handler
 * that matches the row's offer type. All rows are written back in one updateRecord call, using the
 * field mapping of the last handler used.
 */
package com.valrara.script;

import com.valrara.commons.enums.TransformationRulesEnum;
import com.valrara.commons.enums.customtables.CustomTableEnum;
import com.valrara.commons.utils.TransformationRulesHandler;
import com.valrara.service.commons.ImportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer;
import org.cyberix.service.script.Script;

/**
 * @apiNote
 * INPUT PARAMETERS:
 * <p>tableName - mandatory | Updated table name</p>
 * <p>priority - optional | Indicates if priority field should be updated</p>
 * <p>hash_code - optional | Indicates if hashcode field should be updated</p>
 */
@Stateless
public class GenerateTariffsTechnicalFieldsScript extends Script {

    /**
     * Supplies the entity manager, the transformation rules for each offer type, the per-row
     * setters and the bulk update.
     */
    @Inject
    private ImportService importService;

    /**
     * @implNote 1 - read the input parameters
     *           2 - build and execute the query for the specified table (check table name)
     *           3 - set priority and/or hash_code values for each row retrieved from the database
     *           4 - populate priority and hashcode fields
     * @param parameters
     * @throws BusinessException
     */
    @Override
    public void execute(Map<String, Object> parameters) throws BusinessException {
        // The name is compared later against the two custom table codes, ignoring case.
        String tableName = (String) parameters.get("tableName");
        if(StringUtils.isBlank(tableName)) {
            throw new BusinessException("The table name is missing");
        }
        // both of them are optional, but at least one of them must be provided
        boolean generatePriority = Boolean.parseBoolean((String) parameters.get("priority"));
        // parseBoolean is true only for "true" in any case, so a missing value, null or "yes"
        // counts as false. The values must be Strings, because a Boolean object would fail the
        // cast.
        boolean generateHashCode = Boolean.parseBoolean((String) parameters.get("hash_code"));
        if(!generatePriority && !generateHashCode) {
            throw new BusinessException("You must specify at least one field to be generated (priority or hash_code).");
        }
        // Column names handed to updateRecord, always in the order priority then hash_code, and
        // only for the requested flags.
        List<String> updatedFields = new ArrayList<>();
        if(generatePriority) {
            updatedFields.add("priority");
        }
        if(generateHashCode) {
            updatedFields.add("hash_code");
        }
        // build query
        String query = buildTariffQuery(tableName);
        // Null means the name matched neither table code, for example "EIR_OR_TARIFF_X", so no
        // query is run.
        if(StringUtils.isBlank(query)) {
            throw new BusinessException("Unsupported table name: " + tableName);
        }
        // The JPA entity manager is unwrapped to a Hibernate Session so that native SQL can be run
        // with a result transformer.
        Session session = importService.getEntityManager().unwrap(Session.class);
        SQLQuery sqlQuery = session.createSQLQuery(query);
        // Each row becomes a map keyed by column alias, in select order, so the computed
        // "offer_type" alias can be read like any column.
        sqlQuery.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        List<Map<String, Object>> tariffs = sqlQuery.list();
        // No rows means there is nothing to update, so the method returns without an error.
        if(tariffs == null || tariffs.isEmpty()) {
            return;
        }
        // retrieve all transformation rules objects
        Map<String, TransformationRulesHandler> transformationHandlers = new HashMap<>();
        // One handler is stored per enum constant, keyed by its upper-cased name. Because
        // offer_type is upper-cased before lookup, matching ignores case.
        for(TransformationRulesEnum offerType : TransformationRulesEnum.values()) {
            transformationHandlers.put(offerType.name()
                    .toUpperCase(), importService.getTransformationRules(offerType.name()));
        }
        // Remembers the handler of the last row that matched. Its field mapping is used for the
        // whole update. If it stays null, no row matched and nothing is written.
        TransformationRulesHandler lastHandlerUsed = null;
        for(Map<String, Object> record : tariffs) {
            // make sure that offer type field is present
            String offerType = (String) record.get("offer_type");
            if(StringUtils.isBlank(offerType)) {
                continue;
            }
            // make sure that the offer type is valid (has a matching transformation rule)
            TransformationRulesHandler handler = transformationHandlers.get(offerType.toUpperCase());
            if(handler == null) {
                continue;
            }
            // set priority and hash code values. These values will update the map
            if(generatePriority) {
                // setPriority and setHashCode write into the record map itself, which is the same
                // object held in tariffs and passed to updateRecord.
                importService.setPriority(record, handler);
            }
            if(generateHashCode) {
                importService.setHashCode(record, handler);
            }
            lastHandlerUsed = handler;
        }
        if(lastHandlerUsed != null) {
            // The stage table uses the handler's stage field mapping and the valid table uses its
            // valid field mapping.
            Map<String, Object> tableFields = resolveTableFields(tableName, lastHandlerUsed);
            if(tableFields != null) {
                // update entries
                importService.updateRecord(tableName.toUpperCase(), tableFields, updatedFields, tariffs);
            }
        }
    }

    /**
     * Returns the native SQL for the given table, or null. offer_type is read from the category's
     * cf_values JSON: the "string" property of the first element of offerType. The backslash
     * escaping puts "\:\:" into the SQL text so Hibernate does not read "::json" as a named
     * parameter. The stage table joins the offer by code. The valid table joins by ids and turns
     * each reference into its code through inner joins, so rows lacking any of those references
     * are not returned.
     */
    private String buildTariffQuery(String tableName) {
        if(tableName.equalsIgnoreCase(CustomTableEnum.EIR_OR_TARIFF_STAGE.getCode())) {
            return "SELECT tariff.*, (cat.cf_values\\:\\:json->'offerType'->0->>'string') AS offer_type " +
                    "FROM EIR_OR_TARIFF_STAGE tariff " +
                    "INNER JOIN cat_offer_template offer_template ON offer_template.code = tariff.offer AND offer_template.type = 'OFFER'" +
                    " INNER JOIN cat_product_offer_tmpl_cat ass ON ass.product_id = offer_template.id " +
                    "INNER JOIN cat_offer_template_category cat ON cat.id = ass.offer_template_cat_id";
        } else if(tableName.equalsIgnoreCase(CustomTableEnum.EIR_OR_TARIFF.getCode())) {
            return "SELECT tariff.id, tariff.charge_type, tariff.action_qualifier, tariff.region, tariff.sla, tariff.density, tariff.class_of_service, tariff.ef, tariff.af, " +
                    "tariff.exchange_class, tariff.order_type, tariff.egress_group, tariff.price_plan, tariff.rating_scheme, tariff.bandwidth, tariff.transmission, " +
                    "tariff.commitment_period, tariff.zone_a, tariff.zone_b, tariff.service_category, tariff.analogue_quality, tariff.analogue_rate, " +
                    "tariff.cpe_type, tariff.cpe_description, tariff.ets_type, tariff.ind_01, tariff.ind_02, tariff.ind_03, tariff.ind_04, tariff.ind_05, " +
                    "tariff.ind_06, tariff.ind_07, tariff.ind_08, tariff.ind_09, tariff.ind_10, tariff.distance_from, tariff.distance_to, tariff.distance_unit, " +
                    "tariff.average_speed, tariff.quantity_from, tariff.quantity_to, tariff.quantity_unit, tariff.max_rated_quantity, tariff.price, " +
                    "tariff.access_category, tariff.circuit_category, tariff.handover_type, tariff.node, tariff.trunk, tariff.regulated, tariff.sub_type, " +
                    "tariff.handover_type_b, tariff.oao_bandwidth, tariff.vpn_support, tariff.port_type, tariff.cancel_type, tariff.vpn_type, " +
                    "tariff.contract_duration, tariff.hash_code, " +
                    "(cat.cf_values\\:\\:json->'offerType'->0->>'string') AS offer_type, " +
                    "offer_template.code AS offer, tariff_plan.code AS tariff_plan, service_template.code AS service, " +
                    "calendar.code AS rec_calendar, accounting_code.code AS accounting_code, sub_cat.code AS invoice_subcat, " +
                    "tax_class.code AS tax_class " +
                    "FROM EIR_OR_TARIFF tariff INNER JOIN cat_offer_template offer_template ON offer_template.id = tariff.offer_id AND offer_template.type = 'OFFER' " +
                    "INNER JOIN cat_product_offer_tmpl_cat ass ON ass.product_id = offer_template.id " +
                    "INNER JOIN cat_offer_template_category cat ON cat.id = ass.offer_template_cat_id " +
                    "INNER JOIN EIR_OR_TARIFF_PLAN tariff_plan ON tariff_plan.id = tariff.tariff_plan_id " +
                    "INNER JOIN cat_service_template service_template ON service_template.id = tariff.service_id " +
                    "INNER JOIN cat_calendar calendar ON calendar.id = tariff.rec_calendar " +
                    "INNER JOIN billing_accounting_code accounting_code ON accounting_code.id = tariff.accounting_code_id " +
                    "INNER JOIN billing_invoice_sub_cat sub_cat ON sub_cat.id = tariff.invoice_subcat_id " +
                    "INNER JOIN billing_tax_class tax_class ON tax_class.id = tariff.tax_class";
        }
        return null;
    }

    /**
     * Uses the same case-insensitive name matching as buildTariffQuery. The null branch cannot be
     * reached from execute, which has already rejected other names.
     */
    private Map<String, Object> resolveTableFields(String tableName, TransformationRulesHandler handler) {
        if(tableName.equalsIgnoreCase(CustomTableEnum.EIR_OR_TARIFF_STAGE.getCode())) {
            return handler.getStageTableFields();
        } else if(tableName.equalsIgnoreCase(CustomTableEnum.EIR_OR_TARIFF.getCode())) {
            return handler.getValidTableFields();
        }
        return null;
    }
}
