package com.valrara.service.tariff;

import com.valrara.commons.enums.customtables.CustomTableEnum;
import com.valrara.commons.utils.TransformationRulesHandler;
import com.valrara.service.commons.ImportService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.service.custom.CustomTableService;

/**
 * Tariffs: the staged tariff file workflow, the tariff export, and the tariff lookup and proration of rating.
 */
@Stateless
public class TariffService {

    // ---- Staged tariff file (EIR_OR_TARIFF_STAGE -> EIR_OR_TARIFF) and tariff export ----

    private static final String STAGE_TABLE = CustomTableEnum.EIR_OR_TARIFF_STAGE.getCode();
    private static final String VALID_TABLE = CustomTableEnum.EIR_OR_TARIFF.getCode();
    private static final List<String> MANDATORY_FIELDS = Arrays.asList("offer", "tariff_plan", "service", "charge_type", "price");
    /** Offers (column %s) whose category has the offer type :offerType. */
    private static final String OFFERS_OF_TYPE = "SELECT o.%s FROM cat_offer_template o JOIN cat_product_offer_tmpl_cat ass ON ass.product_id = o.id"
            + " JOIN cat_offer_template_category cat ON cat.id = ass.offer_template_cat_id"
            + " WHERE o.type = 'OFFER' AND lower(CAST(cat.cf_values AS json)->'offerType'->0->>'string') = lower(:offerType)";

    @Inject
    private ImportService importService;

    @Inject
    private CustomTableService customTableService;

    /**
     * Validates the staged tariffs of the file for the offer type: each row is marked VALID, or REJECTED with why.
     */
    public void validateTariffs(String offerType, Long fileId) throws BusinessException {
        TransformationRulesHandler handler = importService.getTransformationRules(offerType);
        importService.validateFile(STAGE_TABLE, fileId, record -> checkTariff(record, handler));
    }

    /**
     * Copies the file's valid staged tariffs into EIR_OR_TARIFF, codes turned into ids, with their priority and hash code.
     * A file not validated, or validated for another offer type, is refused.
     */
    public void activateTariff(String offerType, Long fileId) throws BusinessException {
        TransformationRulesHandler handler = importService.getTransformationRules(offerType);
        List<Map<String, Object>> records = importService.getRecordsToActivate(STAGE_TABLE, fileId);
        for (Map<String, Object> record : records) {
            if (!isOfferOfType((String) record.get("offer"), handler.getOfferType())) {
                throw new BusinessException("File " + fileId + " was not validated for offer type " + offerType);
            }
        }
        for (Map<String, Object> record : records) {
            importService.setPriority(record, handler);
            importService.setHashCode(record, handler);
            customTableService.create(VALID_TABLE, importService.toValidRecord(record, handler.getValidTableFields(), handler.getReferences()));
            importService.setActivated(STAGE_TABLE, record);
        }
    }

    /** Withdraws the staged tariffs of the file. */
    public void cancelTariff(Long fileId) throws BusinessException {
        importService.cancelFile(STAGE_TABLE, fileId);
    }

    /**
     * Writes the tariffs of the offer type (export type) of the valid table, or of the stage table, filtered and paged
     * as asked, to the named CSV file.
     */
    public File exportTariff(ExportDto exportDto) throws BusinessException {
        TransformationRulesHandler handler = importService.getTransformationRules(exportDto.getExportType());
        String criterion = exportDto.isExportValidTable() ? "offer_id IN (" + String.format(OFFERS_OF_TYPE, "id") + ")"
                : "offer IN (" + String.format(OFFERS_OF_TYPE, "code") + ")";
        return importService.exportRecords(exportDto.isExportValidTable() ? VALID_TABLE : STAGE_TABLE, exportDto.getPagingAndFiltering(), criterion,
                "offerType", handler.getOfferType(), exportDto.getFileName(), exportDto.getFileFormatCode());
    }

    /** Why a staged tariff cannot pass for the offer type, or null. */
    private String checkTariff(Map<String, Object> record, TransformationRulesHandler handler) {
        List<String> errors = new ArrayList<>();
        String error = importService.checkRecord(record, MANDATORY_FIELDS, handler.getReferences());
        if (error != null) {
            errors.add(error);
        }
        if ("R".equals(record.get("charge_type")) && record.get("rec_calendar") == null) {
            errors.add("Missing rec_calendar of a recurring tariff");
        }
        String offer = (String) record.get("offer");
        if (offer != null && importService.findId("cat_offer_template", offer) != null && !isOfferOfType(offer, handler.getOfferType())) {
            errors.add("Offer " + offer + " is not of offer type " + handler.getOfferType());
        }
        return errors.isEmpty() ? null : String.join("; ", errors);
    }

    private boolean isOfferOfType(String offerCode, String offerType) {
        return !customTableService.getEntityManager().createNativeQuery(String.format(OFFERS_OF_TYPE, "id") + " AND o.code = :code")
                .setParameter("offerType", offerType).setParameter("code", offerCode).setMaxResults(1).getResultList().isEmpty();
    }

    // ---- end of the staged tariff file and tariff export ----
}
