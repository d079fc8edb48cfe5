// Stand-in for the platform class org.cyberix.commons.utils.FileUtils: renames and moves files.
package org.cyberix.commons.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.cyberix.admin.exception.BusinessException;

public final class FileUtils {

    private FileUtils() {
    }

    /** Renames the file to its name plus the extension; the renamed file. */
    public static File addExtension(File file, String extension) {
        File renamed = new File(file.getParentFile(), file.getName() + extension);
        if (!file.renameTo(renamed)) {
            throw new BusinessException("Cannot rename " + file + " to " + renamed.getName());
        }
        return renamed;
    }

    /** Moves the file into the directory under that name; false when there is no file to move. */
    public static boolean moveFile(String destinationDir, File file, String name) {
        if (file == null || !file.exists()) {
            return false;
        }
        try {
            Files.createDirectories(new File(destinationDir).toPath());
            Files.move(file.toPath(), new File(destinationDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            throw new BusinessException("Cannot move " + file + " to " + destinationDir, e);
        }
    }
}
