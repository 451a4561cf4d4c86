/*
 * Serves group-level endpoints that let a caller list a chemist group's centers and read or change
 * one center at a time. Each per-center method first calls requireCenterInGroup with the path's
 * chemistId. Only if that returns normally does the request reach the consultation, wallet,
 * pricing or chemist component. The list endpoints put one page in the body and a separate total
 * in the X-Total-Count header. The class keeps no state beyond its components, which are injected
 * by bean name.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistGroupComponent;
import com.cyralor.onerx.service.chemist.component.ChemistPricingComponent;
import com.cyralor.onerx.service.chemist.component.ChemistWalletComponent;
import com.cyralor.onerx.service.chemist.model.CenterSummary;
import com.cyralor.onerx.service.chemist.model.ConsultationDetails;
import com.cyralor.onerx.service.chemist.model.WalletTransactionDetails;

import java.util.List;

import javax.annotation.Resource;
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

@Path("/v1/chemist-group")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistGroupService {
	private static final Logger log = LogManager.getLogger(ChemistGroupService.class);

	@Resource(name = "chemistGroupComponent")
	private ChemistGroupComponent groupComponent;

	@Resource(name = "chemistConsultationComponent")
	private ChemistConsultationComponent consultationComponent;

	@Resource(name = "chemistWalletComponent")
	private ChemistWalletComponent walletComponent;

	@Resource(name = "chemistPricingComponent")
	private ChemistPricingComponent pricingComponent;

	@Resource(name = "chemistComponent")
	private ChemistComponent chemistComponent;

	@GET
	@Path("/centers")
	public Response listCenters() {
		final List<CenterSummary> out = this.groupComponent.listCenters();
		return Response.ok().entity(out).build();
	}

	@GET
	@Path("/centers/{chemistId}/consultations")
	public Response consultations(@PathParam("chemistId") final String chemistId,
			@QueryParam("offset") @DefaultValue("0") final int offset,
			@QueryParam("limit") @DefaultValue("50") final int limit,
			@QueryParam("patient") final String patient,
			@QueryParam("status") final String status,
			@QueryParam("from") final Long from,
			@QueryParam("to") final Long to)
			throws UserInputException, ForbiddenAccessException {
		// The check comes before any read, so if it throws for a center outside the group, neither
		// the search nor the count is run.
		this.groupComponent.requireCenterInGroup(chemistId);
		final List<ConsultationDetails> out =
				this.consultationComponent.searchForChemist(chemistId, patient, status, from, to, offset, limit);
		// Counts with the same filters but without offset and limit. For example, a total of 230
		// with limit 50 tells a client to page with offsets 0, 50, 100, 150 and 200.
		final long total =
				this.consultationComponent.countForChemist(chemistId, patient, status, from, to);
		return Response.ok().entity(out).header("X-Total-Count", total).build();
	}

	@GET
	@Path("/centers/{chemistId}/wallet/transactions")
	public Response transactions(@PathParam("chemistId") final String chemistId,
			@QueryParam("offset") @DefaultValue("0") final int offset,
			@QueryParam("limit") @DefaultValue("50") final int limit,
			@QueryParam("from") final Long from, @QueryParam("to") final Long to)
			throws UserInputException, ForbiddenAccessException {
		this.groupComponent.requireCenterInGroup(chemistId);
		final List<WalletTransactionDetails> out =
				this.walletComponent.searchTransactions(chemistId, from, to, offset, limit);
		// The total again ignores offset and limit, so it stays the same for every page requested
		// with the same from and to.
		final long total = this.walletComponent.countTransactions(chemistId, from, to);
		return Response.ok().entity(out).header("X-Total-Count", total).build();
	}

	@GET
	@Path("/centers/{chemistId}/pricing")
	public Response pricing(@PathParam("chemistId") final String chemistId)
			throws UserInputException, ForbiddenAccessException {
		this.groupComponent.requireCenterInGroup(chemistId);
		// The check runs first, so pricing is read only after it passes.
		return Response.ok().entity(this.pricingComponent.listByChemist(chemistId)).build();
	}

	@POST
	@Path("/centers/{chemistId}/activate")
	public Response activate(@PathParam("chemistId") final String chemistId)
			throws UserInputException, ForbiddenAccessException, ResourceNotFoundException {
		// Runs before the status write, so a center that fails the check is never changed.
		this.groupComponent.requireCenterInGroup(chemistId);
		// The literal status strings here and in deactivate are passed to setStatus unchanged.
		this.chemistComponent.setStatus(chemistId, "ACTIVE");
		// A fixed true response is sent only when both preceding calls returned without throwing.
		return Response.ok().entity(new BooleanResponse(true, null)).build();
	}

	@POST
	@Path("/centers/{chemistId}/deactivate")
	public Response deactivate(@PathParam("chemistId") final String chemistId)
			throws UserInputException, ForbiddenAccessException, ResourceNotFoundException {
		this.groupComponent.requireCenterInGroup(chemistId);
		this.chemistComponent.setStatus(chemistId, "INACTIVE");
		return Response.ok().entity(new BooleanResponse(true, null)).build();
	}
}
