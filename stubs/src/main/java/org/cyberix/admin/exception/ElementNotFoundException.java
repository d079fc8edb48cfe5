// Stand-in for the platform class org.cyberix.admin.exception.ElementNotFoundException.
package org.cyberix.admin.exception;

public class ElementNotFoundException extends BusinessException {

    private static final long serialVersionUID = 1L;

    public ElementNotFoundException(String code, String entityName) {
        super(entityName + " with code=" + code + " does not exist.");
    }
}
