// Stand-in for the platform class org.cyberix.service.script.Script: a script run with a context map.
package org.cyberix.service.script;

import java.io.Serializable;
import java.util.Map;

import org.cyberix.admin.exception.BusinessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Script implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The context key of the record a record-driven script is run for. */
    public static final String CONTEXT_RECORD = "record";

    protected Logger log = LoggerFactory.getLogger(getClass());

    public void execute(Map<String, Object> methodContext) throws BusinessException {
    }
}
