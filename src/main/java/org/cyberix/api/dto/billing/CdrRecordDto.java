/*
 * Models one call record as a serializable bean of string fields (numbers, call date and time,
 * duration, pulses, codes and indicators), plus a Date for the event and two string buffers for
 * error text. JAXB binds it to a namespaced Record element. Under Jackson's NON_NULL rule, any
 * property left null is dropped from JSON output. No field is derived from another: the class
 * stores whatever the setters receive and does no parsing or validation.
 */
package org.cyberix.api.dto.billing;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * transform the cdr record in an object
 * 
 */

@XmlRootElement(name = "Record", namespace = "http://www.tmforum.org")
@XmlType(name = "Record", namespace = "http://www.tmforum.org")
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CdrRecordDto implements Serializable {

    /**
     * An explicit serialVersionUID keeps serialized records readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 6024683496759559999L;

    /**
     * Fields start null, so with NON_NULL only properties whose setters received a non-null value
     * appear in JSON output.
     */
    private String processIdentifier = null;

    private String accessNumber = null;

    /**
     * Call date and call time arrive as separate strings; nothing here combines them into
     * eventDate, which must be set on its own.
     */
    private String callDate = null;

    private String callTime = null;

    private String sequenceNumber = null;

    private String terminationNumber = null;

    /**
     * Duration and pulses are strings, so their units and format are whatever the source supplied;
     * no arithmetic is possible without parsing them first.
     */
    private String callDuration = null;

    private String pulses = null;

    private String callType = null;

    private String serviceClass = null;

    private String feeCode = null;

    private String networkPlanningCode = null;

    private String originatingNumber = null;

    private String serviceCategory = null;

    private String clipClirIndicator = null;

    private String countryFeeCode = null;

    private String countryDescription = null;

    /**
     * The buffer is stored and returned by reference, so appending to the object returned by
     * getErrorMessages changes this record's error text directly.
     */
    private StringBuffer errorMessages = null;

    private Date eventDate = null;

    /**
     * With no XmlAccessorType, JAXB's default binds public getter/setter pairs, so each pair here
     * becomes an element named after its property, such as processIdentifier.
     */
    public String getProcessIdentifier() {
        return processIdentifier;
    }

    public void setProcessIdentifier(String processIdentifier) {
        this.processIdentifier = processIdentifier;
    }

    public String getAccessNumber() {
        return accessNumber;
    }

    public void setAccessNumber(String accessNumber) {
        this.accessNumber = accessNumber;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getTerminationNumber() {
        return terminationNumber;
    }

    public void setTerminationNumber(String terminationNumber) {
        this.terminationNumber = terminationNumber;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }

    public String getPulses() {
        return pulses;
    }

    public void setPulses(String pulses) {
        this.pulses = pulses;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getServiceClass() {
        return serviceClass;
    }

    public void setServiceClass(String serviceClass) {
        this.serviceClass = serviceClass;
    }

    public String getFeeCode() {
        return feeCode;
    }

    public void setFeeCode(String feeCode) {
        this.feeCode = feeCode;
    }

    public String getNetworkPlanningCode() {
        return networkPlanningCode;
    }

    public void setNetworkPlanningCode(String networkPlanningCode) {
        this.networkPlanningCode = networkPlanningCode;
    }

    public String getOriginatingNumber() {
        return originatingNumber;
    }

    public void setOriginatingNumber(String originatingNumber) {
        this.originatingNumber = originatingNumber;
    }

    public String getServiceCategory() {
        return serviceCategory;
    }

    public void setServiceCategory(String serviceCategory) {
        this.serviceCategory = serviceCategory;
    }

    public String getClipClirIndicator() {
        return clipClirIndicator;
    }

    public void setClipClirIndicator(String clipClirIndicator) {
        this.clipClirIndicator = clipClirIndicator;
    }

    public String getCountryFeeCode() {
        return countryFeeCode;
    }

    public void setCountryFeeCode(String countryFeeCode) {
        this.countryFeeCode = countryFeeCode;
    }

    public String getCountryDescription() {
        return countryDescription;
    }

    public void setCountryDescription(String countryDescription) {
        this.countryDescription = countryDescription;
    }

    public StringBuffer getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(StringBuffer errorMessages) {
        this.errorMessages = errorMessages;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * This second buffer lives in its own field, independent of errorMessages: writing through one
     * accessor pair never affects the other.
     */
    private StringBuffer errorMessage;

    public StringBuffer getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(StringBuffer errorMessage) {
        this.errorMessage = errorMessage;
    }
}
