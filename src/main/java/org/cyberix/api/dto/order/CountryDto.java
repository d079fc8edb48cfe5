/*
 * Maps a root element for JAXB that has no content, since the class declares no fields beyond its
 * serial version.
 */
package org.cyberix.api.dto.order;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * @Description "Country" dto of the order service address
 *
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CountryDto implements Serializable {

    private static final long serialVersionUID = 1L;

}
