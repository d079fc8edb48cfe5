package org.cyberix.api.dto;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

import org.cyberix.api.commons.ErrorEnum;

/**
 * Base of the API DTOs: the error a request ended with, or its success message.
 */
@XmlTransient
public class BaseDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlTransient
    private ErrorEnum errorCode;

    @XmlTransient
    private String errorMessage;

    @XmlTransient
    private String successMessage;

    /**
     * An error that rejects the request: any error but INVALID_DATA, which is answered with 200 OK.
     *
     * @return true when the request is rejected.
     */
    public boolean hasBlockedError() {
        return errorCode != null && errorCode != ErrorEnum.INVALID_DATA;
    }

    public ErrorEnum getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorEnum errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }
}
