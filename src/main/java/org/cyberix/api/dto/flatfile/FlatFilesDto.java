/*
 * Names one file format code and a list of flat file ids, bound to XML by JAXB directly through
 * the fields because of FIELD access. Both elements are marked required in any schema generated
 * from the class.
 */
package org.cyberix.api.dto.flatfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class FlatFilesDto implements Serializable {

    private static final long serialVersionUID = -4402641066207919865L;

    @XmlElement(required = true)
    String fileFormatCode;

    /**
     * Starts as an empty list, so the getter returns null only after setFlatFileIds(null). The
     * setter replaces the list by reference rather than copying it.
     */
    @XmlElement(required = true)
    List<Long> flatFileIds = new ArrayList<>();

    public String getFileFormatCode() {
        return fileFormatCode;
    }

    public void setFileFormatCode(String fileFormatCode) {
        this.fileFormatCode = fileFormatCode;
    }

    public List<Long> getFlatFileIds() {
        return flatFileIds;
    }

    public void setFlatFileIds(List<Long> flatFileIds) {
        this.flatFileIds = flatFileIds;
    }
}
