// Stand-in for the platform's CDI producers: the application provider and loggers.
package org.cyberix.util;

import java.util.List;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.spi.InjectionPoint;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.crm.Provider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Resources {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    /** The provider of the application: the first one stored, created when there is none. */
    @Produces
    @ApplicationProvider
    public Provider getProvider() {
        EntityManager em = emWrapper.getEntityManager();
        List<Provider> providers = em.createQuery("from Provider order by id", Provider.class).setMaxResults(1).getResultList();
        if (!providers.isEmpty()) {
            return providers.get(0);
        }
        Provider provider = new Provider();
        provider.setCode("DEFAULT");
        em.persist(provider);
        return provider;
    }

    @Produces
    public Logger getLogger(InjectionPoint injectionPoint) {
        return LoggerFactory.getLogger(injectionPoint.getMember().getDeclaringClass());
    }
}
