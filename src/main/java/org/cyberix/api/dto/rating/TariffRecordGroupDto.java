/*
 * Groups tariff records of one priority that are valid over one date period for one recurring
 * calendar id. A group starts either from explicit dates with an empty list, or from a period
 * split whose value is another group. In the second case it takes the split's period and priority
 * but reuses that group's calendar id and the same record list object.
 */
package org.cyberix.api.dto.rating;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cyberix.api.dto.tariff.TariffRecordDto;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.shared.DateUtils;

public class TariffRecordGroupDto {
    private final List<TariffRecordDto> tariffRecords;
    private final DatePeriod validity;
    private final Long recurringCalendarId;
    private String priority;

    public TariffRecordGroupDto(Date validityStart, Date validityEnd, Long recurringCalendarId) {
        this.validity = new DatePeriod(validityStart, validityEnd);
        this.recurringCalendarId = recurringCalendarId;
        this.tariffRecords = new ArrayList<>();
    }

    /**
     * The split's value must be a TariffRecordGroupDto, or the cast throws ClassCastException.
     * Because the list object is shared, adding a record to this group also changes the source
     * group's list.
     */
    public TariffRecordGroupDto(DateUtils.DatePeriodSplit datePeriodSplit) {
        TariffRecordGroupDto toClone = (TariffRecordGroupDto) datePeriodSplit.getValue();

        this.validity = datePeriodSplit.getPeriod();
        this.priority = datePeriodSplit.getPriority();
        this.recurringCalendarId = toClone.getRecurringCalendarId();
        this.tariffRecords = toClone.getTariffRecords();

    }


    /**
     * The first record sets the priority. Later records with a different priority are dropped
     * without notice.
     */
    public void addTariffRecord(TariffRecordDto tariffRecordDto){
        if(priority == null || priority.equals(tariffRecordDto.getPriority())){
            tariffRecords.add(tariffRecordDto);
            priority = tariffRecordDto.getPriority();
        }
    }

    public List<TariffRecordDto> getTariffRecords() {
        return tariffRecords;
    }

    public DatePeriod getValidity() {
        return validity;
    }

    public Long getRecurringCalendarId() {
        return recurringCalendarId;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Throws IndexOutOfBoundsException when no record has been added yet.
     */
    public TariffRecordDto getLastTariffRecord(){
        return tariffRecords.get(tariffRecords.size() - 1);
    }


    @Override
    public String toString() {
        return validity.toString("yyyy-MM-dd");
    }
}
