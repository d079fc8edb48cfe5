/*
 * Exposes billing-account operations over REST by delegating each call to the injected
 * BillingAccountApi. Results are turned into responses through the helpers of the FileRs base
 * class: a plain success, a success with a body, or a file download. Any exception is turned into
 * a failure response. The two listing methods wrap their result lists so the element type survives
 * for serialisation, and when they fail they report an error code stored on the request DTO, if it
 * has one, before falling back to the exception.
 */
package org.cyberix.api.rest.eir.billing.impl;

import com.valrara.api.billing.BillingAccountApi;

import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.BaseDto;
import org.cyberix.api.dto.account.BillingAccountDto;
import org.cyberix.api.dto.billing.AccountDetailsDto;
import org.cyberix.api.dto.billing.AccountDetailsV2Dto;
import org.cyberix.api.dto.billing.BillingAccountDebtorStatementDto;
import org.cyberix.api.dto.billing.BillingAccountRequestDto;
import org.cyberix.api.dto.billing.BillingAccountV2RequestDto;
import org.cyberix.api.logging.WsRestApiInterceptor;
import org.cyberix.api.rest.eir.FileRs;
import org.cyberix.api.rest.eir.billing.BillingAccountRs;

/**
 * A new instance is created for each HTTP request, and WsRestApiInterceptor wraps every resource
 * method call.
 */
@RequestScoped
@Interceptors({ WsRestApiInterceptor.class })
public class BillingAccountRsImpl extends FileRs implements BillingAccountRs {

	@Inject
	private BillingAccountApi billingAccountApi;

	@Override
	public Response create(BillingAccountDto billingAccountDto) {
		try {
			// The create call returns nothing to the client; when it finishes without an exception
			// the response is a bare success.
			billingAccountApi.create(billingAccountDto);
			return buildSuccessResponse();
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response getSequenceNumber() {
		try {
			// The sequence number is turned into a String before the success body is built.
			return buildSuccessResponse(String.valueOf(billingAccountApi.getSequenceNumber()));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response listByCustomerAccount(String customerAccountCode) {
		try {
			return buildSuccessResponse(billingAccountApi.listByCustomerAccount(customerAccountCode));
		} catch (Exception e) {
			return buildFailureResponse(e);
		}
	}

	@Override
	public Response exportDebtorStatement(BillingAccountDebtorStatementDto debtorStatementDto) {
		try {
			// getFile from the base class turns what the export returns into a download response.
			return getFile(billingAccountApi.exportDebtorStatement(debtorStatementDto));
		} catch (Exception e) {
			// The request DTO is passed along so that an error code stored on it takes priority
			// over the exception.
			return buildFailureResponse(debtorStatementDto, e);
		}
	}

	@Override
	public Response listBillingAccounts(BillingAccountRequestDto billingAccountRequestDto) {
		try {
			List<AccountDetailsDto> accounts = billingAccountApi.listBillingAccounts(billingAccountRequestDto);
			// The anonymous GenericEntity subclass keeps the List<AccountDetailsDto> element type,
			// which erasure would otherwise lose, so the JAX-RS writer can pick a serialiser for
			// the list.
			return Response.ok(new GenericEntity<List<AccountDetailsDto>>(accounts) {
			}).build();
		} catch (Exception e) {
			return buildFailureResponse(billingAccountRequestDto, e);
		}
	}

	@Override
	public Response listBillingAccounts(BillingAccountV2RequestDto billingAccountRequestDto) {
		try {
			List<AccountDetailsV2Dto> accounts = billingAccountApi.listBillingAccounts(billingAccountRequestDto);
			// Same wrapping as the other overload, here for the list of AccountDetailsV2Dto.
			return Response.ok(new GenericEntity<List<AccountDetailsV2Dto>>(accounts) {
			}).build();
		} catch (Exception e) {
			return buildFailureResponse(billingAccountRequestDto, e);
		}
	}

	/** The error set on the request (a missing or bad element) when there is one, else the exception's. */
	private Response buildFailureResponse(BaseDto request, Exception e) {
		// A null request, or one with no error code, falls back to the response built from the
		// exception.
		if (request == null || request.getErrorCode() == null) {
			return buildFailureResponse(e);
		}
		// The exception is dropped here; the client sees only the request's error code and
		// message.
		return buildFailureResponse(request.getErrorCode(), request.getErrorMessage());
	}
}
