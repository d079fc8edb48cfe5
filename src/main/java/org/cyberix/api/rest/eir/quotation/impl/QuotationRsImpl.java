/*
 * Serves both quotation endpoints by passing the request DTO to the injected QuotationApi and
 * wrapping the returned DTO in a success response. When the call throws, an error code present on
 * the request object at that moment wins over the exception, so the request DTO decides which code
 * and message the client sees.
 */
package org.cyberix.api.rest.eir.quotation.impl;

import com.valrara.api.quotation.QuotationApi;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.quotation.QuotesRequestDto;
import org.cyberix.api.dto.quotation.QuotesResponseDto;
import org.cyberix.api.dto.quotation.ServiceChargesRequestDto;
import org.cyberix.api.dto.quotation.ServiceChargesResponseDto;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.EirRs;
import org.cyberix.api.rest.eir.quotation.QuotationRs;

@RequestScoped
@Interceptors(WsRestApiInterceptor.class)
public class QuotationRsImpl extends EirRs implements QuotationRs {

    @Inject
    private QuotationApi quotationApi;

    @Override
    public Response listServiceCharges(ServiceChargesRequestDto serviceChargesRequestDto) {
        Response response;
        try {
            ServiceChargesResponseDto serviceChargesResponseDto = quotationApi.listServiceCharges(serviceChargesRequestDto);
            response = buildSuccessResponse(serviceChargesResponseDto);
        } catch (Exception e){
            // Prefer the error set on the request, if any
            if (serviceChargesRequestDto.getErrorCode() == null) {
                response = buildFailureResponse(e);
            } else {
                response = buildFailureResponse(serviceChargesRequestDto.getErrorCode(), serviceChargesRequestDto.getErrorMessage());
            }
        }
        return response;
    }

    @Override
    public Response listQuotes(QuotesRequestDto quotesRequestDto) {
        Response response;
        try {
            QuotesResponseDto quotesResponseDto = quotationApi.listQuotes(quotesRequestDto);
            response = buildSuccessResponse(quotesResponseDto);
        } catch (Exception e){
            // Prefer the error set on the request, if any
            if (quotesRequestDto.getErrorCode() == null) {
                response = buildFailureResponse(e);
            } else {
                response = buildFailureResponse(quotesRequestDto.getErrorCode(), quotesRequestDto.getErrorMessage());
            }
        }
        return response;
    }
}
