package org.cyberix.api.rest.eir;

import com.valrara.commons.enums.ApplicationPropertiesEnum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.io.FilenameUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.Utils;

/**
 * Handles REST API responses for file downloads. Files larger than the configured MB threshold
 * are compressed into a ZIP archive and streamed.
 */
public class FileRs extends EirRs {
    /**
     * Generates a REST API response for a single file. Based on the configured MB threshold for downloads, the file is either streamed directly or compressed into a ZIP archive and streamed.
     *
     * @param file The file to be included in the response.
     * @return A REST API response containing either the file or a zipped stream.
     * @throws BusinessException if the file is null.
     */
    public Response getFile(File file) throws BusinessException {
    	if(file==null) {
    		throw new BusinessException("File must not be null");
    	}
        String maxFileSizeMB = ApplicationPropertiesEnum.DOWNLOAD_MAX_FILE_SIZE_MEGA_BYTE.getProperty();

        // Convert file size to MB
        double fileSizeMB = (double) file.length() / (1024 * 1024);

        if (Utils.isDouble(maxFileSizeMB) && fileSizeMB > Double.parseDouble(maxFileSizeMB)) {
            // Stream as ZIP if the file size exceeds the threshold
            StreamingOutput zipStream = zipFileAsStream(file);
            String zipFileName = FilenameUtils.removeExtension(file.getName()) + ".zip";
            return buildSuccessResponse(zipStream, zipFileName);
        } else {
            // Stream directly for smaller files
            return buildSuccessResponse(file);
        }
    }

    /**
     * Streams a single file as a ZIP archive.
     *
     * @param file The file to be compressed and streamed.
     * @return A StreamingOutput representing the ZIP stream.
     */
    public static StreamingOutput zipFileAsStream(File file) {
        return outputStream -> {
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(outputStream)); BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(file))) {
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutputStream.putNextEntry(zipEntry);

                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, bytesRead);
                }

                zipOutputStream.closeEntry();
                zipOutputStream.finish();
            } catch (IOException e) {
                throw new RuntimeException("Error while streaming file as ZIP: " + e.getMessage(), e);
            }
        };
    }

}
