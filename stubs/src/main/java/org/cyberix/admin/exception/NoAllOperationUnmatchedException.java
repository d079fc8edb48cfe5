// Stand-in for the platform class org.cyberix.admin.exception.NoAllOperationUnmatchedException: an operation to
// match is already matched.
package org.cyberix.admin.exception;

public class NoAllOperationUnmatchedException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public NoAllOperationUnmatchedException(String message) {
        super(message);
    }
}
