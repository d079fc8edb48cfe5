// Stand-in for the platform class org.cyberix.admin.job.logging.JobLoggingInterceptor: logs the start and end of
// a job bean's call.
package org.cyberix.admin.job.logging;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobLoggingInterceptor implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(JobLoggingInterceptor.class);

    @AroundInvoke
    public Object aroundInvoke(InvocationContext context) throws Exception {
        String name = context.getTarget().getClass().getSimpleName() + "." + context.getMethod().getName();
        log.debug("Start {}", name);
        try {
            return context.proceed();
        } finally {
            log.debug("End {}", name);
        }
    }
}
