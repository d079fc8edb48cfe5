// Stand-in for the platform class org.cyberix.commons.utils.ParamBeanFactory: the properties and the file
// root (chroot) of the provider, both under DATA_DIR (default ./data; a system property of that name wins).
package org.cyberix.commons.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class ParamBeanFactory {

    private static ParamBean instance;

    public static Path getDataDir() {
        String dir = System.getProperty("DATA_DIR", System.getenv("DATA_DIR"));
        return Paths.get(dir == null || dir.isEmpty() ? "data" : dir).toAbsolutePath();
    }

    public static synchronized ParamBean getAppScopeInstance() {
        Path file = getDataDir().resolve("cyberix.properties");
        if (instance == null || !file.equals(instance.file())) {
            instance = new ParamBean(file);
        }
        return instance;
    }

    public ParamBean getInstance() {
        return getAppScopeInstance();
    }

    public String getChrootDir() {
        return getDataDir().resolve("chroot").toString();
    }

    public String getDefaultChrootDir() {
        return getChrootDir();
    }
}
