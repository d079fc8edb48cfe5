// Stand-in for the platform class org.cyberix.admin.util.pagination.PaginationConfiguration: equality filters
// (field -> value) and a sort.
package org.cyberix.admin.util.pagination;

import java.util.Map;

import org.primefaces.model.SortOrder;

public class PaginationConfiguration {

    private final Map<String, Object> filters;
    private final String sortField;
    private final SortOrder ordering;

    public PaginationConfiguration(Map<String, Object> filters) {
        this(filters, null, null);
    }

    public PaginationConfiguration(Map<String, Object> filters, String sortField, SortOrder ordering) {
        this.filters = filters;
        this.sortField = sortField;
        this.ordering = ordering;
    }

    public Map<String, Object> getFilters() { return filters; }
    public String getSortField() { return sortField; }
    public SortOrder getOrdering() { return ordering; }
}
