package com.valrara.commons.utils;

/**
 * Centralized constants for ServiceInstance/Subscription/ProductOffering parameter values.
 *
 * These values identify specific service characteristics such as node types,
 * regions, regulatory status, etc.
 */
public final class ServiceParameterValues {

    /**
     * Values are matched as exact strings, so spaces and hyphens count: "NON REGULATED" but
     * "NON-TRUNK". The PE and NGN DIFFERENT/SAME constants hold identical text, so a value alone
     * cannot show which of the two it came from. "SAME NGN NODE" and "DIFFERENT NGN NODE" are
     * separate values that do not equal "SAME" or "DIFFERENT".
     */
    private ServiceParameterValues() {
        // Utility class - prevent instantiation
    }

    // =======================
    // PE NODE PARAMETER VALUES
    // =======================

    /**
     * PE Node characteristics indicating different nodes for A and B endpoints
     */
    public static final String PARAM_VALUE_PE_NODE_DIFFERENT = "DIFFERENT";

    /**
     * PE Node characteristics indicating same nodes for A and B endpoints
     */
    public static final String PARAM_VALUE_PE_NODE_SAME = "SAME";

    /**
     * PE Node characteristics indicating no WPZ
     */
    public static final String PARAM_VALUE_PE_NODE_NO_WPZ = "NO WPZ";

    // =======================
    // NGN NODE PARAMETER VALUES
    // =======================

    /**
     * NGN Node characteristics indicating different nodes for A and B endpoints
     */
    public static final String PARAM_VALUE_NGN_NODE_DIFFERENT = "DIFFERENT";

    /**
     * NGN Node characteristics indicating same nodes for A and B endpoints
     */
    public static final String PARAM_VALUE_NGN_NODE_SAME = "SAME";

    /**
     * NGN Node characteristics indicating same NGN node for A and B endpoints
     */
    public static final String PARAM_VALUE_NODE_NGN_SAME = "SAME NGN NODE";

    /**
     * NGN Node characteristics indicating different NGN nodes for A and B endpoints
     */
    public static final String PARAM_VALUE_NODE_NGN_DIFFERENT = "DIFFERENT NGN NODE";

    // =======================
    // REGION PARAMETER VALUES
    // =======================

    /**
     * Region characteristics indicating same region for A and B endpoints
     */
    public static final String PARAM_VALUE_REGION_SAME = "SAME REGION";

    /**
     * Region characteristics indicating different regions for A and B endpoints
     */
    public static final String PARAM_VALUE_REGION_DIFFERENT = "DIFFERENT REGION";

    // =======================
    // REGULATED/NON-REGULATED PARAMETER VALUES
    // =======================

    /**
     * Regulated status
     */
    public static final String PARAM_VALUE_REGULATED_REGULATED = "REGULATED";

    /**
     * Non-regulated status
     */
    public static final String PARAM_VALUE_REGULATED_NOT = "NON REGULATED";

    // =======================
    // TRUNK PARAMETER VALUES
    // =======================

    /**
     * Trunk status - trunk line
     */
    public static final String PARAM_VALUE_TRUNK_TRUNK = "TRUNK";

    /**
     * Non-trunk status - not a trunk line
     */
    public static final String PARAM_VALUE_TRUNK_NOT = "NON-TRUNK";

    // =======================
    // NODE DESIGNATION VALUES
    // =======================

    /**
     * PE (Provider Edge) node designation
     */
    public static final String PARAM_VALUE_NODE_PE = "PE NODE";
}
