package com.valrara.support;

import static com.valrara.support.TestSupport.quote;
import static com.valrara.support.TestSupport.sql;

/**
 * Catalog rows the staged tariff files name: offer OF1 of offer type TL and OF2 of type IN (services SE1, SE2), plan
 * STD, calendar, accounting code, invoice sub-category and tax class.
 */
public final class TariffData {

    private TariffData() {
    }

    public static void catalog() throws Exception {
        ChargeData.clear();
        sql("DELETE FROM eir_or_tariff_stage", "DELETE FROM eir_or_tariff_plan_map", "DELETE FROM cat_offer_template_category",
                "DELETE FROM cat_calendar", "DELETE FROM billing_accounting_code", "DELETE FROM billing_invoice_sub_cat WHERE code = 'ISC1'",
                "DELETE FROM billing_tax_class WHERE code = 'TC1'");
        ChargeData.offer(1);
        ChargeData.offer(2);
        sql("INSERT INTO cat_offer_template_category (id, code, cf_values) VALUES (1, 'C1', '{\"offerType\":[{\"string\":\"TL\"}]}'),"
                + " (2, 'C2', '{\"offerType\":[{\"string\":\"IN\"}]}')",
                "INSERT INTO cat_product_offer_tmpl_cat (product_id, offer_template_cat_id) VALUES (1, 1), (2, 2)",
                "INSERT INTO eir_or_tariff_plan (id, code, offer_id, isdefault) VALUES (900, 'STD', 1, true)",
                "INSERT INTO cat_calendar (id, code) VALUES (901, 'CAL1')", "INSERT INTO billing_accounting_code (id, code) VALUES (901, 'AC1')",
                "INSERT INTO billing_invoice_sub_cat (id, code) VALUES (901, 'ISC1')", "INSERT INTO billing_tax_class (id, code) VALUES (901, 'TC1')");
    }

    /** A staged tariff row of the file: offer, service, charge type (recurring ones monthly), region, price. */
    public static void staged(long fileId, String offer, String service, String chargeType, String region, String price) throws Exception {
        sql("INSERT INTO eir_or_tariff_stage (file_id, offer, tariff_plan, service, rec_calendar, accounting_code, invoice_subcat, tax_class,"
                + " charge_type, region, price, valid_from) VALUES (" + fileId + ", '" + offer + "', 'STD', '" + service + "', 'CAL1', 'AC1', 'ISC1',"
                + " 'TC1', '" + chargeType + "', " + quote(region) + ", " + price + ", '2026-01-01')");
    }
}
