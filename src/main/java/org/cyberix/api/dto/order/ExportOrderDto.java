package org.cyberix.api.dto.order;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.cyberix.api.dto.BaseDto;
import org.cyberix.api.dto.response.PagingAndFiltering;

/**
 * An export of orders: the filter of the orders to export, and the file they were written to (under the file root).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ExportOrderDto extends BaseDto {

	private static final long serialVersionUID = 1L;

	private PagingAndFiltering pagingAndFiltering;

	private String fileName;

	public PagingAndFiltering getPagingAndFiltering() {
		return pagingAndFiltering;
	}

	public void setPagingAndFiltering(PagingAndFiltering pagingAndFiltering) {
		this.pagingAndFiltering = pagingAndFiltering;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
