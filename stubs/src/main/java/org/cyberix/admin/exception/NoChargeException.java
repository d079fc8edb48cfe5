// Stand-in for the platform class org.cyberix.admin.exception.NoChargeException: no charge applies to an operation.
package org.cyberix.admin.exception;

public class NoChargeException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public NoChargeException(String message) {
        super(message);
    }
}
