/*
 * Exposes two quotation lookups as a stateless bean whose calls pass through the secured business
 * entity interceptor, and hands each lookup to the injected quotation service. Both methods follow
 * one pattern: call the service, wrap any exception in a BusinessException, and in a finally block
 * pass the request and whatever response was obtained to storeRequest, so that step runs on
 * success and on failure.
 */
package com.valrara.api.quotation;

import com.valrara.service.quotation.QuotationService;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.BaseApi;
import org.cyberix.api.dto.quotation.QuotesRequestDto;
import org.cyberix.api.dto.quotation.QuotesResponseDto;
import org.cyberix.api.dto.quotation.ServiceChargesRequestDto;
import org.cyberix.api.dto.quotation.ServiceChargesResponseDto;
import org.cyberix.api.security.Interceptor.SecuredBusinessEntityMethodInterceptor;

@Stateless
@Interceptors({SecuredBusinessEntityMethodInterceptor.class})
public class QuotationApi extends BaseApi {

    @Inject
    private QuotationService quotesService;

    public ServiceChargesResponseDto listServiceCharges(ServiceChargesRequestDto serviceChargesRequestDto) throws BusinessException {
        // Starts as null so that, if the service call throws, storeRequest still runs in the
        // finally block with the request and a null response.
        ServiceChargesResponseDto serviceChargesResponseDto = null;

        try {
            serviceChargesResponseDto = quotesService.listServiceCharges(serviceChargesRequestDto);
        } catch (Exception ex) {
            throw new BusinessException(ex);
        } finally {
            // If storeRequest itself throws, its exception replaces the BusinessException thrown
            // from the catch block.
            quotesService.storeRequest(serviceChargesRequestDto, serviceChargesResponseDto);
        }

        return serviceChargesResponseDto;
    }

    public QuotesResponseDto listQuotes(QuotesRequestDto quotesRequestDto) throws BusinessException {
        QuotesResponseDto quotesResponseDto = null;

        try {
            quotesResponseDto = quotesService.listQuotes(quotesRequestDto);
        } catch (Exception ex) {
            throw new BusinessException(ex);
        } finally {
            quotesService.storeRequest(quotesRequestDto, quotesResponseDto);
        }

        return quotesResponseDto;
    }
}
