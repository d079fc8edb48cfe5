// Stand-in for the platform class org.cyberix.admin.util.ResourceBundle: the GUI messages; a key stands for its text.
package org.cyberix.admin.util;

public class ResourceBundle {

    public String getString(String key) {
        return key;
    }
}
