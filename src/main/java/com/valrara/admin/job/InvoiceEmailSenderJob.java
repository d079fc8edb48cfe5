/*
 * Registers a utility-category job that hands its whole run to InvoiceEmailSenderJobBean and
 * declares the custom fields an administrator fills in on the job instance. The field keys
 * declared here are the same constants the bean reads back through getParamOrCFValue, so renaming
 * one changes the lookup on both sides.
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
public class InvoiceEmailSenderJob extends Job {

    /**
     * Injected worker bean that does the scanning, mailing and reporting; this class only adapts
     * it to the Job contract.
     */
    @Inject
    private InvoiceEmailSenderJobBean invoiceEmailSenderJobBean;

    /**
     * Applies-to code passed to every field template built in getCustomFields, tying those fields
     * to instances of this job.
     */
    public static final String JOB_INSTANCE_APPLIES_TO = "JobInstance_InvoiceEmailSenderJob";
    public static final String CF_EMAIL_SENDER = "emailSender";
    /**
     * These three template keys are not created as job fields here: the bean reads them from the
     * billing account's billing cycle, one per delivery type.
     */
    public static final String CF_EMAIL_TEMPLATE_OAO_HUB = "EMAIL_T_BY_OAO_HUB";
    public static final String CF_EMAIL_TEMPLATE_EMAIL = "EMAIL_T_BY_EMAIL";
    public static final String CF_EMAIL_TEMPLATE_POST_EMAIL = "EMAIL_T_BY_POST_EMAIL";
    public static final String CF_REPORT_FOLDER = "reportFolder";
    public static final String CF_REPORT_FILE_PREFIX = "reprotFileNamePrefix";


    /**
     * NEVER means the caller must not hold a transaction, and the bean's REQUIRED execute then
     * opens its own. The bean fills the result in place, and this method returns that same object.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        invoiceEmailSenderJobBean.execute(result, jobInstance);
        return result;
    }

    @Override
    public JobCategoryEnum getJobCategory() {
        return CyberixJobCategoryEnum.UTILS;
    }

    /**
     * Starts from the shared execution-config fields and adds the sender, the report folder
     * (default /invoices/email/report) and the report file prefix (default InvoicesEmail_). The
     * bean joins the folder and prefix into the CSV report path.
     */
    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> fields = new HashMap<>(
                JobCustomFieldHelper.createExecutionConfigFields(JOB_INSTANCE_APPLIES_TO, resourceMessages)
        );

        fields.put(CF_EMAIL_SENDER, JobCustomFieldHelper.createCustomField(
                CF_EMAIL_SENDER,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoiceEmailSender.emailSender",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "invoices@mail.example",
                true,
                256L,
                3
        ));

        fields.put(CF_REPORT_FOLDER, JobCustomFieldHelper.createCustomField(
                CF_REPORT_FOLDER,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoiceEmailSender.reportFolder",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "/invoices/email/report",
                true,
                256L,
                4
        ));

        fields.put(CF_REPORT_FILE_PREFIX, JobCustomFieldHelper.createCustomField(
                CF_REPORT_FILE_PREFIX,
                JOB_INSTANCE_APPLIES_TO,
                "jobExecution.invoiceEmailSender.reprotFileNamePrefix",
                resourceMessages,
                CustomFieldTypeEnum.STRING,
                "InvoicesEmail_",
                true,
                50L,
                5
        ));
        return fields;
    }
}
