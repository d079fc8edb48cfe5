// Stand-in for the platform class org.cyberix.service.crm.impl.CustomFieldInstanceService (injected, not called).
package org.cyberix.service.crm.impl;

public class CustomFieldInstanceService {
}
