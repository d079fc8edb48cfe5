// Stand-in for the platform class org.cyberix.admin.exception.NoPricePlanException: no price plan matches an operation.
package org.cyberix.admin.exception;

public class NoPricePlanException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public NoPricePlanException(String message) {
        super(message);
    }
}
