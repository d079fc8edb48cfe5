// Stand-in for the platform class org.cyberix.model.jobs.JobInstance: a configured run of a job, with its
// custom-field values.
package org.cyberix.model.jobs;

import java.util.HashMap;
import java.util.Map;

public class JobInstance {

    private String code;
    private final Map<String, Object> cfValues = new HashMap<>();

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }

    public Object getCfValue(String code) {
        return cfValues.get(code);
    }

    public void setCfValue(String code, Object value) {
        cfValues.put(code, value);
    }
}
