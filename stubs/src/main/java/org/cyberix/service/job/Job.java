// Stand-in for the platform class org.cyberix.service.job.Job: a job that the launcher runs.
package org.cyberix.service.job;

import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.ResourceBundle;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;

public abstract class Job {

    protected ResourceBundle resourceMessages = new ResourceBundle();

    /** Runs the job on the instance, the way the platform does. */
    public JobExecutionResultImpl run(JobInstance jobInstance) {
        return execute(new JobExecutionResultImpl(jobInstance), jobInstance);
    }

    protected abstract JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException;

    public JobCategoryEnum getJobCategory() {
        return null;
    }

    public Map<String, CustomFieldTemplate> getCustomFields() {
        return null;
    }
}
