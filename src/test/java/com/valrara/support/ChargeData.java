package com.valrara.support;

import static com.valrara.support.TestSupport.quote;
import static com.valrara.support.TestSupport.sql;

/**
 * Accounts, offers and subscriptions with a recurring charge, for the charge scripts and the rated-transaction
 * queries. Ids are fixed; a billing account and its user account share their id.
 */
public final class ChargeData {

    private ChargeData() {
    }

    /** Empties the tables the charge scripts and queries read and write. */
    public static void clear() throws Exception {
        sql("DELETE FROM billing_wallet_operation", "DELETE FROM billing_rated_transaction", "DELETE FROM rating_edr", "DELETE FROM billing_charge_instance",
                "DELETE FROM billing_service_instance", "DELETE FROM billing_subscription", "DELETE FROM billing_user_account",
                "DELETE FROM billing_invoice", "DELETE FROM billing_billing_account", "DELETE FROM cat_product_offer_tmpl_cat",
                "DELETE FROM cat_offer_template", "DELETE FROM cat_service_template", "DELETE FROM eir_or_tariff",
                "DELETE FROM eir_or_tariff_plan", "DELETE FROM eir_pole_access", "DELETE FROM eir_pole_access_contribution",
                "DELETE FROM eir_segment", "DELETE FROM eir_sub_duct_segment", "DELETE FROM eir_sub_duct_tariff");
    }

    /** Offer and service id n, code OFn / SEn. */
    public static void offer(long id) throws Exception {
        sql("INSERT INTO cat_offer_template (id, code) VALUES (" + id + ", 'OF" + id + "')",
                "INSERT INTO cat_service_template (id, code) VALUES (" + id + ", 'SE" + id + "')");
    }

    /** A subscription SUBn of billing account BAb (its custom fields as JSON, or null) on offer o, with its recurring charge. */
    public static void subscription(long id, long ba, String baCfValues, long offerId) throws Exception {
        sql("INSERT INTO billing_billing_account (id, code, cf_values) VALUES (" + ba + ", 'BA" + ba + "', " + quote(baCfValues) + ") ON CONFLICT DO NOTHING",
                "INSERT INTO billing_user_account (id, code, billing_account_id) VALUES (" + ba + ", 'UA" + ba + "', " + ba + ") ON CONFLICT DO NOTHING",
                "INSERT INTO billing_subscription (id, code, user_account_id, offer_id) VALUES (" + id + ", 'SUB" + id + "', " + ba + ", " + offerId + ")",
                "INSERT INTO billing_service_instance (id, code, subscription_id, service_template_id) VALUES (" + id + ", 'SUB" + id + "', " + id + ", " + offerId + ")",
                "INSERT INTO billing_charge_instance (id, code, charge_type, subscription_id, service_instance_id) VALUES (" + id + ", 'SUB" + id + "_RC', 'R', " + id + ", " + id + ")");
    }

    /** A recurring tariff of the offer's service. */
    public static void tariff(long offerId, Long planId, String price, String description, String validFrom, String validTo) throws Exception {
        sql("INSERT INTO eir_or_tariff (offer_id, service_id, tariff_plan_id, charge_type, price, description, valid_from, valid_to) VALUES ("
                + offerId + ", " + offerId + ", " + planId + ", 'R', " + price + ", '" + description + "', " + quote(validFrom) + ", " + quote(validTo) + ")");
    }
}
