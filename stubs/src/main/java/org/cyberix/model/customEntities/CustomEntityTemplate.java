// Stand-in for the platform class org.cyberix.model.customEntities.CustomEntityTemplate: the definition of a custom
// table, here its database table.
package org.cyberix.model.customEntities;

public class CustomEntityTemplate {

    private String dbTablename;

    public String getDbTablename() { return dbTablename; }
    public void setDbTablename(String dbTablename) { this.dbTablename = dbTablename; }
}
