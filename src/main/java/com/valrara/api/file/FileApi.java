package com.valrara.api.file;

import com.valrara.service.commons.ImportService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.commons.FileRecordsTypeEnum;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;

/**
 * Files to download: a file under the file root, the staged records of an imported file, the rows of a custom table.
 */
@Stateless
public class FileApi extends BaseApi {

    @Inject
    private ImportService importService;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    /**
     * The file of that path under the file root; a path outside the root is refused.
     */
    public File getFile(String file) throws BusinessException {
        if (StringUtils.isBlank(file)) {
            throw new BusinessException("File must be provided");
        }
        Path root = Paths.get(paramBeanFactory.getChrootDir()).toAbsolutePath().normalize();
        Path path = root.resolve(file).normalize();
        if (!path.startsWith(root)) {
            throw new BusinessException("File " + file + " is outside the file root");
        }
        if (!Files.isRegularFile(path)) {
            throw new BusinessException("File " + file + " not found");
        }
        return path.toFile();
    }

    /**
     * The staged records of the imported file, of that kind (all when null), as a CSV file.
     */
    public File getFileRecords(Long fileId, FileRecordsTypeEnum fileRecordsType) throws BusinessException {
        if (fileId == null) {
            throw new BusinessException("File ID must be provided");
        }
        String stageTable = importService.findStageTable(fileId);
        if (stageTable == null) {
            throw new BusinessException("Unknown file " + fileId);
        }
        FileRecordsTypeEnum recordsType = fileRecordsType == null ? FileRecordsTypeEnum.ALL : fileRecordsType;
        return importService.writeCsv(importService.getFileRecords(stageTable, fileId, recordsType),
                "file_" + fileId + "_" + recordsType.name().toLowerCase() + ".csv");
    }

    /**
     * The rows of the custom table, filtered and paged as the export parameters ask, written to the named file.
     */
    public File exportCustomTable(String customTableCode, ExportDto exportDto) throws BusinessException {
        if (StringUtils.isBlank(customTableCode)) {
            throw new BusinessException("Custom table code must be provided");
        }
        if (exportDto == null) {
            throw new BusinessException("Export parameters must be provided");
        }
        if (StringUtils.isBlank(exportDto.getFileName())) {
            throw new BusinessException("Export file name is missing");
        }
        if (StringUtils.isBlank(exportDto.getFileFormatCode())) {
            throw new BusinessException("Export file format is missing");
        }
        return importService.exportRecords(customTableCode, exportDto.getPagingAndFiltering(), null, null, null, exportDto.getFileName(),
                exportDto.getFileFormatCode());
    }
}
