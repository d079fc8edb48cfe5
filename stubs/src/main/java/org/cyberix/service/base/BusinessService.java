// Stand-in for the platform class org.cyberix.service.base.BusinessService: finds and saves the entities of one class.
package org.cyberix.service.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.BusinessEntity;

public abstract class BusinessService<E extends BusinessEntity> {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    public EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }

    /** The entity class: the type argument given to BusinessService by a superclass of this bean. */
    @SuppressWarnings("unchecked")
    public Class<E> getEntityClass() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BusinessService.class) {
                return (Class<E>) ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        throw new IllegalStateException("No entity class for " + getClass());
    }

    public E findById(Long id) {
        return id == null ? null : getEntityManager().find(getEntityClass(), id);
    }

    public E findByCode(String code) {
        List<E> entities = getEntityManager().createQuery("from " + getEntityClass().getSimpleName() + " e where e.code = :code", getEntityClass())
                .setParameter("code", code).setMaxResults(1).getResultList();
        return entities.isEmpty() ? null : entities.get(0);
    }

    public void create(E entity) {
        getEntityManager().persist(entity);
    }

    public E update(E entity) {
        return getEntityManager().merge(entity);
    }
}
