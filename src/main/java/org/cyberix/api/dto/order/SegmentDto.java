package org.cyberix.api.dto.order;

import java.io.Serializable;

/**
 * A segment of a sub-duct record: its code, diameter and length (e.g. "5.2m").
 */
public class SegmentDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String diameter;
	private String length;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDiameter() {
		return diameter;
	}

	public void setDiameter(String diameter) {
		this.diameter = diameter;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}
}
