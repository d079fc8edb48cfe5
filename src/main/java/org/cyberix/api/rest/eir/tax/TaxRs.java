/*
 * Declares the JAX-RS contract for tax mapping operations under /tax/taxMapping, where every
 * endpoint is a POST that accepts and returns JSON or XML.
 */
package org.cyberix.api.rest.eir.tax;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.api.rest.IBaseRs;

/**
 * Tax REST Interface
 */

@Path("/tax")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface TaxRs extends IBaseRs {
	
	@POST
	@Path("/taxMapping/activate/{fileId}")
	Response activateTaxMapping(@PathParam("fileId") Long fileId);
	
	@POST
	@Path("/taxMapping/cancel/{fileId}")
	Response cancelTaxMapping(@PathParam("fileId") Long fileId);
	
	// Export is the only endpoint with a request body, a paging and filtering object; the others
	// take just the file id from the path.
	@POST
	@Path("/taxMapping/export")
	Response exportTaxMapping(PagingAndFiltering pagingAndFiltering);
	
	@POST
	@Path("/taxMapping/validate/{fileId}")
	Response validateTaxMapping(@PathParam("fileId") Long fileId);
}
