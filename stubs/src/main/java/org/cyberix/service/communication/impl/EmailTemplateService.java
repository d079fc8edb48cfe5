// Stand-in for the platform class org.cyberix.service.communication.impl.EmailTemplateService: e-mail templates by code.
package org.cyberix.service.communication.impl;

import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.communication.email.EmailTemplate;

@Stateless
public class EmailTemplateService {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    /** The template of that code, or null. */
    public EmailTemplate findByCode(String code) {
        List<EmailTemplate> templates = emWrapper.getEntityManager()
                .createQuery("select t from EmailTemplate t where t.code = :code", EmailTemplate.class)
                .setParameter("code", code).getResultList();
        return templates.isEmpty() ? null : templates.get(0);
    }
}
