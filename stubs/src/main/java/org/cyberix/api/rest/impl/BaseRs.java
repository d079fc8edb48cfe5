// Stand-in for the platform class org.cyberix.api.rest.impl.BaseRs: the base of the REST implementations.
package org.cyberix.api.rest.impl;

import org.cyberix.api.rest.IBaseRs;

public abstract class BaseRs implements IBaseRs {
}
