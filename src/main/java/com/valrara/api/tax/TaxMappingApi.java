package com.valrara.api.tax;

import com.valrara.commons.enums.OutputFormatEnum;
import com.valrara.commons.enums.customtables.CustomTableEnum;
import com.valrara.service.commons.ImportService;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.service.custom.CustomTableService;

/**
 * The staged tax-mapping file (EIR_OR_TAX_MAPPING_STAGE: tax class and tax codes, validity): validated, activated into
 * the platform's tax mappings (billing_tax_mapping, ids), cancelled, exported.
 */
@Stateless
public class TaxMappingApi extends BaseApi {

    private static final String STAGE_TABLE = CustomTableEnum.EIR_OR_TAX_MAPPING_STAGE.getCode();
    private static final String TAX_MAPPING_TABLE = "billing_tax_mapping";
    private static final List<String> MANDATORY_FIELDS = Arrays.asList("tax_class", "tax");
    private static final Map<String, String> REFERENCES = new LinkedHashMap<>();
    private static final Map<String, Object> TAX_MAPPING_FIELDS = new LinkedHashMap<>();

    static {
        REFERENCES.put("tax_class", "billing_tax_class");
        REFERENCES.put("tax", "billing_tax");
        TAX_MAPPING_FIELDS.put("tax_class", "tax_class_id");
        TAX_MAPPING_FIELDS.put("tax", "tax_id");
        TAX_MAPPING_FIELDS.put("valid_from", "valid_from");
        TAX_MAPPING_FIELDS.put("valid_to", "valid_to");
    }

    @Inject
    private ImportService importService;

    @Inject
    private CustomTableService customTableService;

    /** Marks each tax mapping of the file VALID, or REJECTED with why. */
    public void validateTaxMapping(Long fileId) throws BusinessException {
        importService.validateFile(STAGE_TABLE, fileId, record -> importService.checkRecord(record, MANDATORY_FIELDS, REFERENCES));
    }

    /** Writes the file's valid tax mappings to the platform's tax mappings. */
    public void activateTaxMapping(Long fileId) throws BusinessException {
        for (Map<String, Object> record : importService.getRecordsToActivate(STAGE_TABLE, fileId)) {
            customTableService.create(TAX_MAPPING_TABLE, importService.toValidRecord(record, TAX_MAPPING_FIELDS, REFERENCES));
            importService.setActivated(STAGE_TABLE, record);
        }
    }

    /** Withdraws the staged tax mappings of the file. */
    public void cancelTaxMapping(Long fileId) throws BusinessException {
        importService.cancelFile(STAGE_TABLE, fileId);
    }

    /** The staged tax mappings matching the filters, as a CSV file. */
    public File exportTaxMapping(PagingAndFiltering pagingAndFiltering) throws BusinessException {
        return importService.exportRecords(STAGE_TABLE, pagingAndFiltering, null, null, null, "tax_mapping_export.csv", OutputFormatEnum.CSV.name());
    }
}
