// Stand-in for the platform class org.cyberix.api.rest.IBaseRs: the base of the REST interfaces.
package org.cyberix.api.rest;

public interface IBaseRs {
}
