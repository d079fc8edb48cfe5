// Stand-in for the platform class org.cyberix.service.custom.CustomTableService: the records of a custom table,
// whose code is the name of its database table and whose fields are its columns.
package org.cyberix.service.custom;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.hibernate.Session;
import org.primefaces.model.SortOrder;

public class CustomTableService {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    public EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }

    /** The record of that id, keyed by column name, or null. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> findById(String tableName, Long id) {
        if (id == null) {
            return null;
        }
        List<Map<String, Object>> rows = getQuery(tableName, null, id).getNativeQuery(getEntityManager(), true).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The table name of a custom table code; only a plain identifier is accepted. */
    protected static String tableName(String code) {
        if (code == null || !code.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new BusinessException("Invalid custom table code " + code);
        }
        return code.toLowerCase();
    }

    /**
     * A query on the table's records, of that id when given, with the configuration's filters: "field" = value (IS NULL
     * for null); "eqOptional field" = value or NULL; "overlapOptionalRange from to" with Date[]{start, end}: the
     * record's [from, to) overlaps [start, end), NULL bounds open; "minmaxOptionalRange from to" with a date: from <=
     * date < to, NULL bounds open; "SQL": a predicate written out.
     */
    public QueryBuilder getQuery(String tableName, PaginationConfiguration config, Long id) {
        QueryBuilder queryBuilder = new QueryBuilder("SELECT * FROM " + tableName(tableName));
        queryBuilder.addCriterion("id", "=", id, false);
        if (config != null && config.getFilters() != null) {
            config.getFilters().forEach((field, value) -> {
                String[] parts = field.split(" ");
                if (parts[0].equals("eqOptional")) {
                    queryBuilder.addCriterion(tableName(parts[1]), "=", value, false, true);
                } else if (parts[0].equals("overlapOptionalRange")) {
                    queryBuilder.addCriterion(tableName(parts[1]), "<", ((Date[]) value)[1], false, true);
                    queryBuilder.addCriterion(tableName(parts[2]), ">", ((Date[]) value)[0], false, true);
                } else if (parts[0].equals("minmaxOptionalRange")) {
                    queryBuilder.addCriterion(tableName(parts[1]), "<=", value, false, true);
                    queryBuilder.addCriterion(tableName(parts[2]), ">", value, false, true);
                } else if (parts[0].equals("SQL")) {
                    queryBuilder.addSqlCriterion((String) value, null, null);
                } else if (value == null) {
                    queryBuilder.addSqlCriterion(tableName(field) + " IS NULL", null, null);
                } else {
                    queryBuilder.addCriterion(tableName(field), "=", value, false);
                }
            });
        }
        return queryBuilder;
    }

    /** The records matching the filters (field = value, or IS NULL for a null value), in the configured order. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String tableName, PaginationConfiguration config) {
        QueryBuilder queryBuilder = getQuery(tableName, config, null);
        if (config != null && config.getSortField() != null) {
            for (String field : config.getSortField().split(",")) {
                queryBuilder.addOrderCriterion(tableName(field.trim()), config.getOrdering() != SortOrder.DESCENDING);
            }
        }
        for (int i = 0; config != null && config.getSortFieldOrderPairs() != null && i + 1 < config.getSortFieldOrderPairs().length; i += 2) {
            queryBuilder.addOrderCriterion(tableName((String) config.getSortFieldOrderPairs()[i]), config.getSortFieldOrderPairs()[i + 1] != SortOrder.DESCENDING);
        }
        return queryBuilder.getNativeQuery(getEntityManager(), true).list();
    }

    public CustomEntityTemplate getCET(String code) {
        CustomEntityTemplate cet = new CustomEntityTemplate();
        cet.setDbTablename(tableName(code));
        return cet;
    }

    /** The fields of the custom table: its columns, keyed by name. */
    public Map<String, CustomFieldTemplate> retrieveAndValidateCfts(CustomEntityTemplate cet, boolean forUpdate) {
        Map<String, CustomFieldTemplate> cfts = new LinkedHashMap<>();
        for (String column : columns(cet.getDbTablename()).keySet()) {
            CustomFieldTemplate cft = new CustomFieldTemplate();
            cft.setCode(column);
            cfts.put(column, cft);
        }
        return cfts;
    }

    /** Copies of the records with only known fields; an unknown field is refused. */
    public List<Map<String, Object>> convertValues(List<Map<String, Object>> values, Collection<CustomFieldTemplate> cfts, boolean discardNull) {
        List<Map<String, Object>> converted = new ArrayList<>();
        for (Map<String, Object> record : values) {
            Map<String, Object> copy = new LinkedHashMap<>();
            record.forEach((field, value) -> {
                if (cfts.stream().noneMatch(cft -> cft.getCode().equalsIgnoreCase(field))) {
                    throw new BusinessException("Unknown field " + field);
                }
                if (value != null || !discardNull) {
                    copy.put(field.toLowerCase(), value);
                }
            });
            converted.add(copy);
        }
        return converted;
    }

    /** Inserts a record (its id, if any, is left to the table) and returns the new id. */
    public Long create(String tableName, Map<String, Object> values) {
        String table = tableName(tableName);
        Map<String, String> columns = columns(table);
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        values.forEach((field, value) -> {
            if (!"id".equalsIgnoreCase(field)) {
                names.add(column(columns, table, field));
                args.add(sqlValue(value, columns.get(field.toLowerCase())));
            }
        });
        String sql = names.isEmpty() ? "INSERT INTO " + table + " DEFAULT VALUES RETURNING id"
                : "INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES (" + "?, ".repeat(names.size() - 1) + "?) RETURNING id";
        return getEntityManager().unwrap(Session.class).doReturningWork(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                bind(ps, args);
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    return rs.getLong(1);
                }
            }
        });
    }

    /** Updates the fields of the record of the id among the values. */
    public void update(String tableName, Map<String, Object> values) {
        String table = tableName(tableName);
        Map<String, String> columns = columns(table);
        Object id = values.get("id");
        if (id == null) {
            throw new BusinessException("No id to update in " + tableName);
        }
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        values.forEach((field, value) -> {
            if (!"id".equalsIgnoreCase(field)) {
                sets.add(column(columns, table, field) + " = ?");
                args.add(sqlValue(value, columns.get(field.toLowerCase())));
            }
        });
        args.add(((Number) id).longValue());
        String sql = "UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE id = ?";
        getEntityManager().unwrap(Session.class).doWork(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                bind(ps, args);
                ps.executeUpdate();
            }
        });
    }

    /** The columns of a table and their SQL types. */
    @SuppressWarnings("unchecked")
    private Map<String, String> columns(String table) {
        List<Object[]> rows = getEntityManager().createNativeQuery("SELECT column_name, data_type FROM information_schema.columns"
                + " WHERE table_schema = current_schema() AND table_name = :table ORDER BY ordinal_position").setParameter("table", table).getResultList();
        if (rows.isEmpty()) {
            throw new BusinessException("No custom table " + table);
        }
        Map<String, String> columns = new LinkedHashMap<>();
        rows.forEach(row -> columns.put((String) row[0], (String) row[1]));
        return columns;
    }

    private static String column(Map<String, String> columns, String table, String field) {
        if (!columns.containsKey(field.toLowerCase())) {
            throw new BusinessException("No field " + field + " in custom table " + table);
        }
        return field.toLowerCase();
    }

    /** A value in the type of its column (dates may come as epoch milliseconds, numbers as any Number or text). */
    private static Object sqlValue(Object value, String type) {
        if (value == null) {
            return null;
        }
        if (type.startsWith("timestamp") || type.equals("date")) {
            if (value instanceof Number) {
                return new Timestamp(((Number) value).longValue());
            }
            if (value instanceof Date) {
                return new Timestamp(((Date) value).getTime());
            }
            String text = value.toString();
            return Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text.replace('T', ' '));
        }
        switch (type) {
        case "bigint":
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
        case "integer":
        case "smallint":
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
        case "numeric":
        case "double precision":
            return new BigDecimal(value.toString());
        case "boolean":
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
        default:
            return value.toString();
        }
    }

    private static void bind(PreparedStatement ps, List<Object> args) throws java.sql.SQLException {
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i) == null) {
                ps.setNull(i + 1, Types.NULL);
            } else {
                ps.setObject(i + 1, args.get(i));
            }
        }
    }
}
