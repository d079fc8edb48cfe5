/*
 * Each public method works on one staged file through ImportService, keyed by the stage table
 * code. validateCdr hands checkCdr to validateFile as the check for each record. activateCdr turns
 * the records that getRecordsToActivate returns into persisted EDRs and marks each one activated.
 * Cancel and export pass straight to the service. Validation and activation parse dates through
 * the same eventDate helper.
 */
package com.valrara.api.rating;

import com.valrara.commons.enums.OutputFormatEnum;
import com.valrara.commons.enums.customtables.CustomTableEnum;
import com.valrara.service.commons.ImportService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.rating.EDR;

/**
 * The staged CDR file (EIR_OR_CDR_STAGE, CdrRecordDto's fields): validated, activated into usage events (EDR) of the
 * subscription whose code is the access number, cancelled, exported.
 */
@Stateless
public class CdrApi extends BaseApi {

    private static final String STAGE_TABLE = CustomTableEnum.EIR_OR_CDR_STAGE.getCode();
    /**
     * call_date and call_time are both required because eventDate needs the two of them to build
     * one timestamp.
     */
    private static final List<String> MANDATORY_FIELDS = Arrays.asList("access_number", "call_date", "call_time", "call_duration");
    /**
     * access_number must name a code in billing_subscription, and activation later looks up its id
     * in that same table.
     */
    private static final Map<String, String> REFERENCES = Collections.singletonMap("access_number", "billing_subscription");
    /**
     * These patterns are tried against the date and time joined by one space: a dashed date with a
     * colon time matches the first, and compact digits with a compact time match the second.
     */
    private static final String[] EVENT_DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyyMMdd HHmmss" };

    @Inject
    private ImportService importService;

    /** Marks each CDR of the file VALID, or REJECTED with why. */
    public void validateCdr(Long fileId) throws BusinessException {
        // checkCdr runs as the check for each record. Its null result means valid; any text is the
        // rejection reason.
        importService.validateFile(STAGE_TABLE, fileId, this::checkCdr);
    }

    /** One usage event (status OPEN) per valid CDR of the file: quantity the call duration, parameter1 the call type. */
    public void activateCdr(Long fileId) throws BusinessException {
        // Each record gets its EDR persisted and is then marked activated in the same pass, so a
        // record is marked only after its event is built.
        for (Map<String, Object> record : importService.getRecordsToActivate(STAGE_TABLE, fileId)) {
            EDR edr = new EDR();
            // The subscription is set by the id that findId returns for the access_number code.
            // getReference gives a proxy without loading the row.
            edr.setSubscription(importService.getEntityManager().getReference(Subscription.class,
                    importService.findId("billing_subscription", (String) record.get("access_number"))));
            edr.setEventDate(eventDate(record));
            // Record values are cast to String, so call_duration must arrive as text for
            // Utils.toBigDecimal.
            edr.setQuantity(Utils.toBigDecimal((String) record.get("call_duration")));
            edr.setParameter1((String) record.get("call_type"));
            edr.setParameter6((String) record.get("termination_number"));
            edr.setStatus("OPEN");
            importService.getEntityManager().persist(edr);
            importService.setActivated(STAGE_TABLE, record);
        }
    }

    /** Withdraws the staged CDRs of the file. */
    public void cancelCdr(Long fileId) throws BusinessException {
        importService.cancelFile(STAGE_TABLE, fileId);
    }

    /** The staged CDRs matching the filters, as a CSV file. */
    public File exportCdr(PagingAndFiltering pagingAndFiltering) throws BusinessException {
        return importService.exportRecords(STAGE_TABLE, pagingAndFiltering, null, null, null, "cdr_export.csv", OutputFormatEnum.CSV.name());
    }

    /**
     * Every problem with the record is collected rather than stopping at the first one. The result
     * is null when there are none, else the messages joined by "; ", for example "Invalid call
     * date or time ...; Invalid call_duration ...".
     */
    private String checkCdr(Map<String, Object> record) {
        List<String> errors = new ArrayList<>();
        String error = importService.checkRecord(record, MANDATORY_FIELDS, REFERENCES);
        if (error != null) {
            errors.add(error);
        }
        // The date is checked only when both parts are present, so a missing part is left to the
        // mandatory-field check and is not reported twice.
        if (record.get("call_date") != null && record.get("call_time") != null && eventDate(record) == null) {
            errors.add("Invalid call date or time " + record.get("call_date") + " " + record.get("call_time"));
        }
        // A null toBigDecimal result is taken as an unreadable duration; an absent one is left to
        // the mandatory-field check.
        if (record.get("call_duration") != null && Utils.toBigDecimal((String) record.get("call_duration")) == null) {
            errors.add("Invalid call_duration " + record.get("call_duration"));
        }
        return errors.isEmpty() ? null : String.join("; ", errors);
    }

    /**
     * Static so that checkCdr and activateCdr share one parse. A missing part appears as the text
     * null in the joined string.
     */
    private static Date eventDate(Map<String, Object> record) {
        return DateUtils.parseDate(record.get("call_date") + " " + record.get("call_time"), EVENT_DATE_PATTERNS);
    }
}
