// Stand-in for the platform class org.cyberix.admin.job.logging.JobLoggingInterceptor: the platform's logging around a job
// bean's call; here it lets the call through.
package org.cyberix.admin.job.logging;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

public class JobLoggingInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;

    @AroundInvoke
    public Object aroundInvoke(InvocationContext context) throws Exception {
        return context.proceed();
    }
}
