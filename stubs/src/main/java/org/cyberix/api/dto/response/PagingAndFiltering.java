// Stand-in for the platform class org.cyberix.api.dto.response.PagingAndFiltering: paging and equality filters
// of a search.
package org.cyberix.api.dto.response;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class PagingAndFiltering {

    private Map<String, Object> filters;
    private Integer offset;
    private Integer limit;
    private String sortBy;
    private Long totalNumberOfRecords;

    public Map<String, Object> getFilters() { return filters; }
    public Integer getOffset() { return offset; }
    public Integer getLimit() { return limit; }
    public String getSortBy() { return sortBy; }
    public void setTotalNumberOfRecords(Long totalNumberOfRecords) { this.totalNumberOfRecords = totalNumberOfRecords; }
}
