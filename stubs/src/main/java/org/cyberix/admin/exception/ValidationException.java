// Stand-in for the platform class org.cyberix.admin.exception.ValidationException.
package org.cyberix.admin.exception;

public class ValidationException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public ValidationException(String message) {
        super(message);
    }
}
