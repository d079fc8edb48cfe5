/*
 * Registers a utility-category job that hands its whole run to InvoicePackagingJobBean and lists
 * the custom fields an administrator sets on its instances. The field keys are public constants,
 * so other code can use them as lookup keys. Only the packaging target directory is created with
 * the boolean flag set to true; the other five fields pass false.
 */
package com.valrara.admin.job;

import com.valrara.commons.utils.JobCustomFieldHelper;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobCategoryEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.model.jobs.CyberixJobCategoryEnum;
import org.cyberix.service.job.Job;

@Stateless
public class InvoicePackagingJob extends Job {
    
    /**
     * Worker bean that does the packaging; this class only adapts it to the Job contract.
     */
    @Inject
    private InvoicePackagingJobBean invoicePackagingJobBean;

    /**
     * Applies-to code given to every field template built below.
     */
    public static final String JOB_INSTANCE_APPLIES_TO = "JobInstance_InvoicePackagingJob";
    public static final String CF_INVOICES_INPUT_DIRECTORY = "invoicesDirectory";
    public static final String CF_PACKAGING_MONTHS = "packagingMonths";
    public static final String CF_POST_DIRECTORIES = "postDirectories";
    public static final String CF_PACKAGING_TARGET_DIRECTORY = "packagingTargetDirectory";
    public static final String CF_CONTROL_FILE_NAME_PREFIX = "controlFileNamePrefix";
    public static final String CF_ZIP_FILE_NAME_PREFIX = "zipFileNamePrefix";
    
    /**
     * NEVER forbids a caller transaction here, so any transaction the bean needs is its own. The
     * bean fills the result in place, and the same object is returned.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        invoicePackagingJobBean.execute(result, jobInstance);
        return result;
    }
    
    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }
    
    /**
     * Starts from the shared execution-config fields, then adds six job-specific fields keyed by
     * the constants above.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> fields = new HashMap<>(
                JobCustomFieldHelper.createExecutionConfigFields(JOB_INSTANCE_APPLIES_TO, resourceMessages)
        );
        
        // The default is a relative path, invoices/pdf, with no leading separator.
        fields.put(CF_INVOICES_INPUT_DIRECTORY, JobCustomFieldHelper.createCustomField(
                CF_INVOICES_INPUT_DIRECTORY,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoicePackaging.invoicesInputDirectory",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "invoices/pdf",
                false,
                256L,
                3
        ));
        
        // This is the only field with a null default, so it holds no value until an administrator
        // sets it.
        fields.put(CF_PACKAGING_MONTHS, JobCustomFieldHelper.createCustomField(
                CF_PACKAGING_MONTHS,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoicePackaging.packagingMonths",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                null,
                false,
                256L, 4
        ));

        // Defaults to POST and passes 50 as its length argument instead of 256.
        fields.put(CF_POST_DIRECTORIES, JobCustomFieldHelper.createCustomField(
                CF_POST_DIRECTORIES,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoicePackaging.postDirectories",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "POST",
                false,
                50L,
                5
        ));

        // Defaults to /Invoice/Post/INPUT, a path with a leading separator, unlike the input
        // directory default.
        fields.put(CF_PACKAGING_TARGET_DIRECTORY, JobCustomFieldHelper.createCustomField(
                CF_PACKAGING_TARGET_DIRECTORY,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoicePackaging.packagingTargetDirectory",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "/Invoice/Post/INPUT",
                true,
                256L,
                6
        ));

        // The control-file and zip prefixes share the same default string, so the two stay
        // identical unless one of them is changed.
        fields.put(CF_CONTROL_FILE_NAME_PREFIX, JobCustomFieldHelper.createCustomField(
                CF_CONTROL_FILE_NAME_PREFIX,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoicePackaging.controlFileNamePrefix",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "B2BDATA_POST_EN_DIRECTDEBITBANK_STEPID",
                false,
                50L,
                7
        ));

        fields.put(CF_ZIP_FILE_NAME_PREFIX, JobCustomFieldHelper.createCustomField(
                CF_ZIP_FILE_NAME_PREFIX,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoicePackaging.zipFileNamePrefix",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "B2BDATA_POST_EN_DIRECTDEBITBANK_STEPID",
                false,
                50L,
                8
        ));

        return fields;
    }
    
}
