// Stand-in for the platform class org.cyberix.interceptor.PerformanceInterceptor: the platform's checks and logging around a call; here it lets the call through.
package org.cyberix.interceptor;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class PerformanceInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    @AroundInvoke
    public Object aroundInvoke(InvocationContext context) throws Exception {
        return context.proceed();
    }
}
