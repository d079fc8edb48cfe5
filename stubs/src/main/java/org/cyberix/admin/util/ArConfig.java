// Stand-in for the platform class org.cyberix.admin.util.ArConfig: account-receivable settings from the
// application properties.
package org.cyberix.admin.util;

import org.cyberix.commons.utils.ParamBean;

public final class ArConfig {

    private ArConfig() {
    }

    /** The number of days after today up to which direct debits are collected (property ar.dateValueAfter). */
    public static int getDateValueAfter() {
        return Integer.parseInt(ParamBean.getInstance().getProperty("ar.dateValueAfter", "0").trim());
    }
}
