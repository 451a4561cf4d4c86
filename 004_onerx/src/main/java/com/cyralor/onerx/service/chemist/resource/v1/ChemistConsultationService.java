package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistQrScanTrackingComponent;
import com.cyralor.onerx.service.chemist.model.ConsultationDetails;

import java.util.List;
import java.util.Map;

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

/**
 * Admin REST surface for a chemist's consultation tracker (chemist dashboard) and cancel API.
 */
@Path("/v1/chemists")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistConsultationService {

	private static final Logger log = LogManager.getLogger(ChemistConsultationService.class);

	@Resource(name = "chemistConsultationComponent")
	private ChemistConsultationComponent consultationComponent;

	@Resource(name = "chemistQrScanTrackingComponent")
	private ChemistQrScanTrackingComponent qrScanTrackingComponent;

	/**
	 * The staff-facing scan feed: recent QR scans from the scan tracking component.
	 */
	@GET
	@Path("/scans/recent")
	public Response recentScans() {
		return Response.ok().entity(this.qrScanTrackingComponent.listRecent()).build();
	}

	/**
	 * The counts this chemist's consultation tracker shows.
	 */
	@GET
	@Path("/{chemistId}/consultations/summary")
	public Response summary(@PathParam("chemistId") final String chemistId) {
		com.cyralor.onerx.service.chemist.model.ConsultationSummary s =
				this.consultationComponent.getSummary(chemistId);
		return Response.ok().entity(s).build();
	}

	/**
	 * One consultation's status snapshot. Serves the tracker's per-row View.
	 */
	@GET
	@Path("/consultations/{consultationId}")
	public Response get(@PathParam("consultationId") final String consultationId)
			throws UserInputException {
		return Response.ok().entity(this.consultationComponent.getStatus(consultationId)).build();
	}

	/**
	 * Cancel a consultation, with an optional reason in the body.
	 */
	@POST
	@Path("/consultations/{consultationId}/cancel")
	public Response cancel(@PathParam("consultationId") final String consultationId,
			final Map<String, String> body) throws UserInputException {
		String reason = body == null ? null : body.get("reason");
		return Response.ok().entity(this.consultationComponent.cancel(consultationId, reason)).build();
	}

	/**
	 * The chemist's tracker feed — filterable by patient/status/date range, plus
	 * an {@code X-Total-Count} of the same filter set for paging.
	 */
	@GET
	@Path("/{chemistId}/consultations")
	public Response list(
			@PathParam("chemistId") final String chemistId,
			@QueryParam("offset") @DefaultValue("0") final int offset,
			@QueryParam("limit") @DefaultValue("50") final int limit,
			@QueryParam("patient") final String patient,
			@QueryParam("status") final String status,
			@QueryParam("from") final Long from,
			@QueryParam("to") final Long to) {
		List<ConsultationDetails> out = this.consultationComponent.searchForChemist(chemistId, patient, status, from, to, offset, limit);
		long total = this.consultationComponent.countForChemist(chemistId, patient, status, from, to);
		return Response.ok().entity(out).header("X-Total-Count", total).build();
	}
}
