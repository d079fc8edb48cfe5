// Stand-in for the platform class org.cyberix.api.dto.custom.CustomTableRecordDto: one record of a custom table.
package org.cyberix.api.dto.custom;

import java.util.Map;

public class CustomTableRecordDto {

    private Long id;
    private Map<String, Object> values;

    public CustomTableRecordDto() {
    }

    public CustomTableRecordDto(Map<String, Object> values) {
        this.values = values;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Map<String, Object> getValues() { return values; }
    public void setValues(Map<String, Object> values) { this.values = values; }
}
