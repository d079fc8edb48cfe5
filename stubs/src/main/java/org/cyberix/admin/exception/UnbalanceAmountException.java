// Stand-in for the platform class org.cyberix.admin.exception.UnbalanceAmountException: the amounts to match do
// not balance.
package org.cyberix.admin.exception;

public class UnbalanceAmountException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public UnbalanceAmountException(String message) {
        super(message);
    }
}
