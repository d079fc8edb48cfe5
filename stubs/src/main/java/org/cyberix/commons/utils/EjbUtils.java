// Stand-in for the platform class org.cyberix.commons.utils.EjbUtils: the name of the node this process runs on.
package org.cyberix.commons.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class EjbUtils {

    private EjbUtils() {
    }

    public static String getCurrentClusterNode() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
