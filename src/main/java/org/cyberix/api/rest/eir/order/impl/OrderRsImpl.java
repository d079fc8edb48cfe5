/*
 * Implements the order endpoints by delegating to injected order and export APIs and turning each
 * outcome into an HTTP Response through helpers inherited from EirRs. create, export and list each
 * wrap a single call and turn any exception into a failure response. reprocess and release walk
 * the whole list, submitting every order even after an earlier one is blocked, then answer with
 * one success message or one failure text listing each blocked order. The bean is request-scoped,
 * and its calls pass through WsRestApiInterceptor.
 */
package org.cyberix.api.rest.eir.order.impl;

import com.valrara.api.order.ExportOrderApi;
import com.valrara.api.order.OrderApi;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.dto.order.ExportOrderDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrdersResponseDto;
import org.cyberix.api.dto.order.ReleaseOrderDto;
import org.cyberix.api.dto.order.ReprocessOrderDto;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.EirRs;
import org.cyberix.api.rest.eir.order.OrderRs;

@RequestScoped
@Interceptors(WsRestApiInterceptor.class)
public class OrderRsImpl extends EirRs implements OrderRs {

    @Inject
    private OrderApi orderApi;

    @Inject
    private ExportOrderApi exportOrderApi;

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public Response create(OrderDto orderDto) {
        Response response = null;
        try {
            // createAsync returns the resulting OrderDto, which goes to buildResponse rather than
            // to the buildSuccessResponse used by export and list.
            OrderDto result = orderApi.createAsync(orderDto);
            response = buildResponse(result);
        } catch (Exception e) {
            response = buildFailureResponse(e);
        }
        return response;
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public Response reprocess(List<ReprocessOrderDto> reprocessOrderDtoList) {
        List<OrderDto> resultList = new ArrayList<>();
        boolean hasFailures = false;
        // Nothing here catches exceptions: an exception from reprocessAsync leaves the method, and
        // a null list or a null result throws NullPointerException. An empty list skips the loop
        // and gives the success message.
        for (ReprocessOrderDto reprocessOrderDto : reprocessOrderDtoList) {
            OrderDto result = orderApi.reprocessAsync(reprocessOrderDto);
            resultList.add(result);
            if (result.hasBlockedError()) {
                hasFailures = true;
            }
        }
        if (hasFailures) {
            // Entries are joined with <br/>, and trim strips only whitespace, so the last <br/>
            // stays; with order A fine and B blocked the text is "Some orders failed during
            // reprocessing:<br/>- B: <B's message><br/>".
            StringBuilder errorMessages = new StringBuilder("Some orders failed during reprocessing:<br/>");
            for (OrderDto dto : resultList) {
                if (dto.hasBlockedError()) {
                    errorMessages.append("- ").append(dto.getOrderCode()).append(": ").append(dto.getErrorMessage()).append("<br/>");
                }
            }
            return buildFailureResponse(ErrorEnum.GENERIC_API_EXCEPTION, errorMessages.toString().trim());
        } else {
            return buildSuccessResponse("All orders are scheduled for reprocessing");
        }
    }

    @TransactionAttribute(TransactionAttributeType.NEVER)
    @Override
    public Response release(List<ReleaseOrderDto> releaseOrderDtoList) {
        List<OrderDto> resultList = new ArrayList<>();
        boolean hasFailures = false;
        for (ReleaseOrderDto releaseOrderDto : releaseOrderDtoList) {
            OrderDto result = orderApi.releaseAsync(releaseOrderDto);
            resultList.add(result);
            if (result.hasBlockedError()) {
                hasFailures = true;
            }
        }
        if (hasFailures) {
            // Collects the same way as reprocess but with newline separators, which trim removes
            // at the end: for blocked orders A and B the text ends "- A: <msg>\n- B: <msg>".
            StringBuilder errorMessages = new StringBuilder("Some orders failed during releasing:\n");
            for (OrderDto dto : resultList) {
                if (dto.hasBlockedError()) {
                    errorMessages.append("- ").append(dto.getOrderCode()).append(": ").append(dto.getErrorMessage()).append("\n");
                }
            }
            return buildFailureResponse(ErrorEnum.GENERIC_API_EXCEPTION, errorMessages.toString().trim());
        } else {
            return buildSuccessResponse("All orders are scheduled for releasing");
        }
    }

    @Override
    public Response export(ExportOrderDto exportOrderDto) {
        Response response = null;
        try {
            // Any exception from the export API is turned into a failure response built from that
            // exception instead of leaving the method.
            ExportOrderDto result = exportOrderApi.export(exportOrderDto);
            response = buildSuccessResponse(result);
        } catch (Exception e) {
            response = buildFailureResponse(e);
        }
        return response;
    }

    @Override
    public Response list(PagingAndFiltering pagingAndFiltering) {
        Response response = null;
        try {
            OrdersResponseDto result = orderApi.list(pagingAndFiltering);
            response = buildSuccessResponse(result);
        } catch (Exception e) {
            response = buildFailureResponse(e);
        }
        return response;
    }
}
