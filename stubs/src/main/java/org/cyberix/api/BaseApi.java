// Stand-in for the platform class org.cyberix.api.BaseApi: the base of the module's API beans.
package org.cyberix.api;

public abstract class BaseApi {
}
