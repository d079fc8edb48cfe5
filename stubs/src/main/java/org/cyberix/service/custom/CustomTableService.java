// Stand-in for the platform class org.cyberix.service.custom.CustomTableService: the records of a custom table,
// whose code is the name of its database table and whose fields are its columns.
package org.cyberix.service.custom;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.hibernate.query.NativeQuery;
import org.hibernate.transform.AliasToEntityMapResultTransformer;

public class CustomTableService {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    public EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }

    /** The record of that id, keyed by column name, or null. */
    @SuppressWarnings({ "unchecked", "deprecation" })
    public Map<String, Object> findById(String tableName, Long id) {
        List<Map<String, Object>> rows = getEntityManager().createNativeQuery("SELECT * FROM " + tableName(tableName) + " WHERE id = :id")
                .setParameter("id", id).unwrap(NativeQuery.class).setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE).getResultList();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The table name of a custom table code; only a plain identifier is accepted. */
    protected static String tableName(String code) {
        if (code == null || !code.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new BusinessException("Invalid custom table code " + code);
        }
        return code.toLowerCase();
    }
}
