// Stand-in for the platform class org.cyberix.api.dto.response.SearchResponse: a page of search results.
package org.cyberix.api.dto.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class SearchResponse {

    private PagingAndFiltering paging;

    public void setPaging(PagingAndFiltering paging) { this.paging = paging; }
}
