// Stand-in for the platform class org.cyberix.model.crm.EntityReferenceWrapper: a reference to an entity by class and code.
package org.cyberix.model.crm;

import java.io.Serializable;

public class EntityReferenceWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classname;
    private String code;

    public String getClassname() { return classname; }
    public void setClassname(String classname) { this.classname = classname; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
}
