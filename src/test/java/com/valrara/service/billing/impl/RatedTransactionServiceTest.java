/*
 * Checks the rated-transaction queries used to build invoice details. setUp builds two offers,
 * each in its own category: offer 1 is MISC ("Misc") and offer 2 is WLR ("wlr"). It adds one WLR
 * subscription with an A end point and a circuit association, and invoice 1. Four rated
 * transactions, each with its wallet operation, are all tied to invoice 1. Order ORD1 on offer 2
 * has three of them: a billed rental of 10, a billed one-day charge of 5 and an OPEN rental of 7.
 * Order ORD2 on the misc offer has a billed charge of 3. Each test reads the service inside a unit
 * of work.
 */
package com.valrara.service.billing.impl;

import static com.valrara.support.TestSupport.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cyberix.admin.Launcher;
import org.cyberix.model.billing.Invoice;
import org.hibernate.ScrollableResults;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valrara.support.ChargeData;
import com.valrara.support.TestSupport;

class RatedTransactionServiceTest {

    @BeforeEach
    void setUp() throws Exception {
        TestSupport.newDataDir();
        ChargeData.clear();
        sql("DELETE FROM cat_offer_template_category", "DELETE FROM eir_sub_endpoint", "DELETE FROM eir_sub_association", "DELETE FROM billing_cycle",
                "DELETE FROM billing_tax_class", "DELETE FROM billing_invoice_sub_cat");
        ChargeData.offer(1);
        ChargeData.offer(2);
        sql("INSERT INTO billing_cycle (id, code) VALUES (1, 'CYC')",
                "INSERT INTO cat_offer_template_category (id, code, cf_values) VALUES (1, 'MISC', '{\"offerType\":[{\"string\":\"Misc\"}]}'), (2, 'WLR', '{\"offerType\":[{\"string\":\"wlr\"}]}')",
                "INSERT INTO cat_product_offer_tmpl_cat (product_id, offer_template_cat_id) VALUES (1, 1), (2, 2)",
                "INSERT INTO billing_tax_class (id, code) VALUES (1, 'TX')", "INSERT INTO billing_invoice_sub_cat (id, code, description) VALUES (1, 'ISC', 'Rentals')");
        ChargeData.subscription(1, 1, "{\"CT_SERVICE_TYPE\":[{\"string\":\"WLR\"}]}", 2);
        sql("UPDATE billing_billing_account SET billing_cycle_id = 1",
                "INSERT INTO billing_invoice (id, code, billing_account_id, pdf_filename, already_sent) VALUES (1, 'INV1', 1, 'a.pdf', false)",
                "INSERT INTO eir_sub_endpoint (subscription_id, ep_end, ep_name, address_line_1, county) VALUES (1, 'A', 'Exchange', '1 Main St', 'Cork')",
                "INSERT INTO eir_sub_association (subscription_id, assoc_end, assoc_circ_id) VALUES (1, 'A', 'CIRC-A')");
        rt(1, "LINE_RC", "BILLED", 2, "'ORD1'", "10", "2026-11-05", "2026-12-04");
        rt(2, "LINE_NRC", "BILLED", 2, "'ORD1'", "5", "2026-11-05", "2026-11-05");
        rt(3, "LINE_RC", "OPEN", 2, "'ORD1'", "7", "2026-11-05", "2026-12-04");
        rt(4, "MISC_NRC", "BILLED", 1, "'ORD2'", "3", "2026-11-05", "2026-11-05");
        sql("INSERT INTO billing_wallet_operation (id, code, status, rated_transaction_id) VALUES (1, 'LINE_RC', 'TREATED', 1), (2, 'LINE_NRC', 'TREATED', 2),"
                + " (3, 'LINE_RC', 'TREATED', 3), (4, 'MISC_NRC', 'TREATED', 4)");
    }

    /**
     * orderNumber is pasted into the SQL as written, so callers pass it already quoted. The amount
     * fills both the with-tax and without-tax columns at zero tax. Every row links to invoice 1,
     * subscription 1 and the same service, charge, tax class and sub-category ids.
     */
    private static void rt(long id, String code, String status, long offerId, String orderNumber, String amount, String start, String end) throws Exception {
        sql("INSERT INTO billing_rated_transaction (id, code, description, status, offer_id, order_number, amount_without_tax, amount_with_tax, amount_tax,"
                + " tax_percent, quantity, start_date, end_date, invoice_id, subscription_id, service_instance_id, charge_instance_id, tax_class_id,"
                + " invoice_sub_category_id) VALUES (" + id + ", '" + code + "', 'Rental', '" + status + "', " + offerId + ", " + orderNumber + ", "
                + amount + ", " + amount + ", 0, 0, 1, '" + start + "', '" + end + "', 1, 1, 1, 1, 1, 1)");
    }

    @Test
    @SuppressWarnings("unchecked")
    void theInvoiceQueriesReturnTheInvoicedRows() throws Exception {
        Launcher.inUnitOfWork(() -> {
            RatedTransactionService service = Launcher.boot().select(RatedTransactionService.class).get();
            // Only offer 1 sits in the category whose offerType is Misc.
            assertEquals(List.of(1L), Launcher.boot().select(OfferTemplateService.class).get().getMiscOfferIds());
            // ORD1 totals 10 + 5 = 15. The OPEN rental of 7 is left out, and ORD2 does not appear
            // at all, since its only charge is on the misc offer.
            assertEquals(Map.of("ORD1", new BigDecimal("15.000000000000")), service.getBlopordTotalSumMap(1L));
            // Only the recurring part is summed: the billed LINE_RC of 10, without the one-shot 5.
            assertEquals(Map.of("ORD1", new BigDecimal("10.000000000000")), service.getBlopordRecSumMap(1L));
            assertEquals(List.of(1L), service.getBillingCycleIds());

            Invoice invoice = service.getEntityManager().find(Invoice.class, 1L);
            List<Object> ids = new ArrayList<>();
            // Each scrolled row holds a single map keyed by column alias, so R_ID is read from the
            // first column.
            try (ScrollableResults rows = service.getRatedTransactionsByInvoice(invoice, "WLR")) {
                while (rows.next()) {
                    ids.add(((Map<String, Object>) rows.get(0)).get("R_ID"));
                }
            }
            // Three of the four rows on invoice 1 come back for service type WLR.
            assertEquals(3, ids.size(), ids.toString());

            // Rows are grouped into invoice lines; the four transactions give two groups, one per
            // end date.
            List<Map<String, Object>> lines = service.executeRatedTransactionQuery(1L);
            assertEquals(2, lines.size(), lines.toString());
            // The group order is not fixed, so the one-day group is picked by its 2026-11-05 end
            // date.
            Map<String, Object> oneDay = lines.get(0).get("endDate").toString().equals("2026-11-05") ? lines.get(0) : lines.get(1);
            // That group holds transactions 2 and 4, which both end 2026-11-05: two calls, 5 + 3 =
            // 8 without tax.
            assertEquals(2L, ((Number) oneDay.get("calls")).longValue());
            assertEquals(new BigDecimal("8.000000000000"), oneDay.get("amountWithoutTax"));
            // The A end point's address line and county are joined with a comma.
            assertEquals("1 Main St,Cork", oneDay.get("aEpAddress"));

            List<Map<String, Object>> addresses = service.getAssociationsAndAddresses(1L);
            assertEquals(1, addresses.size());
            assertEquals("CIRC-A", addresses.get(0).get("aAssocCircId"));
            return null;
        });
    }

    @Test
    void anOfferInTwoCategoriesCountsItsOrderLinesOnce() throws Exception {
        // Offer 2 is now also in a third category, LINES.
        sql("INSERT INTO cat_offer_template_category (id, code, cf_values) VALUES (3, 'LINES', '{\"offerType\":[{\"string\":\"lines\"}]}')",
                "INSERT INTO cat_product_offer_tmpl_cat (product_id, offer_template_cat_id) VALUES (2, 3)");
        Launcher.inUnitOfWork(() -> {
            RatedTransactionService service = Launcher.boot().select(RatedTransactionService.class).get();
            // The total stays 15 rather than doubling to 30, so the category join must not repeat
            // ORD1's rows.
            assertEquals(Map.of("ORD1", new BigDecimal("15.000000000000")), service.getBlopordTotalSumMap(1L));
            return null;
        });
    }
}
