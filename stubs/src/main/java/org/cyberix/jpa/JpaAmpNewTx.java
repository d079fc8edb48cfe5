// Stand-in for the platform annotation org.cyberix.jpa.JpaAmpNewTx: marks a method that runs in a transaction of
// its own; such a method is also @TransactionAttribute(REQUIRES_NEW), so it runs in a unit of work of its own
// through EjbContainerExtension.
package org.cyberix.jpa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface JpaAmpNewTx {
}
