// Stand-in for the platform class org.cyberix.commons.utils.QueryBuilder: a query (HQL on an entity, or SQL on a
// table) built from criteria with named parameters.
package org.cyberix.commons.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.cyberix.model.transformer.AliasToEntityOrderedMapResultTransformer;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

public class QueryBuilder {

    private final StringBuilder query;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final List<String> orders = new ArrayList<>();
    private boolean hasCriterion;

    /** select alias from Entity alias. */
    public QueryBuilder(Class<?> clazz, String alias, List<String> fetchFields) {
        this("SELECT " + alias + " FROM " + clazz.getSimpleName() + " " + alias);
    }

    public QueryBuilder(String query) {
        this.query = new StringBuilder(query);
    }

    public QueryBuilder addCriterion(String field, String operator, Object value, boolean caseInsensitive) {
        return addCriterion(field, operator, value, caseInsensitive, false);
    }

    /** field operator value; none when the value is null. An optional field also matches when it is null. */
    public QueryBuilder addCriterion(String field, String operator, Object value, boolean caseInsensitive, boolean isFieldValueOptional) {
        if (value == null) {
            return this;
        }
        String param = param(caseInsensitive && value instanceof String ? ((String) value).toLowerCase() : value);
        String criterion = (caseInsensitive && value instanceof String ? "lower(" + field + ")" : field) + " " + operator.trim() + " :" + param;
        return where(isFieldValueOptional ? "(" + criterion + " OR " + field + " IS NULL)" : criterion);
    }

    public QueryBuilder addCriterionInList(String field, List<?> values, String operator, boolean caseInsensitive) {
        if (values == null || values.isEmpty()) {
            return this;
        }
        boolean lower = caseInsensitive && values.get(0) instanceof String;
        List<?> list = lower ? values.stream().map(v -> ((String) v).toLowerCase()).collect(Collectors.toList()) : values;
        return where((lower ? "lower(" + field + ")" : field) + " " + operator.trim() + " (:" + param(list) + ")");
    }

    /** A criterion written out, with its parameter when one is named. */
    public QueryBuilder addSqlCriterion(String sql, String param, Object value) {
        if (param != null) {
            params.put(param, value);
        }
        return where(sql);
    }

    public void addOrderCriterion(String field, boolean ascending) {
        orders.add(field + (ascending ? " ASC" : " DESC"));
    }

    public void addOrderMultiCriterion(String field1, boolean ascending1, String field2, boolean ascending2) {
        addOrderCriterion(field1, ascending1);
        addOrderCriterion(field2, ascending2);
    }

    public Query getQuery(EntityManager em) {
        Query q = em.createQuery(toString());
        params.forEach(q::setParameter);
        return q;
    }

    /** The SQL query; its rows are ordered maps when inMap. */
    @SuppressWarnings({ "rawtypes", "deprecation" })
    public org.hibernate.Query getNativeQuery(EntityManager em, boolean inMap) {
        NativeQuery q = em.unwrap(Session.class).createNativeQuery(toString());
        params.forEach((name, value) -> {
            if (value instanceof Collection) {
                q.setParameterList(name, (Collection) value);
            } else {
                q.setParameter(name, value);
            }
        });
        if (inMap) {
            q.setResultTransformer(AliasToEntityOrderedMapResultTransformer.INSTANCE);
        }
        return q;
    }

    @Override
    public String toString() {
        return query + (orders.isEmpty() ? "" : " ORDER BY " + String.join(", ", orders));
    }

    private String param(Object value) {
        String name = "qbParam" + params.size();
        params.put(name, value);
        return name;
    }

    private QueryBuilder where(String criterion) {
        query.append(hasCriterion ? " AND " : " WHERE ").append(criterion);
        hasCriterion = true;
        return this;
    }
}
