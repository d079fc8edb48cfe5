/*
 * Mutable holder for per-invoice state during ebill generation: the invoice and its accounts, text
 * fields for dates, amounts and record defaults, lookup and accumulator maps, StringBuilder bodies
 * for the WLR records, and tax classes. Every field is public and callers read or write it
 * directly. The WLR builders and accumulator maps stay null until initWlrStringBuilders and
 * initWlrMaps create them, so those calls must come before any append or get on them. Calling
 * either method again replaces everything accumulated so far.
 */
package com.valrara.commons.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.payments.CustomerAccount;
import org.cyberix.model.tax.TaxClass;

/**
 * - Key types:
 *   - Billing entities: BillingAccount, Invoice, CustomerAccount
 *   - Date/time fields: String values
 *   - Accumulator maps: For consolidation of charges and services
 */
public class EbillContextHelper {

    // Core Objects
    public Invoice invoice;
    public BillingAccount billingAccount;
    public CustomerAccount customerAccount;

    // Invoice Date/Time Information
    public String billDate = "";
    public String issueDate;
    public String dueDate;

    // Contract & Customer Information
    public String contractName = "";
    public String custName;
    public String account = "";
    public String cycleNo;

    // Financial Information
    public String currency = "";
    public String lastBilAmt;
    public String sBalos;
    public String sTotPaid;
    public String totaldue;
    /**
     * Starts as the text "0.00" rather than null, unlike the other financial strings.
     */
    public String qamtTot = "0.00";

    // Record defaults
    public String sumseqno = "077";
    public String flangind = "E";
    public String fdistcod = "AAA";

    // WLR (Wholesale Line Rental) Information
    public String ebillFormat;
    public String billCode;

    // Data Storage Maps
    public Map<Long, Map<String, String>> subscriptionMap;
    public Map<String, BigDecimal> blopordTotalSumMap;
    public Map<String, BigDecimal> blopordRecSumMap;
    public List<Long> miscOfferIds;
    public Map<String, BigDecimal> totalBlopCallByUan;
    public Map<String, Integer> frefByOrderNumber;
    public Map<String, Long> countActiveSubscriptionsByUANMap;

    // WLR record bodies
    public StringBuilder blopheadBody;
    public StringBuilder blopmajBody;
    public StringBuilder blopocdBody;
    public StringBuilder blopochBody;
    public StringBuilder blopordBody;
    public StringBuilder bloporiBody;
    public StringBuilder bloprentBody;
    public StringBuilder blopsumaBody;
    public StringBuilder blopvatBody;
    public StringBuilder blopCallBody;

    // WLR accumulator maps
    public Map<String, Object> blopHeadMap;
    public Map<String, Object> bloprentMap;
    public Map<String, Object> blopsumaMap;
    public Map<String, Object> blopvatMap;

    // Tax Classes
    public TaxClass taxClassB;
    public TaxClass taxClassC;
    public TaxClass taxClassD;

    /**
     * Initialize WLR StringBuilder fields
     */
    public void initWlrStringBuilders() {
        this.blopheadBody = new StringBuilder();
        this.blopmajBody = new StringBuilder();
        this.blopocdBody = new StringBuilder();
        this.blopochBody = new StringBuilder();
        this.blopordBody = new StringBuilder();
        this.bloporiBody = new StringBuilder();
        this.bloprentBody = new StringBuilder();
        this.blopsumaBody = new StringBuilder();
        this.blopvatBody = new StringBuilder();
        this.blopCallBody = new StringBuilder();
    }

    /**
     * Initialize WLR HashMap fields
     */
    public void initWlrMaps() {
        // Each map is an anonymous HashMap subclass filled by an instance initializer; the three
        // VAT totals start at BigDecimal.ZERO, so they can be added to without a null check.
        this.blopHeadMap = new HashMap<String, Object>() {{
            put("bvatAmt", BigDecimal.ZERO);
            put("cvatAmt", BigDecimal.ZERO);
            put("dvatAmt", BigDecimal.ZERO);
        }};
        // Values have mixed types under Object: strings, an Integer line counter starting at 3001
        // and a BigDecimal total, so readers must cast per key.
        this.bloprentMap = new HashMap<String, Object>() {{
            put("bloprentLineBody", "");
            put("bloprentUan", "");
            put("bloprentLine", 3001);
            put("total", BigDecimal.ZERO);
        }};
        // Holds an empty UAN and a zero total for each of the three charge categories.
        this.blopsumaMap = new HashMap<String, Object>() {{
            put("blopsumaUan", "");
            put("recurrRent", BigDecimal.ZERO);
            put("recurrEquip", BigDecimal.ZERO);
            put("otherCrDr", BigDecimal.ZERO);
        }};
        // Running VAT total for one UAN, seeded with an empty UAN and zero.
        this.blopvatMap = new HashMap<String, Object>() {{
            put("blopvatUan", "");
            put("totalPerUan", BigDecimal.ZERO);
        }};
    }
}
