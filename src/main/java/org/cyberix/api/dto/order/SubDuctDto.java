package org.cyberix.api.dto.order;

import java.io.Serializable;
import java.util.List;

/**
 * A sub-duct record of an imported file: the action (Provide or Cease) of a service (label) on segments, with the
 * area it takes and the operator (access seeker).
 */
public class SubDuctDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String action;
	private String serviceId;
	private String area;
	private String operatorId;
	private List<SegmentDto> segments;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public List<SegmentDto> getSegments() {
		return segments;
	}

	public void setSegments(List<SegmentDto> segments) {
		this.segments = segments;
	}
}
