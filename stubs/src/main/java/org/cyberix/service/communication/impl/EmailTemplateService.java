// Stand-in for the platform class org.cyberix.service.communication.impl.EmailTemplateService: e-mail templates by code.
package org.cyberix.service.communication.impl;

import javax.ejb.Stateless;

import org.cyberix.model.communication.email.EmailTemplate;
import org.cyberix.service.base.BusinessService;

@Stateless
public class EmailTemplateService extends BusinessService<EmailTemplate> {
}
