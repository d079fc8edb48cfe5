/*
 * Adds no fields of its own to BaseOrderDto; its type and its JAXB root element name, taken from
 * the class name, are what set it apart from other order requests.
 */
package org.cyberix.api.dto.order;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ReprocessOrderDto extends BaseOrderDto {

	
	private static final long serialVersionUID = 8603872953189519507L;

}
