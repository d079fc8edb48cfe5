// Stand-in for the platform class org.cyberix.model.payments.MatchingTypeEnum: A is automatic matching.
package org.cyberix.model.payments;

public enum MatchingTypeEnum {
    A
}
