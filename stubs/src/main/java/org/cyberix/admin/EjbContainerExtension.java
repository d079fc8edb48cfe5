// Stand-in for the part of the platform's EJB container that the module relies on, on Weld SE: an @EJB field is
// injected through the bean manager (a bean that refers to itself gets a normal scope, so that the reference is its
// container proxy), and a method marked @TransactionAttribute(REQUIRES_NEW) runs in a unit of work of its own when it
// is called on a bean (not from the bean itself).
package org.cyberix.admin;

import java.io.Serializable;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Priority;
import javax.ejb.EJB;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.ProcessAnnotatedType;
import javax.enterprise.inject.spi.WithAnnotations;
import javax.enterprise.inject.spi.configurator.AnnotatedFieldConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedMethodConfigurator;
import javax.enterprise.inject.spi.configurator.AnnotatedTypeConfigurator;
import javax.enterprise.util.AnnotationLiteral;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InterceptorBinding;
import javax.interceptor.InvocationContext;

import org.cyberix.jpa.EntityManagerWrapper;

public class EjbContainerExtension implements Extension {

    <T> void ejbFields(@Observes @WithAnnotations(EJB.class) ProcessAnnotatedType<T> event) {
        AnnotatedTypeConfigurator<T> type = event.configureAnnotatedType();
        boolean selfReference = false;
        for (AnnotatedFieldConfigurator<? super T> field : type.fields()) {
            if (field.getAnnotated().isAnnotationPresent(EJB.class)) {
                field.add(new AnnotationLiteral<Inject>() {
                    private static final long serialVersionUID = 1L;
                });
                selfReference |= field.getAnnotated().getJavaMember().getType().isAssignableFrom(event.getAnnotatedType().getJavaClass());
            }
        }
        if (selfReference) {
            type.add(ApplicationScoped.Literal.INSTANCE);
        }
    }

    <T> void newTransactions(@Observes @WithAnnotations(TransactionAttribute.class) ProcessAnnotatedType<T> event) {
        for (AnnotatedMethodConfigurator<? super T> method : event.configureAnnotatedType().methods()) {
            TransactionAttribute attribute = method.getAnnotated().getAnnotation(TransactionAttribute.class);
            if (attribute != null && attribute.value() == TransactionAttributeType.REQUIRES_NEW) {
                method.add(new AnnotationLiteral<NewTransaction>() {
                    private static final long serialVersionUID = 1L;
                });
            }
        }
    }

    @InterceptorBinding
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ ElementType.METHOD, ElementType.TYPE })
    public @interface NewTransaction {
    }

    /** Runs the call in a unit of work of its own: committed when it returns, rolled back when it throws. */
    @NewTransaction
    @Interceptor
    @Priority(Interceptor.Priority.PLATFORM_BEFORE)
    public static class NewTransactionInterceptor implements Serializable {

        private static final long serialVersionUID = 1L;

        @AroundInvoke
        public Object inNewTransaction(InvocationContext context) throws Exception {
            return EntityManagerWrapper.inTransaction(context::proceed);
        }
    }
}
