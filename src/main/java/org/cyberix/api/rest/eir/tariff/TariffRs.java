/*
 * Declares the JAX-RS contract for tariff operations under /tariff, with every endpoint a POST
 * that accepts and returns JSON or XML. Plan and plan-map writes take a custom table data body.
 * Validate and activate take an offer type and a file id from the URL. Export takes a body that
 * describes what to export.
 */
package org.cyberix.api.rest.eir.tariff;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.api.rest.IBaseRs;

/**
 * Tariff REST Interface
 */

@Path("/tariff")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface TariffRs extends IBaseRs {
	
	@POST
	@Path("/tariffPlan/createOrUpdate")
	Response createOrUpdateTariffPlan(UnitaryCustomTableDataDto unitaryCustomTableDataDto);
	
	@POST
	@Path("/tariffPlanMap/createOrUpdate")
	Response createOrUpdateTariffPlanMap(UnitaryCustomTableDataDto unitaryCustomTableDataDto);
	
	@POST
	@Path("/validate/{offerType}/{fileId}")
	Response validateTariff(@PathParam("offerType") String offerType, @PathParam("fileId") Long fileId);
	
	@POST
	@Path("/activate/{offerType}/{fileId}")
	Response activateTariff(@PathParam("offerType") String offerType, @PathParam("fileId") Long fileId);
	
	// Unlike validate and activate, cancel identifies the file by its id alone, with no offer
	// type.
	@POST
	@Path("/cancel/{fileId}")
	Response cancelTariff(@PathParam("fileId") Long fileId);
	
	@POST
	@Path("/export")
	Response exportTariff(ExportDto exportDto);
}
