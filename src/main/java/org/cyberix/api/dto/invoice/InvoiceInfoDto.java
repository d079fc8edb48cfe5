/*
 * Pairs an id with a PDF file name, both fixed by the constructor since the class has no setters,
 * and renders them in toString.
 */
package org.cyberix.api.dto.invoice;

import java.io.Serializable;

public class InvoiceInfoDto implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private Long id;
    private String pdfFilename;

    public InvoiceInfoDto(Long id, String pdfFilename) {
        this.id = id;
        this.pdfFilename = pdfFilename;
    }

    public Long getId() {
        return id;
    }

    public String getPdfFilename() {
        return pdfFilename;
    }
    
    @Override
    public String toString() {
    	// The file name is wrapped in single quotes so leading or trailing spaces stay visible,
    	// and a null name prints as 'null'.
    	return "InvoiceInfoDto{" +
                "id=" + id +
                ", pdfFilename='" + pdfFilename + '\'' +
                '}';
    }
}
