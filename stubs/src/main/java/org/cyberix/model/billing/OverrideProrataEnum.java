// Stand-in for the platform enum org.cyberix.model.billing.OverrideProrataEnum: whether a termination prorates.
package org.cyberix.model.billing;

public enum OverrideProrataEnum {
    NO_OVERRIDE, PRORATA
}
