// Stand-in for the platform class org.cyberix.admin.job.IteratorBasedJobBean: runs a job as init, one call per
// item (an exception is an item error, a normal return one success) and finalize. Items run one after another
// on the caller's thread and unit of work.
package org.cyberix.admin.job;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IteratorBasedJobBean<T> {

    protected Logger log = LoggerFactory.getLogger(getClass());

    public void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) {
    }

    protected void execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance,
            Function<JobExecutionResultImpl, Optional<Iterator<T>>> initFunction, BiConsumer<T, JobExecutionResultImpl> processSingleItemFunction,
            BiConsumer<List<T>, JobExecutionResultImpl> processMultipleItemsFunction, BiConsumer<Boolean, JobExecutionResultImpl> hasMoreFunction,
            Consumer<JobExecutionResultImpl> finalizeFunction) {
        try {
            Optional<Iterator<T>> iterator = initFunction.apply(jobExecutionResult);
            if (iterator.isPresent()) {
                Iterator<T> items = iterator.get();
                while (items.hasNext()) {
                    T item = items.next();
                    try {
                        processSingleItemFunction.accept(item, jobExecutionResult);
                        jobExecutionResult.registerSucces();
                    } catch (Exception e) {
                        log.error("Failed to process item {}", item, e);
                        jobExecutionResult.registerError(String.valueOf(item), e.getMessage());
                    }
                }
            }
        } finally {
            if (finalizeFunction != null) {
                finalizeFunction.accept(jobExecutionResult);
            }
        }
    }

    protected Object getParamOrCFValue(JobInstance jobInstance, String key) {
        return jobInstance.getCfValue(key);
    }

    protected Object getParamOrCFValue(JobInstance jobInstance, String key, Object defaultValue) {
        Object value = jobInstance.getCfValue(key);
        return value == null ? defaultValue : value;
    }
}
