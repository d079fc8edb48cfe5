// Stand-in for the platform class org.cyberix.admin.job.SepaRejectedTransactionsJobBean: handles one status
// report file of the bank; the module specialises it.
package org.cyberix.admin.job;

import java.io.File;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;

public class SepaRejectedTransactionsJobBean {

    /** Handles one report file; the module's specialisation does the work. */
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance, File file, DDRequestBuilderInterface ddRequestBuilderInterface, String inputDir) throws BusinessException {
    }
}
