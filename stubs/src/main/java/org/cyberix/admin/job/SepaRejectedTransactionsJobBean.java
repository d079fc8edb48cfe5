// Stand-in for the platform class org.cyberix.admin.job.SepaRejectedTransactionsJobBean: handles one status
// report file of the bank: records its rejections and archives it.
package org.cyberix.admin.job;

import java.io.File;

import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.commons.utils.FileUtils;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestLOTService;

public class SepaRejectedTransactionsJobBean {

    @Inject
    private DDRequestLOTService ddRequestLOTService;

    public void execute(JobExecutionResultImpl result, JobInstance jobInstance, File file, DDRequestBuilderInterface ddRequestBuilderInterface, String inputDir) throws BusinessException {
        DDRejectFileInfos infos = ddRequestBuilderInterface.processSDDRejectedFile(file);
        ddRequestLOTService.processRejectFile(infos);
        FileUtils.moveFile(inputDir + File.separator + "archive", file, file.getName());
        result.registerSucces();
        result.addReport(infos.formatErrorsReport());
    }
}
