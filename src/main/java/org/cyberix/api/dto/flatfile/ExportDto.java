/*
 * Carries the parameters of an export request as a plain serializable bean: a file name, a file
 * format code, a valid-table flag, an export type string and a paging and filtering object. It
 * holds no logic of its own. Each field is read and written only through its own getter and
 * setter, and every field stays null or false until it is set.
 */
package org.cyberix.api.dto.flatfile;

import java.io.Serializable;

import org.cyberix.api.dto.response.PagingAndFiltering;

public class ExportDto implements Serializable {

    private static final long serialVersionUID = 6751594909387921563L;

    private String fileName;

    private String fileFormatCode;

    private boolean exportValidTable;

    private String exportType;

    /**
     * The object is stored by reference, so later changes to the instance passed to the setter are
     * visible through the getter.
     */
    private PagingAndFiltering pagingAndFiltering;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileFormatCode() {
        return fileFormatCode;
    }

    public void setFileFormatCode(String fileFormatCode) {
        this.fileFormatCode = fileFormatCode;
    }

    public boolean isExportValidTable() {
        return exportValidTable;
    }

    public void setExportValidTable(boolean exportValidTable) {
        this.exportValidTable = exportValidTable;
    }

    public String getExportType() {
        return exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

	public PagingAndFiltering getPagingAndFiltering() {
		return pagingAndFiltering;
	}

	public void setPagingAndFiltering(PagingAndFiltering pagingAndFiltering) {
		this.pagingAndFiltering = pagingAndFiltering;
	}

}
