/*
 * Serves as the response body written as XML or JSON, holding an outcome status, an optional error
 * code and a message; JSON output leaves out any field that is still null, and XML binding reads
 * the fields directly rather than through the accessors.
 */
package org.cyberix.api.commons;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class is used to build the response result entity.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseBuilderEntity {

    @XmlElement(required=true)
    private ResponseStatusEnum status;

    /**
     * Has no required marker, so responses may omit it; being an enum, it serializes by constant
     * name by default, not by its code string.
     */
    private ErrorEnum errorCode;

    @XmlElement(required=true)
    private String message;

    public ResponseStatusEnum getStatus() {
        return status;
    }

    public void setStatus(ResponseStatusEnum status) {
        this.status = status;
    }

    public ErrorEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorEnum errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
