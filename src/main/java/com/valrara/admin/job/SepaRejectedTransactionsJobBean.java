/*
 * Processes one SEPA rejection file returned by the bank. It makes sure the output, reject,
 * filerejection and archive subdirectories exist under the input directory, picks a parser from
 * the job's RejectSepaJob_creditOrDebit custom field, and passes the parsed results to the
 * direct-debit lot service. It then files the working copy by outcome: a file the bank fully
 * rejected goes to filerejection and counts as an error, any other parsed file goes to archive and
 * counts as a success, and any exception sends it to reject.
 */
package com.valrara.admin.job;

import java.io.File;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.inject.Specializes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.job.logging.JobLoggingInterceptor;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.FileUtils;
import org.cyberix.interceptor.PerformanceInterceptor;
import org.cyberix.jpa.JpaAmpNewTx;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.payments.OperationCategoryEnum;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;
import org.cyberix.service.payments.impl.DDRequestLOTService;
import org.slf4j.Logger;

@Stateless(name = "EirSepaRejectedTransactionsJobBean")
@Specializes
public class SepaRejectedTransactionsJobBean extends org.cyberix.admin.job.SepaRejectedTransactionsJobBean {
	
    @Inject
    private Logger log;

    @Inject
    private DDRequestLOTService ddRequestLotService;

    /**
     * Runs in a new transaction, separate from the caller's, with job logging and timing
     * interceptors around it; the job result passed in is shared with the caller, which reads the
     * outcome from it.
     */
    @JpaAmpNewTx
    @Interceptors({ JobLoggingInterceptor.class, PerformanceInterceptor.class })
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	
    public void execute(JobExecutionResultImpl result, JobInstance jobInstance, File file, DDRequestBuilderInterface ddRequestBuilderInterface, String inputDir) throws BusinessException {
        File processingFile = null;
        String fileName = file.getName();
        // Each working directory is a fixed child of inputDir; for example "/in" gives
        // "/in/output", "/in/reject", "/in/archive" and "/in/filerejection".
        String outputDir = inputDir + File.separator + "output";
		String rejectDir = inputDir + File.separator + "reject";
        String archiveDir = inputDir + File.separator + "archive";
        String fileRejectionDir = inputDir + File.separator + "filerejection";
        try {
            createDirectory(outputDir);
            createDirectory(rejectDir);
            createDirectory(fileRejectionDir);
            createDirectory(archiveDir);

            log.info("Processing SEPA rejected file {}", fileName);
            // The parsers and the moves below act on the file returned here, whose added extension
            // includes the current cluster node, not on the original file.
            processingFile = FileUtils.addExtension(file, ".processing_" + EjbUtils.getCurrentClusterNode());

            // Use the job parameter to determine if we are processing SDD or SCT rejections.
            OperationCategoryEnum operationCategory = OperationCategoryEnum.valueOf(((String) jobInstance.getCfValue("RejectSepaJob_creditOrDebit")).toUpperCase());

            DDRejectFileInfos rejectFileInfos;

            // The custom field is upper-cased before valueOf, so "credit" selects CREDIT and the
            // SDD parser, while every other category uses the SCT parser; a missing value or one
            // naming no constant throws, which the catch turns into a job error and a move to
            // reject.
            if (operationCategory == OperationCategoryEnum.CREDIT) {
                rejectFileInfos = ddRequestBuilderInterface.processSDDRejectedFile(processingFile);
            } else {
                rejectFileInfos = ddRequestBuilderInterface.processSCTRejectedFile(processingFile);
            }

            // Called before the file is moved, so an exception here sends the file to reject
            // rather than to archive or filerejection.
            ddRequestLotService.processRejectFile(rejectFileInfos);

            if (rejectFileInfos.isTheDDRequestFileWasRejected()) {
                log.info("PAIN.002 file {} was fully rejected by the bank. Moving it to the reject directory.", fileName);
                FileUtils.moveFile(fileRejectionDir, processingFile, fileName);
                result.registerError(String.format("PAIN.002 file %s was rejected by the bank (GrpSts=RJCT).", fileName));
            } else {
                log.info("SEPA rejected file {} processed successfully. Moving it to the archive directory.", fileName);
                FileUtils.moveFile(archiveDir, processingFile, fileName);
                result.registerSucces();
            }

            // Only reached on the normal path, so a failed run records the exception message but
            // no errors report.
            result.addReport(rejectFileInfos.formatErrorsReport());

            log.info("Finished processing SEPA rejected file {}", fileName);
        } catch (Exception e) {
            result.registerError(e.getMessage());
            log.error("Error while processing SEPA rejected file {}", fileName, e);
            FileUtils.moveFile(rejectDir, processingFile, fileName);
        } finally {
            // Cleans up whatever is still at the processing path after the move; the null check
            // covers a failure thrown before the processing file was assigned.
            if (processingFile != null && processingFile.exists()) {
                processingFile.delete();
            }
        }
    }

    /**
     * The result of mkdirs is not checked, so a directory that cannot be created only shows up
     * later as a failed move.
     */
    private void createDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            log.debug("Creating directory {}", path);
            directory.mkdirs();
        }
    }
}
