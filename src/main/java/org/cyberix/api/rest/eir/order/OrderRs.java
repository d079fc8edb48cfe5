/*
 * Declares the /order REST contract: create a single order, reprocess or release batches of
 * orders, export orders, and list them with paging and filtering, using JSON or XML bodies.
 */
package org.cyberix.api.rest.eir.order;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.order.ExportOrderDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.ReleaseOrderDto;
import org.cyberix.api.dto.order.ReprocessOrderDto;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.api.rest.IBaseRs;

@Path("/order")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface OrderRs extends IBaseRs {

    @POST
    @Path("/")
    Response create(OrderDto orderDto);

    // reprocess and release use PUT with a list body, so one request can act on many orders, while
    // create posts a single OrderDto to the base path.
    @PUT
    @Path("/reprocess")
    Response reprocess(List<ReprocessOrderDto> reprocessOrderDtoList);

    @PUT
    @Path("/release")
    Response release(List<ReleaseOrderDto> releaseOrderDtoList);

    @POST
    @Path("/export")
    Response export(ExportOrderDto exportOrderDto);

    @POST
    @Path("/list")
    Response list(PagingAndFiltering pagingAndFiltering);
}
