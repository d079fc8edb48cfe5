/*
 * Drives CDR files through their actions by file id: validate, activate and cancel. It also
 * exports CDRs that match paging and filter criteria. Each method delegates to the injected
 * CdrApi. The three actions answer with a bare success, the export answers with a file through
 * getFile, and any exception becomes a failure response.
 */
package org.cyberix.api.rest.eir.rating.impl;

import com.valrara.api.rating.CdrApi;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.FileRs;
import org.cyberix.api.rest.eir.rating.CdrRs;

@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class CdrRsImpl extends FileRs implements CdrRs {

	@Inject
	private CdrApi cdrApi;

	@Override
	public Response validateCdr(Long fileId) {
		try {
			cdrApi.validateCdr(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response activateCdr(Long fileId) {
		try {
			cdrApi.activateCdr(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response cancelCdr(Long fileId) {
		try {
			cdrApi.cancelCdr(fileId);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response exportCdr(PagingAndFiltering pagingAndFiltering) {
		try {
			// The export result is streamed back as a download rather than returned as a JSON
			// body.
			return getFile(cdrApi.exportCdr(pagingAndFiltering));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}
}
