// Stand-in for the platform class org.cyberix.admin.util.pagination.PaginationConfiguration: filters (see
// CustomTableService) and a sort.
package org.cyberix.admin.util.pagination;

import java.util.List;
import java.util.Map;

import org.primefaces.model.SortOrder;

public class PaginationConfiguration {

    private final Map<String, Object> filters;
    private final String sortField;
    private final SortOrder ordering;
    private Object[] sortFieldOrderPairs;

    public PaginationConfiguration(Map<String, Object> filters) {
        this(filters, null, null);
    }

    public PaginationConfiguration(Map<String, Object> filters, String sortField, SortOrder ordering) {
        this.filters = filters;
        this.sortField = sortField;
        this.ordering = ordering;
    }

    /** Filters and a sort of field and order pairs; no paging here: rows, full-text filter and fetch fields are not used. */
    public PaginationConfiguration(Integer firstRow, Integer numberOfRows, Map<String, Object> filters, String fullTextFilter, List<String> fetchFields,
            Object... sortFieldOrderPairs) {
        this(filters, null, null);
        this.sortFieldOrderPairs = sortFieldOrderPairs;
    }

    public Object[] getSortFieldOrderPairs() { return sortFieldOrderPairs; }
    public Map<String, Object> getFilters() { return filters; }
    public String getSortField() { return sortField; }
    public SortOrder getOrdering() { return ordering; }
}
