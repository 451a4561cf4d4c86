/*
 * Serves a chemist's wallet under /v1/chemists/{chemistId}/wallet: reading the balance record,
 * starting and confirming a top-up, making manual adjustments and paging through transactions. A
 * top-up is two calls: initiate returns a response built for the given amount, and verify later
 * sends back the order, payment and signature values together with the amount. Verify and adjust
 * both answer with a small map holding the new transaction id, and the transaction list carries
 * its total in X-Total-Count.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistWalletComponent;
import com.cyralor.onerx.service.chemist.model.WalletAdjustRequest;
import com.cyralor.onerx.service.chemist.model.WalletTopUpRequest;
import com.cyralor.onerx.service.chemist.model.WalletTopUpResponse;
import com.cyralor.onerx.service.chemist.model.WalletTopUpVerifyRequest;
import com.cyralor.onerx.service.chemist.model.WalletTransactionDetails;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Path("/v1/chemists")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistWalletService {
	private static final Logger log = LogManager.getLogger(ChemistWalletService.class);

	@Resource(name = "chemistWalletComponent")
	private ChemistWalletComponent walletComponent;

	@GET
	@Path("/{chemistId}/wallet")
	public Response getWallet(@PathParam("chemistId") final String chemistId)
			throws ResourceNotFoundException {
		return Response.ok().entity(this.walletComponent.getWallet(chemistId)).build();
	}

	@POST
	@Path("/{chemistId}/wallet/topup")
	public Response initiateTopUp(@PathParam("chemistId") final String chemistId,
			@Valid final WalletTopUpRequest req)
			throws UserInputException, SystemException, ForbiddenAccessException {
		// Only the amount is taken from the validated request. @Valid checks the body before this
		// method runs, so a body that fails validation never reaches initiateTopUp.
		final WalletTopUpResponse resp =
				this.walletComponent.initiateTopUp(chemistId, req.getAmount());
		return Response.ok().entity(resp).build();
	}

	@POST
	@Path("/{chemistId}/wallet/topup/verify")
	public Response verifyTopUp(@PathParam("chemistId") final String chemistId,
			@Valid final WalletTopUpVerifyRequest req,
			@QueryParam("amount") final BigDecimal amount) throws UserInputException {
		final Long txnId = this.walletComponent.verifyTopUp(chemistId, req.getRazorpayOrderId(),
				req.getRazorpayPaymentId(), req.getRazorpaySignature(), amount);
		// The id is wrapped in a map so the JSON body is an object with a transactionId key rather
		// than a bare number.
		final Map<String, Object> out = new HashMap<>();
		out.put("transactionId", txnId);
		return Response.ok().entity(out).build();
	}

	@POST
	@Path("/{chemistId}/wallet/adjust")
	public Response adjust(@PathParam("chemistId") final String chemistId,
			@Valid final WalletAdjustRequest req) throws UserInputException {
		// The type, amount, reference and description of the validated request are passed to
		// manualAdjust in that order, and the returned id is reported the same way as for verify.
		final Long txnId = this.walletComponent.manualAdjust(chemistId, req.getType(),
				req.getAmount(), req.getReference(), req.getDescription());
		final Map<String, Object> out = new HashMap<>();
		out.put("transactionId", txnId);
		return Response.ok().entity(out).build();
	}

	@GET
	@Path("/{chemistId}/wallet/transactions")
	public Response listTransactions(@PathParam("chemistId") final String chemistId,
			@QueryParam("offset") @DefaultValue("0") final int offset,
			@QueryParam("limit") @DefaultValue("50") final int limit,
			@QueryParam("from") final Long from, @QueryParam("to") final Long to) {
		final List<WalletTransactionDetails> out =
				this.walletComponent.searchTransactions(chemistId, from, to, offset, limit);
		// The count uses the same from and to as the page but no offset or limit, so a client can
		// work out how many pages of the given limit remain.
		final long total = this.walletComponent.countTransactions(chemistId, from, to);
		return Response.ok().entity(out).header("X-Total-Count", total).build();
	}
}
