/*
 * Declares quotation lookups for service charges and quotes; unlike the other contracts here it is
 * rooted at /subscriber and handles XML only, so JAX-RS answers a JSON body with 415.
 */
package org.cyberix.api.rest.eir.quotation;

import io.swagger.v3.oas.annotations.parameters.RequestBody;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.quotation.QuotesRequestDto;
import org.cyberix.api.dto.quotation.ServiceChargesRequestDto;
import org.cyberix.api.rest.IBaseRs;

@Path("/subscriber")
@Consumes(MediaType.APPLICATION_XML)
@Produces(MediaType.APPLICATION_XML)
public interface QuotationRs extends IBaseRs {

    @POST
    @Path("/charges/list")
    Response listServiceCharges(@RequestBody ServiceChargesRequestDto serviceChargesRequestDto);

    @POST
    @Path("/quotes/list")
    Response listQuotes(@RequestBody QuotesRequestDto quotesRequestDto);
}
