// Stand-in for the platform class org.cyberix.model.customEntities.CustomEntityTemplate: the definition of a custom
// table, here its code and database table.
package org.cyberix.model.customEntities;

public class CustomEntityTemplate {

    private String code;
    private String dbTablename;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getDbTablename() { return dbTablename; }
    public void setDbTablename(String dbTablename) { this.dbTablename = dbTablename; }
}
