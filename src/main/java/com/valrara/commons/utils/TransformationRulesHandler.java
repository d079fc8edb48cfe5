package com.valrara.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transformation rules of an offer type's tariff file. A tariff row is keyed by the stage table's fields, where
 * references are codes (offer, tariff_plan, ...); the valid table holds them as ids under other column names.
 * <ul>
 * <li>stage table fields: row key to stage column;</li>
 * <li>valid table fields: row key to valid column;</li>
 * <li>references: row key to the table whose code it names (turned into that row's id on activation);</li>
 * <li>key fields: the attributes a tariff is matched on, in order; they make up its priority and, with the
 * references and bands, its hash code.</li>
 * </ul>
 */
public class TransformationRulesHandler {

    /** Row key to the table the code refers to. */
    private static final Map<String, String> REFERENCES = new LinkedHashMap<>();
    /** Row key to the valid table's column, where it differs. */
    private static final Map<String, String> VALID_COLUMNS = new LinkedHashMap<>();

    static {
        reference("offer", "cat_offer_template", "offer_id");
        reference("tariff_plan", "EIR_OR_TARIFF_PLAN", "tariff_plan_id");
        reference("service", "cat_service_template", "service_id");
        reference("rec_calendar", "cat_calendar", "rec_calendar");
        reference("accounting_code", "billing_accounting_code", "accounting_code_id");
        reference("invoice_subcat", "billing_invoice_sub_cat", "invoice_subcat_id");
        reference("tax_class", "billing_tax_class", "tax_class");
    }

    public static final List<String> KEY_FIELDS = Collections.unmodifiableList(Arrays.asList("charge_type", "action_qualifier", "region", "sla",
            "density", "class_of_service", "ef", "af", "exchange_class", "order_type", "egress_group", "price_plan", "rating_scheme", "bandwidth",
            "transmission", "commitment_period", "zone_a", "zone_b", "service_category", "analogue_quality", "analogue_rate", "cpe_type",
            "cpe_description", "ets_type", "ind_01", "ind_02", "ind_03", "ind_04", "ind_05", "ind_06", "ind_07", "ind_08", "ind_09", "ind_10",
            "access_category", "circuit_category", "handover_type", "node", "trunk", "regulated", "sub_type", "handover_type_b", "oao_bandwidth",
            "vpn_support", "port_type", "cancel_type", "vpn_type", "contract_duration"));

    private static final List<String> BAND_FIELDS = Collections.unmodifiableList(Arrays.asList("distance_from", "distance_to", "distance_unit",
            "average_speed", "quantity_from", "quantity_to", "quantity_unit"));

    private static final List<String> OTHER_FIELDS = Collections.unmodifiableList(Arrays.asList("max_rated_quantity", "price", "valid_from",
            "valid_to", "description", "migration_code", "priority", "hash_code"));

    private final String offerType;
    private final Map<String, Object> stageTableFields = new LinkedHashMap<>();
    private final Map<String, Object> validTableFields = new LinkedHashMap<>();

    public TransformationRulesHandler(String offerType) {
        this.offerType = offerType;
        for (String key : REFERENCES.keySet()) {
            stageTableFields.put(key, key);
            validTableFields.put(key, VALID_COLUMNS.get(key));
        }
        for (List<String> fields : Arrays.asList(KEY_FIELDS, BAND_FIELDS, OTHER_FIELDS)) {
            for (String field : fields) {
                stageTableFields.put(field, field);
                validTableFields.put(field, field);
            }
        }
    }

    private static void reference(String key, String table, String validColumn) {
        REFERENCES.put(key, table);
        VALID_COLUMNS.put(key, validColumn);
    }

    public String getOfferType() {
        return offerType;
    }

    public Map<String, Object> getStageTableFields() {
        return stageTableFields;
    }

    public Map<String, Object> getValidTableFields() {
        return validTableFields;
    }

    public Map<String, String> getReferences() {
        return REFERENCES;
    }

    public List<String> getKeyFields() {
        return KEY_FIELDS;
    }

    /** The fields that identify a tariff line: its references other than the technical ones, key fields and bands. */
    public List<String> getHashFields() {
        List<String> fields = new ArrayList<>(Arrays.asList("offer", "tariff_plan", "service"));
        fields.addAll(KEY_FIELDS);
        fields.addAll(BAND_FIELDS);
        return fields;
    }
}
