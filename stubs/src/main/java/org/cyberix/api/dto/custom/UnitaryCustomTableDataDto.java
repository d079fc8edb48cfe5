// Stand-in for the platform class org.cyberix.api.dto.custom.UnitaryCustomTableDataDto: one record for a custom table.
package org.cyberix.api.dto.custom;

public class UnitaryCustomTableDataDto {

    private String customTableCode;
    private CustomTableRecordDto value;

    public String getCustomTableCode() { return customTableCode; }
    public void setCustomTableCode(String customTableCode) { this.customTableCode = customTableCode; }
    public CustomTableRecordDto getValue() { return value; }
    public void setValue(CustomTableRecordDto value) { this.value = value; }
}
