// Stand-in for the platform class org.cyberix.admin.exception.RatingException: an operation cannot be rated.
package org.cyberix.admin.exception;

public class RatingException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public RatingException(String message) {
        super(message);
    }
}
