/*
 * Runs the actions of a tax-mapping file by file id, namely validate, activate and cancel, and
 * exports tax mappings selected by paging and filter criteria. Each method delegates to the
 * injected TaxMappingApi. The actions return a bare success, the export returns a download through
 * the inherited getFile, and any exception from the API is caught and turned into a failure
 * response.
 */
package org.cyberix.api.rest.eir.tax.impl;

import com.valrara.api.tax.TaxMappingApi;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.FileRs;
import org.cyberix.api.rest.eir.tax.TaxRs;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class TaxRsImpl extends FileRs implements TaxRs {

	@Inject
	private TaxMappingApi taxMappingApi;

	@Override
	public Response validateTaxMapping(Long fileId) {
		try {
			taxMappingApi.validateTaxMapping(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response activateTaxMapping(Long fileId) {
		try {
			taxMappingApi.activateTaxMapping(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response cancelTaxMapping(Long fileId) {
		try {
			taxMappingApi.cancelTaxMapping(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response exportTaxMapping(PagingAndFiltering pagingAndFiltering) {
		try {
			// The exported content is handed to getFile, which builds the download response.
			return getFile(taxMappingApi.exportTaxMapping(pagingAndFiltering));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
}
