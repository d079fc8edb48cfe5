/*
 * Implements the tariff endpoints by handing each request to one of two injected services. Plan
 * and plan-map writes go to the tariff plan service; validate, activate, cancel and export go to
 * the tariff service. Each call sits in a try block, so any exception becomes the inherited
 * failure response instead of reaching the container. A normal return yields the inherited success
 * response, except for export, whose result goes through the inherited getFile.
 */
package org.cyberix.api.rest.eir.tariff.impl;

import com.valrara.api.tariff.TariffApi;
import com.valrara.api.tariff.TariffPlanApi;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.custom.UnitaryCustomTableDataDto;
import org.cyberix.api.dto.flatfile.ExportDto;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.FileRs;
import org.cyberix.api.rest.eir.tariff.TariffRs;

/**
 * A new instance is created for each request, and every call passes through WsRestApiInterceptor.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class TariffRsImpl extends FileRs implements TariffRs {
	
	@Inject
	private TariffApi tariffApi;
	
	@Inject
	private TariffPlanApi tariffPlanApi;
	
	@Override
	public Response createOrUpdateTariffPlan(UnitaryCustomTableDataDto unitaryCustomTableDataDto) {
		try {
			tariffPlanApi.createOrUpdateTariffPlan(unitaryCustomTableDataDto);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
	
	@Override
	public Response createOrUpdateTariffPlanMap(UnitaryCustomTableDataDto unitaryCustomTableDataDto) {
		try {
			tariffPlanApi.createOrUpdateTariffPlanMap(unitaryCustomTableDataDto);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
	
	@Override
	public Response validateTariff(String offerType, Long fileId) {
		try {
			tariffApi.validateTariff(offerType, fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
	
	@Override
	public Response activateTariff(String offerType, Long fileId) {
		try {
			tariffApi.activateTariff(offerType, fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
	
	@Override
	public Response cancelTariff(Long fileId) {
		try {
			tariffApi.cancelTariff(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response exportTariff(ExportDto exportDto) {
		try {
			// getFile also runs inside the try, so an error while building the file response is
			// reported through buildFailureResponse as well.
			return getFile(tariffApi.exportTariff(exportDto));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
}
