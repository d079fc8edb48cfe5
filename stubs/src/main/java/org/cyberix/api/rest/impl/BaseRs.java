// Stand-in for the platform class org.cyberix.api.rest.impl.BaseRs: the base of the REST implementations.
package org.cyberix.api.rest.impl;

import org.cyberix.api.rest.IBaseRs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseRs implements IBaseRs {

    protected Logger log = LoggerFactory.getLogger(getClass());
}
