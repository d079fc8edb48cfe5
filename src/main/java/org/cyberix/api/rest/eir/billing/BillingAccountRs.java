/*
 * Declares the JAX-RS contract for billing-account operations under /billingAccount, taking and
 * returning JSON or XML as chosen by the request headers; it only maps HTTP paths and parameters,
 * and an implementing class supplies the handling.
 */
package org.cyberix.api.rest.eir.billing;

import io.swagger.v3.oas.annotations.parameters.RequestBody;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cyberix.api.dto.account.BillingAccountDto;
import org.cyberix.api.dto.billing.BillingAccountDebtorStatementDto;
import org.cyberix.api.dto.billing.BillingAccountRequestDto;
import org.cyberix.api.dto.billing.BillingAccountV2RequestDto;
import org.cyberix.api.rest.IBaseRs;

@Path("/billingAccount")
@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public interface BillingAccountRs extends IBaseRs {

    @POST
    @Path("/create")
    Response create(BillingAccountDto billingAccountDto);

    @GET
    @Path("/sequenceNumber")
    Response getSequenceNumber();

    @GET
    @Path("/Billing_Account_Details/Customer_Account")
    Response listByCustomerAccount(@QueryParam("customerAccountCode") String customerAccountCode);

    @POST
    @Path("/exportDebtorStatement")
    Response exportDebtorStatement(BillingAccountDebtorStatementDto debtorStatementDto);

    // Both listBillingAccounts overloads keep one name and are told apart by path and body type;
    // the Swagger RequestBody annotation only documents the body, which JAX-RS binds as the entity
    // parameter.
    @POST
    @Path("/list")
    Response listBillingAccounts(@RequestBody BillingAccountRequestDto billingAccountRequestDto);

    @POST
    @Path("/v2/list")
    Response listBillingAccounts(@RequestBody BillingAccountV2RequestDto billingAccountRequestDto);
}
