package com.valrara.api.tariff;

import com.valrara.service.tariff.TariffService;

import java.io.File;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.api.security.Interceptor.SecuredBusinessEntityMethodInterceptor;
import org.cyberix.commons.utils.StringUtils;

@Stateless(name = "EirTariffApi")
@Interceptors({SecuredBusinessEntityMethodInterceptor.class})
public class TariffApi extends BaseApi {

    @Inject
    private TariffService tariffService;

    /**
     * Validate tariffs
     *
     * @param offerType offer type
     * @param fileId    file ID
     * @throws BusinessException general business exception
     */
    public void validateTariff(String offerType, Long fileId) throws BusinessException {
        if(StringUtils.isBlank(offerType)) {
            throw new BusinessException("Offer type must be provided");
        }
        if(fileId == null) {
            throw new BusinessException("File ID must be provided");
        }
        tariffService.validateTariffs(offerType, fileId);
    }

    /**
     * Activate tariffs
     *
     * @param offerType offer type
     * @param fileId    file ID
     * @throws BusinessException general business exception
     */
    public void activateTariff(String offerType, Long fileId) throws BusinessException {
        if(StringUtils.isBlank(offerType)) {
            throw new BusinessException("Offer type must be provided");
        }
        if(fileId == null) {
            throw new BusinessException("File ID must be provided");
        }
        tariffService.activateTariff(offerType, fileId);
    }

    /**
     * Cancel tariffs
     *
     * @param fileId file ID
     * @throws BusinessException general business exception
     */
    public void cancelTariff(Long fileId) throws BusinessException {
        if(fileId == null) {
            throw new BusinessException("File ID must be provided");
        }
        tariffService.cancelTariff(fileId);
    }

    /**
     * Export tariffs into file
     *
     * @param exportDto export parameters
     * @return output file with exported tariffs
     * @throws BusinessException general business exception
     */
    public File exportTariff(ExportDto exportDto) throws BusinessException {
        if(exportDto == null) {
            throw new BusinessException("Export parameters must be provided");
        }
        if(StringUtils.isBlank(exportDto.getFileName())) {
            throw new BusinessException("Export file name is missing");
        }
        if(StringUtils.isBlank(exportDto.getFileFormatCode())) {
            throw new BusinessException("Export file format is missing");
        }
        if(StringUtils.isBlank(exportDto.getExportType())) {
            throw new BusinessException("Export type is missing");
        }
        return tariffService.exportTariff(exportDto);
    }
}
