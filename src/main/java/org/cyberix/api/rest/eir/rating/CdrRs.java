/*
 * Declares /cdr operations that validate, activate or cancel a CDR file chosen by its numeric id,
 * plus an export driven by paging and filtering criteria.
 */
package org.cyberix.api.rest.eir.rating;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.api.rest.IBaseRs;

@Path("/cdr")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface CdrRs extends IBaseRs {

    @POST
    @Path("/validate/{fileId}")
    Response validateCdr(@PathParam("fileId") Long fileId);

    @POST
    @Path("/activate/{fileId}")
    Response activateCdr(@PathParam("fileId") Long fileId);

    @POST
    @Path("/cancel/{fileId}")
    Response cancelCdr(@PathParam("fileId") Long fileId);

    @POST
    @Path("/export")
    Response exportCdr(PagingAndFiltering pagingAndFiltering);
}
