/*
 * Serves create, list, update and delete endpoints for one chemist's pricing entries under
 * /v1/chemists/{chemistId}/pricing, each a thin pass-through to the pricing component. The
 * chemistId from the path is forwarded with every call, and for update and delete it goes together
 * with the pricingId. The component's return value becomes the JSON body unchanged, except for
 * delete, which answers with a fixed true response.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.service.chemist.component.ChemistPricingComponent;
import com.cyralor.onerx.service.chemist.model.PricingDetails;
import com.cyralor.onerx.service.chemist.model.PricingRequest;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Path("/v1/chemists")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistPricingService {
	private static final Logger log = LogManager.getLogger(ChemistPricingService.class);

	@Resource(name = "chemistPricingComponent")
	private ChemistPricingComponent pricingComponent;

	@GET
	@Path("/{chemistId}/pricing")
	public Response list(@PathParam("chemistId") final String chemistId) {
		final List<PricingDetails> out = this.pricingComponent.listByChemist(chemistId);
		return Response.ok().entity(out).build();
	}

	@POST
	@Path("/{chemistId}/pricing")
	public Response add(@PathParam("chemistId") final String chemistId,
			@Valid final PricingRequest req) throws UserInputException, ForbiddenAccessException {
		return Response.ok().entity(this.pricingComponent.addPricing(chemistId, req)).build();
	}

	@PUT
	@Path("/{chemistId}/pricing/{pricingId}")
	public Response update(@PathParam("chemistId") final String chemistId,
			@PathParam("pricingId") final Long pricingId,
			final Map<String, BigDecimal> body)
			throws UserInputException, ForbiddenAccessException {
		// Update takes a plain map rather than a typed request, so each key is read by name. A
		// missing key or an absent body yields null for that value, and nulls are passed on for
		// the component to handle. For example, a body holding only price sends walletCharge as
		// null.
		final BigDecimal price = body == null ? null : body.get("price");
		final BigDecimal walletCharge = body == null ? null : body.get("walletCharge");
		return Response.ok()
				.entity(this.pricingComponent.updatePricing(chemistId, pricingId, price, walletCharge))
				.build();
	}

	@DELETE
	@Path("/{chemistId}/pricing/{pricingId}")
	public Response delete(@PathParam("chemistId") final String chemistId,
			@PathParam("pricingId") final Long pricingId) throws UserInputException {
		// The true response follows only if deletePricing returns without throwing.
		this.pricingComponent.deletePricing(chemistId, pricingId);
		return Response.ok().entity(new BooleanResponse(true, null)).build();
	}
}
