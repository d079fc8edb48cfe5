// Stand-in for the platform's job for the bank's rejections of SEPA request files: hands each file of its input
// directory (under the chroot) to SepaRejectedTransactionsJobBean, in a unit of work of its own.
package org.cyberix.admin.job;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldTypeEnum;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.job.Job;
import org.cyberix.service.payments.impl.DDRequestBuilderInterface;

@Stateless
public class SepaRejectedTransactionsJob extends Job {

    public static final String CF_CREDIT_OR_DEBIT = "RejectSepaJob_creditOrDebit";
    public static final String CF_INPUT_DIR = "RejectSepaJob_inputDir";

    @Inject
    private SepaRejectedTransactionsJobBean sepaRejectedTransactionsJobBean;

    @Inject
    private DDRequestBuilderInterface ddRequestBuilder;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    @Override
    protected JobExecutionResultImpl execute(JobExecutionResultImpl result, JobInstance jobInstance) throws BusinessException {
        String inputDir = paramBeanFactory.getChrootDir() + File.separator + jobInstance.getCfValue(CF_INPUT_DIR);
        File[] files = new File(inputDir).listFiles(File::isFile);
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        for (File file : files) {
            try {
                sepaRejectedTransactionsJobBean.execute(result, jobInstance, file, ddRequestBuilder, inputDir);
            } catch (Exception e) {
                result.registerError(file.getName(), e.getMessage());
            }
        }
        return result;
    }

    @Override
    public Map<String, CustomFieldTemplate> getCustomFields() {
        Map<String, CustomFieldTemplate> fields = new LinkedHashMap<>();
        fields.put(CF_CREDIT_OR_DEBIT, field(CF_CREDIT_OR_DEBIT, "CREDIT"));
        fields.put(CF_INPUT_DIR, field(CF_INPUT_DIR, "sepa/rejected"));
        return fields;
    }

    private static CustomFieldTemplate field(String code, String defaultValue) {
        CustomFieldTemplate field = new CustomFieldTemplate();
        field.setCode(code);
        field.setFieldType(CustomFieldTypeEnum.STRING);
        field.setDefaultValue(defaultValue);
        return field;
    }
}
