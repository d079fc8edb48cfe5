package com.valrara.service.commons;

import com.valrara.commons.enums.OutputFormatEnum;
import com.valrara.commons.enums.TransformationRulesEnum;
import com.valrara.commons.enums.customtables.CustomTableEnum;
import com.valrara.commons.utils.TransformationRulesHandler;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.commons.FileRecordsTypeEnum;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.service.custom.CustomTableService;

/**
 * Imported files. A file the platform's flat-file import loaded is a set of rows of a stage table carrying its file id
 * (file_id); validation records on each row whether it passed (status VALID or REJECTED, and error_message), activation
 * takes the valid rows (then ACTIVATED), cancellation withdraws the file's rows. Also the technical fields (priority,
 * hash_code) of tariff rows, and the export of custom-table rows to a file.
 */
@Stateless
public class ImportService {

    public static final String STATUS_VALID = "VALID";
    public static final String STATUS_REJECTED = "REJECTED";
    public static final String STATUS_ACTIVATED = "ACTIVATED";

    private static final String FILE_ID = "file_id";
    private static final String STATUS = "status";
    private static final String ERROR_MESSAGE = "error_message";
    private static final String EXPORT_DIRECTORY = "exports";
    /** A column name: the only filter keys and sort field a client may give. */
    private static final String FIELD_NAME = "[A-Za-z_][A-Za-z0-9_]*";

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    @Inject
    private CustomTableService customTableService;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    public EntityManager getEntityManager() {
        return emWrapper.getEntityManager();
    }

    /**
     * The transformation rules of an offer type.
     *
     * @throws BusinessException when the module has no rules for that offer type
     */
    public TransformationRulesHandler getTransformationRules(String offerType) throws BusinessException {
        for (TransformationRulesEnum rules : TransformationRulesEnum.values()) {
            if (rules.name().equalsIgnoreCase(offerType)) {
                return new TransformationRulesHandler(rules.name());
            }
        }
        throw new BusinessException("Unsupported offer type " + offerType);
    }

    /**
     * Puts the priority of the tariff row: the number of its key fields left empty (wildcards), on two digits, so that
     * the most specific rows come first in ascending order.
     */
    public void setPriority(Map<String, Object> record, TransformationRulesHandler handler) throws BusinessException {
        long wildcards = handler.getKeyFields().stream().filter(field -> isBlank(record.get(field))).count();
        record.put("priority", String.format("%02d", wildcards));
    }

    /** Puts the hash code of the tariff row: MD5 (hex) of the fields that identify the tariff line. */
    public void setHashCode(Map<String, Object> record, TransformationRulesHandler handler) throws BusinessException {
        String key = handler.getHashFields().stream().map(field -> text(record.get(field))).collect(Collectors.joining("|"));
        try {
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                hash.append(String.format("%02x", b));
            }
            record.put("hash_code", hash.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Writes the updated fields that each row holds (by its id) to the table; the table fields give the column of each row key.
     */
    public void updateRecord(String tableName, Map<String, Object> tableFields, List<String> updatedFields, List<Map<String, Object>> records)
            throws BusinessException {
        for (Map<String, Object> record : records) {
            if (record.get("id") == null) {
                continue;
            }
            Map<String, Object> values = new LinkedHashMap<>();
            values.put("id", record.get("id"));
            for (String field : updatedFields) {
                if (record.containsKey(field)) {
                    values.put((String) tableFields.getOrDefault(field, field), record.get(field));
                }
            }
            if (values.size() > 1) {
                customTableService.update(tableName, values);
            }
        }
    }

    /**
     * The rows of the file in the stage table, of that kind (null is all), by id.
     *
     * @throws BusinessException when the stage table holds no row of the file
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getFileRecords(String stageTable, Long fileId, FileRecordsTypeEnum recordsType) throws BusinessException {
        QueryBuilder queryBuilder = customTableService.getQuery(stageTable, null, null);
        queryBuilder.addCriterion(FILE_ID, "=", fileId, false);
        queryBuilder.addOrderCriterion("id", true);
        List<Map<String, Object>> records = queryBuilder.getNativeQuery(getEntityManager(), true).list();
        if (records.isEmpty()) {
            throw new BusinessException("Unknown file " + fileId);
        }
        if (recordsType == FileRecordsTypeEnum.SUCCESSFUL) {
            return records.stream().filter(record -> Arrays.asList(STATUS_VALID, STATUS_ACTIVATED).contains(record.get(STATUS)))
                    .collect(Collectors.toList());
        }
        if (recordsType == FileRecordsTypeEnum.REJECTED) {
            return records.stream().filter(record -> STATUS_REJECTED.equals(record.get(STATUS))).collect(Collectors.toList());
        }
        return records;
    }

    /**
     * Validates the file's rows not yet activated: the check gives why a row is rejected, or null when it passes.
     */
    public void validateFile(String stageTable, Long fileId, Function<Map<String, Object>, String> check) throws BusinessException {
        for (Map<String, Object> record : getFileRecords(stageTable, fileId, FileRecordsTypeEnum.ALL)) {
            if (STATUS_ACTIVATED.equals(record.get(STATUS))) {
                continue;
            }
            String error = check.apply(record);
            setStatus(stageTable, record, error == null ? STATUS_VALID : STATUS_REJECTED, error);
        }
    }

    /**
     * The file's valid rows, to activate.
     *
     * @throws BusinessException when the file is unknown or has rows not validated
     */
    public List<Map<String, Object>> getRecordsToActivate(String stageTable, Long fileId) throws BusinessException {
        List<Map<String, Object>> records = getFileRecords(stageTable, fileId, FileRecordsTypeEnum.ALL);
        if (records.stream().anyMatch(record -> record.get(STATUS) == null)) {
            throw new BusinessException("File " + fileId + " is not validated");
        }
        return records.stream().filter(record -> STATUS_VALID.equals(record.get(STATUS))).collect(Collectors.toList());
    }

    /** Marks a row of the stage table activated. */
    public void setActivated(String stageTable, Map<String, Object> record) throws BusinessException {
        setStatus(stageTable, record, STATUS_ACTIVATED, null);
    }

    private void setStatus(String stageTable, Map<String, Object> record, String status, String error) {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("id", record.get("id"));
        values.put(STATUS, status);
        values.put(ERROR_MESSAGE, error);
        customTableService.update(stageTable, values);
        record.putAll(values);
    }

    /**
     * Withdraws the file's rows from the stage table.
     *
     * @throws BusinessException when the stage table holds no row of the file
     */
    public void cancelFile(String stageTable, Long fileId) throws BusinessException {
        getFileRecords(stageTable, fileId, FileRecordsTypeEnum.ALL);
        getEntityManager().createNativeQuery("DELETE FROM " + stageTable + " WHERE file_id = :fileId").setParameter("fileId", fileId)
                .executeUpdate();
    }

    /**
     * Why a row cannot pass: its mandatory fields that are empty and the codes it names that the referenced tables do not
     * hold (row key to table), or null when there is nothing.
     */
    public String checkRecord(Map<String, Object> record, List<String> mandatoryFields, Map<String, String> references) {
        List<String> errors = new ArrayList<>();
        for (String field : mandatoryFields) {
            if (isBlank(record.get(field))) {
                errors.add("Missing " + field);
            }
        }
        references.forEach((field, table) -> {
            if (!isBlank(record.get(field)) && findId(table, record.get(field).toString()) == null) {
                errors.add("Unknown " + field + " " + record.get(field));
            }
        });
        return errors.isEmpty() ? null : String.join("; ", errors);
    }

    /** The id of the row of the table with that code, or null. */
    @SuppressWarnings("unchecked")
    public Long findId(String table, String code) {
        List<Number> ids = getEntityManager().createNativeQuery("SELECT id FROM " + table + " WHERE code = :code ORDER BY id")
                .setParameter("code", code).setMaxResults(1).getResultList();
        return ids.isEmpty() ? null : ids.get(0).longValue();
    }

    /**
     * A row of the valid table from a stage row: each row key under its valid column (valid fields), codes of references
     * turned into ids.
     */
    public Map<String, Object> toValidRecord(Map<String, Object> record, Map<String, Object> validFields, Map<String, String> references) {
        Map<String, Object> values = new LinkedHashMap<>();
        validFields.forEach((field, column) -> {
            Object value = record.get(field);
            if (references.containsKey(field) && !isBlank(value)) {
                value = findId(references.get(field), value.toString());
            }
            values.put((String) column, value);
        });
        return values;
    }

    /** The stage table that holds rows of the file, or null. */
    public String findStageTable(Long fileId) {
        for (CustomTableEnum table : CustomTableEnum.values()) {
            if (table.getCode().endsWith("_STAGE") && !getEntityManager()
                    .createNativeQuery("SELECT 1 FROM " + table.getCode() + " WHERE file_id = :fileId").setParameter("fileId", fileId).setMaxResults(1)
                    .getResultList().isEmpty()) {
                return table.getCode();
            }
        }
        return null;
    }

    /**
     * The rows of the table matching the filters of the paging (column = value; any other key is refused), and the
     * criterion when given, in its order (sortBy, else id) and page.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> listRecords(String table, PagingAndFiltering pagingAndFiltering, String criterion, String param, Object value) {
        Map<String, Object> filters = pagingAndFiltering == null || pagingAndFiltering.getFilters() == null ? new HashMap<>()
                : pagingAndFiltering.getFilters();
        for (String field : filters.keySet()) {
            if (!field.matches(FIELD_NAME) || "SQL".equals(field)) {
                throw new BusinessException("Invalid filter field " + field);
            }
        }
        QueryBuilder queryBuilder = customTableService.getQuery(table, new PaginationConfiguration(filters), null);
        if (criterion != null) {
            queryBuilder.addSqlCriterion(criterion, param, value);
        }
        String sortBy = pagingAndFiltering == null || StringUtils.isBlank(pagingAndFiltering.getSortBy()) ? "id" : pagingAndFiltering.getSortBy();
        if (!sortBy.matches(FIELD_NAME)) {
            throw new BusinessException("Invalid sort field " + sortBy);
        }
        queryBuilder.addOrderCriterion(sortBy, true);
        org.hibernate.Query<Map<String, Object>> query = queryBuilder.getNativeQuery(getEntityManager(), true);
        if (pagingAndFiltering != null && pagingAndFiltering.getOffset() != null) {
            query.setFirstResult(pagingAndFiltering.getOffset());
        }
        if (pagingAndFiltering != null && pagingAndFiltering.getLimit() != null) {
            query.setMaxResults(pagingAndFiltering.getLimit());
        }
        return query.list();
    }

    /**
     * Writes the rows that listRecords gives to the named file, in the format of the code (CSV).
     */
    public File exportRecords(String table, PagingAndFiltering pagingAndFiltering, String criterion, String param, Object value, String fileName,
            String fileFormatCode) throws BusinessException {
        if (!OutputFormatEnum.CSV.name().equalsIgnoreCase(fileFormatCode)) {
            throw new BusinessException("Unsupported export file format " + fileFormatCode);
        }
        return writeCsv(listRecords(table, pagingAndFiltering, criterion, param, value), fileName);
    }

    /**
     * Writes the rows as CSV (a header of their keys, then one line each) to the file of that name in the file root's
     * exports folder.
     */
    public File writeCsv(List<Map<String, Object>> records, String fileName) throws BusinessException {
        Path directory = Paths.get(paramBeanFactory.getChrootDir(), EXPORT_DIRECTORY);
        Path file = directory.resolve(Paths.get(fileName).getFileName().toString());
        try {
            Files.createDirectories(directory);
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                if (!records.isEmpty()) {
                    writer.write(records.get(0).keySet().stream().map(ImportService::csv).collect(Collectors.joining(",")) + "\n");
                }
                for (Map<String, Object> record : records) {
                    writer.write(record.values().stream().map(value -> csv(text(value))).collect(Collectors.joining(",")) + "\n");
                }
            }
        } catch (IOException e) {
            throw new BusinessException("Cannot write the export file " + fileName + ": " + e.getMessage());
        }
        return file.toFile();
    }

    private static String csv(String value) {
        return value.matches("(?s).*[,\"\\r\\n].*") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    private static String text(Object value) {
        if (value == null) {
            return "";
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString();
    }

    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}
