// Stand-in for the platform class org.cyberix.api.exception.CyberixApiException.
package org.cyberix.api.exception;

import org.cyberix.admin.exception.BusinessException;

public class CyberixApiException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public CyberixApiException(String message) {
        super(message);
    }
}
