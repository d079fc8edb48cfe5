// Stand-in for the platform class org.cyberix.commons.utils.ParamBean: the application properties, kept in
// DATA_DIR/cyberix.properties.
package org.cyberix.commons.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class ParamBean {

    private final Path file;
    private final Properties properties = new Properties();

    ParamBean(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    public static ParamBean getInstance() {
        return ParamBeanFactory.getAppScopeInstance();
    }

    Path file() {
        return file;
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public synchronized void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public synchronized boolean saveProperties() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                properties.store(writer, null);
            }
            return true;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }
}
