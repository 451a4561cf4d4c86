/*
 * Admin HTTP endpoints under /v1/chemists that turn each request into calls on the chemist,
 * fitness and consultation components, and mostly return the result as a 200 JSON entity. The
 * exceptions are the Excel export and the pending-consultation poll, which can answer 204. Untyped
 * map bodies are read leniently: a missing body, a missing field or a field of the wrong type
 * becomes null, or the documented default, and the components decide what that means. Endpoints
 * that only make sense for fitness-flow chemists first load the chemist and reject any whose
 * consultation flow is not "FITNESS". Date query strings become an IST epoch-millis window, and
 * writes record an actor id taken from the current user context.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.service.chemist.component.ChemistComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.model.ChemistCreateRequest;
import com.cyralor.onerx.service.chemist.model.ChemistDetails;
import com.cyralor.onerx.service.chemist.model.ChemistSearchRequest;
import com.cyralor.onerx.service.chemist.model.ChemistUpdateRequest;
import com.cyralor.onerx.service.chemist.model.ConsultationDetails;
import com.cyralor.onerx.service.fitness.component.FitnessAssessmentComponent;
import com.cyralor.onerx.service.fitness.component.FitnessReportComponent;
import com.cyralor.onerx.service.fitness.component.FitnessRosterComponent;
import com.cyralor.onerx.service.fitness.component.FitnessStateRoutingComponent;
import com.cyralor.onerx.service.fitness.model.FitnessCertificateRow;
import com.cyralor.onerx.service.fitness.util.FitnessCertificateExcel;
import com.cyralor.onerx.service.interceptors.AuthInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.stereotype.Service;

/**
 * Admin REST surface for a chemist account: chemist CRUD + activate/deactivate, plus
 * state routing, QR settings, logo, fitness certificates and the fitness roster.
 */
@Path("/v1/chemists")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistAdminService {

	/**
	 * Used only when the certificate workbook cannot be built, so the failure and its stack trace
	 * reach the log while the client gets a plain SystemException.
	 */
	private static final Logger log = LogManager.getLogger(ChemistAdminService.class);

	/** All chemist-admin dates are Indian calendar dates. */
	private static final java.time.ZoneId IST = java.time.ZoneId.of("Asia/Kolkata");

	/**
	 * Both the certificate listing and the Excel export read their rows from this component, so
	 * for the same window both return the same set.
	 */
	@Resource(name = "fitnessReportComponent")
	private FitnessReportComponent reportComponent;

	/**
	 * Used for the ownership check and the FIT marking of one assessment.
	 */
	@Resource(name = "fitnessAssessmentComponent")
	private FitnessAssessmentComponent assessmentComponent;

	/**
	 * Loads the uploaded roster CSV for a fitness-flow chemist.
	 */
	@Resource(name = "fitnessRosterComponent")
	private FitnessRosterComponent rosterComponent;

	/**
	 * Handles account CRUD, status, QR settings and logo. Its getRequired lookup also backs every
	 * fitness-flow check in this class.
	 */
	@Resource(name = "chemistComponent")
	private ChemistComponent chemistComponent;

	/**
	 * Holds the per-state vendor routing rows for a chemist.
	 */
	@Resource(name = "fitnessStateRoutingComponent")
	private FitnessStateRoutingComponent stateRoutingComponent;

	/**
	 * Used here only to claim the next pending consultation for a device.
	 */
	@Resource(name = "chemistConsultationComponent")
	private ChemistConsultationComponent consultationComponent;

	// -------------------------------------------------------------------- //
	//  Chemist account — create / update / activate / deactivate          //
	// -------------------------------------------------------------------- //

	/** Create a new chemist account. */
	@POST
	public Response createChemist(@Valid final ChemistCreateRequest request)
			throws UserInputException, SystemException, ForbiddenAccessException {
		// The validated request goes straight to the component, and whatever details it builds are
		// returned as they are.
		ChemistDetails details = this.chemistComponent.createChemist(request);
		return Response.ok().entity(details).build();
	}


	@GET
	@Path("/{chemistId}")
	public Response getChemist(@PathParam("chemistId") final String chemistId) throws ResourceNotFoundException {
		// The chemist is looked up by id alone. A ResourceNotFoundException raised during the
		// lookup propagates to the caller unchanged.
		return Response.ok().entity(this.chemistComponent.getChemist(chemistId)).build();
	}

	/** Update a chemist's details. */
	@PUT
	@Path("/{chemistId}")
	public Response updateChemist(@PathParam("chemistId") final String chemistId, final ChemistUpdateRequest request)
			throws UserInputException, ForbiddenAccessException {
		return Response.ok().entity(this.chemistComponent.updateChemist(chemistId, request)).build();
	}

	/**
	 * Switch where a chemist receives the consultation OTP for a mode, optionally scoped to
	 * a channel.
	 *
	 * <p>Body: {@code {"mode":"...","channel":"..."}}; either field may be absent.
	 */
	@PUT
	@Path("/{chemistId}/otp-mode")
	public Response updateOtpMode(@PathParam("chemistId") final String chemistId, final Map<String, String> body)
			throws UserInputException, ForbiddenAccessException {
		// A null body and a missing key both give null, so the component receives (id, null, null)
		// when nothing is sent.
		String mode = body == null ? null : body.get("mode");
		String channel = body == null ? null : body.get("channel");
		return Response.ok()
				.entity(this.chemistComponent.updateOtpRecipientMode(chemistId, mode, channel)).build();
	}

	/** State-routing endpoints are meaningful only for fitness-flow chemists — a prescription
	 *  chemist is rejected rather than silently carrying unused config. */
	private void requireFitnessChemist(final String chemistId) throws UserInputException, ResourceNotFoundException {
		com.cyralor.onerx.service.chemist.entity.ChemistEntity chemist = this.chemistComponent.getRequired(chemistId);
		// The constant is compared first, so a chemist with a null flow counts as non-fitness and
		// is rejected rather than causing a NullPointerException.
		if (!"FITNESS".equals(chemist.getConsultationFlow())) {
			throw new UserInputException(
					"This chemist is on the prescription flow — there is no state routing to configure");
		}
	}

	/** The chemist's per-state routing table. */
	@GET
	@Path("/{chemistId}/state-routing")
	public Response listStateRouting(@PathParam("chemistId") final String chemistId) {
		return Response.ok().entity(this.stateRoutingComponent.listForChemist(chemistId)).build();
	}

	/** Save one state → vendor row. Body: state, vendorId, active (true unless a boolean false is sent). */
	@PUT
	@Path("/{chemistId}/state-routing")
	public Response saveStateRouting(@PathParam("chemistId") final String chemistId,
			final Map<String, Object> body) throws UserInputException, ResourceNotFoundException {
		// The check runs before the body is read, so a prescription-flow chemist is refused
		// whatever the body holds.
		requireFitnessChemist(chemistId);
		// Objects.toString with a null default keeps a missing field as null rather than the text
		// "null". A numeric vendorId such as 12 arrives as "12".
		String state = body == null ? null : Objects.toString(body.get("state"), null);
		String vendorId = body == null ? null : Objects.toString(body.get("vendorId"), null);
		Object activeVal = body == null ? null : body.get("active");
		// A missing active field gives true, and so does a JSON string "false", because it is not
		// a Boolean. Only an actual boolean false yields false.
		boolean active = !(activeVal instanceof Boolean) || (Boolean) activeVal;
		return Response.ok()
				.entity(this.stateRoutingComponent.save(chemistId, state, vendorId, active, resolveActor())).build();
	}

	/** Remove one state's routing row. */
	@DELETE
	@Path("/{chemistId}/state-routing/{state}")
	public Response deleteStateRouting(@PathParam("chemistId") final String chemistId, @PathParam("state") final String state) {
		this.stateRoutingComponent.delete(chemistId, state);
		// The response is TRUE whenever delete returns without throwing; nothing here checks
		// whether a row existed.
		return Response.ok().entity(new com.cyralor.onerx.model.BooleanResponse(Boolean.TRUE, null)).build();
	}

	/**
	 * Edit the QR settings of a chemist — the QR refresh interval, the grace window, whether
	 * consultations run on the chemist's device, the no-show timeout, whether the pharmacy may
	 * call and the do-not-call flag. Body fields are all optional; absent or mistyped ones are
	 * passed on as null.
	 */
	@PUT
	@Path("/{chemistId}/qr-settings")
	public Response updateQrSettings(@PathParam("chemistId") final String chemistId,
			final Map<String, Object> body) throws UserInputException, ForbiddenAccessException {
		// Each numeric field goes through toInteger and each flag through an instanceof Boolean
		// test. A string "true" or "30" therefore becomes null instead of being parsed.
		Integer refresh = body == null ? null : toInteger(body.get("qrRefreshSeconds"));
		Integer grace = body == null ? null : toInteger(body.get("qrGraceSeconds"));
		Object onDeviceVal = body == null ? null : body.get("consultationOnChemistDevice");
		Boolean onDevice = onDeviceVal instanceof Boolean ? (Boolean) onDeviceVal : null;
		Integer noShow = body == null ? null : toInteger(body.get("consultNoShowSeconds"));
		Object pharmacyCallVal = body == null ? null : body.get("pharmacyCallEnabled");
		Boolean pharmacyCall = pharmacyCallVal instanceof Boolean ? (Boolean) pharmacyCallVal : null;
		Object doNotCallVal = body == null ? null : body.get("doNotCallPatient");
		Boolean doNotCall = doNotCallVal instanceof Boolean ? (Boolean) doNotCallVal : null;
		return Response.ok()
				.entity(this.chemistComponent.updateQrSettings(chemistId, refresh, grace, onDevice,
						noShow, pharmacyCall, doNotCall))
				.build();
	}

	private static Integer toInteger(final Object v) {
		// Any JSON number is narrowed with intValue, so 2.9 becomes 2. Strings, booleans and null
		// become null.
		return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
	}

	/** Upload the chemist shop logo (multipart/form-data { image }); returns the new logoUrl. */
	@POST
	@Path("/{chemistId}/logo")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadLogo(@PathParam("chemistId") final String chemistId,
			@FormDataParam("image") final InputStream uploadedInputStream,
			@FormDataParam("image") final FormDataContentDisposition fileDetail)
			throws UserInputException, SystemException {
		// The component returns the stored URL, which is wrapped in a one-key map so the JSON
		// reads {"logoUrl": ...}.
		String logoUrl = this.chemistComponent.uploadLogo(chemistId, uploadedInputStream, fileDetail);
		Map<String, String> re = new HashMap<>();
		re.put("logoUrl", logoUrl);
		return Response.ok().entity(re).build();
	}

	// -------------------------------------------------------------------- //
	//  Fitness certificate listing & Excel export                          //
	// -------------------------------------------------------------------- //

	/** Fitness certificates for a date window. */
	@GET
	@Path("/{chemistId}/fitness-certificates")
	public Response fitnessCertificates(@PathParam("chemistId") final String chemistId,
			@QueryParam("from") final String from, @QueryParam("to") final String to)
			throws UserInputException, ResourceNotFoundException {
		// This throws UserInputException for a non-fitness chemist before any certificates are
		// read.
		requireFitness(chemistId);
		// The window is half-open: from the start of `from` to the start of the day after `to`, in
		// IST. With only from = D, it runs from 00:00 on D to 00:00 on D+1, which is 86,400,000
		// ms.
		return Response.ok().entity(this.reportComponent.certificates(chemistId, startOfDay(from), endOfDay(to, from))).build();
	}

	/** Download the certificate listing as an Excel sheet. */
	@GET
	@Path("/{chemistId}/fitness-certificates/export")
	@Produces("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
	public Response exportFitnessCertificates(@PathParam("chemistId") final String chemistId,
			@QueryParam("from") final String from, @QueryParam("to") final String to)
			throws UserInputException, ResourceNotFoundException, SystemException {
		requireFitness(chemistId);
		// Rows are fetched outside the try, so lookup and flow errors propagate as they are. Only
		// an IOException from building the workbook is turned into a SystemException.
		List<FitnessCertificateRow> rows = this.reportComponent.certificates(chemistId, startOfDay(from), endOfDay(to, from));
		try {
			// keep only safe characters so the query value cannot break the header
			String filename = "fitness-certificates-"
					+ StringUtils.defaultIfBlank(from, "all").replaceAll("[^A-Za-z0-9._-]", "") + ".xlsx";
			return Response.ok(FitnessCertificateExcel.build(rows))
					.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + filename + "\"")
					.build();
		} catch (IOException e) {
			// The exception is passed as the last argument so Log4j prints its stack trace after
			// the chemist id.
			log.error("Fitness certificate export failed for chemist {}", chemistId, e);
			throw new SystemException("Could not build the certificate export");
		}
	}

	/** Mark a fitness assessment as FIT for a fitness-flow chemist. */
	@POST
	@Path("/{chemistId}/fitness-certificates/{assessmentId}/mark-fit")
	public Response markFitnessCertificateFit(@PathParam("chemistId") final String chemistId,
			@PathParam("assessmentId") final String assessmentId)
			throws UserInputException, ResourceNotFoundException {
		requireFitness(chemistId);
		// The assessment must belong to the chemist in the path. One owned by another chemist is
		// reported as not found, and markFit runs only when the two ids match.
		if (!chemistId.equals(this.assessmentComponent.getRequired(assessmentId).getChemistId())) {
			throw new ResourceNotFoundException("Fitness assessment not found: " + assessmentId);
		}
		return Response.ok().entity(this.assessmentComponent.markFit(assessmentId, resolveActor())).build();
	}

	/**
	 * Callers use this only for its exception. Like requireFitnessChemist, it rejects both a null
	 * flow and any flow other than "FITNESS".
	 */
	private com.cyralor.onerx.service.chemist.entity.ChemistEntity requireFitness(final String chemistId)
			throws UserInputException, ResourceNotFoundException {
		com.cyralor.onerx.service.chemist.entity.ChemistEntity chemist = this.chemistComponent.getRequired(chemistId);
		if (!"FITNESS".equals(chemist.getConsultationFlow())) {
			throw new UserInputException("This chemist is not on the fitness flow");
		}
		return chemist;
	}

	/** Start-of-day epoch millis (IST) for a yyyy-MM-dd date; blank/unparseable → today. */
	private static long startOfDay(final String date) {
		// Asia/Kolkata has no daylight saving, so consecutive day starts are always exactly 24
		// hours apart.
		return parseDate(date).atStartOfDay(IST).toInstant().toEpochMilli();
	}

	/** Start-of-next-day epoch millis so the window covers the whole `to` date (or `fallback` when blank). */
	private static long endOfDay(final String to, final String fallback) {
		// A blank `to` falls back to `from`. If both are blank, parseDate receives a blank value
		// and the window becomes today.
		String date = StringUtils.isBlank(to) ? fallback : to;
		return parseDate(date).plusDays(1).atStartOfDay(IST).toInstant().toEpochMilli();
	}

	/**
	 * Only ISO yyyy-MM-dd text parses, after trimming. Blank or unparseable input, such as
	 * "yesterday", silently becomes today's IST date instead of an error.
	 */
	private static java.time.LocalDate parseDate(final String date) {
		if (StringUtils.isBlank(date)) {
			return java.time.LocalDate.now(IST);
		}
		try {
			return java.time.LocalDate.parse(date.trim());
		} catch (java.time.format.DateTimeParseException e) {
			return java.time.LocalDate.now(IST);
		}
	}

	/** The calling user's id, or SYSTEM when there is none. */
	private static String resolveActor() {
		// Both an absent user context and a user with a blank id resolve to "SYSTEM", so the
		// components always receive a non-blank actor.
		AuthenticatedUser user = AuthInterceptor.getUserContext();
		return user == null ? "SYSTEM" : StringUtils.defaultIfBlank(user.getUserId(), "SYSTEM");
	}

	// -------------------------------------------------------------------- //
	//  Employee roster — CSV upload per chemist                            //
	// -------------------------------------------------------------------- //

	/**
	 * Upload the employee roster for a fitness-flow chemist (multipart/form-data CSV, field
	 * "file").
	 */
	@POST
	@Path("/{chemistId}/fitness-roster")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadFitnessRoster(@PathParam("chemistId") final String chemistId,
			@FormDataParam("file") final InputStream uploadedInputStream,
			@FormDataParam("file") final FormDataContentDisposition fileDetail)
			throws UserInputException, ResourceNotFoundException {
		// This is the same fitness check as requireFitness, done inline so the error can mention
		// the roster.
		com.cyralor.onerx.service.chemist.entity.ChemistEntity chemist = this.chemistComponent.getRequired(chemistId);
		if (!"FITNESS".equals(chemist.getConsultationFlow())) {
			throw new UserInputException("This chemist is on the prescription flow — there is no employee roster to load");
		}

		// The raw stream goes to the roster component with the resolved actor, and its import
		// result is returned as is.
		return Response.ok().entity(this.rosterComponent.importCsv(chemistId, uploadedInputStream, resolveActor())).build();
	}

	/**
	 * Claims the next pending consultation for this device — or 204 when none is due.
	 */
	@GET
	@Path("/{chemistId}/pending-consultation")
	public Response pendingConsultation(@PathParam("chemistId") final String chemistId,
			@QueryParam("deviceId") final String deviceId) {
		// The device id may be null when the query parameter is absent; the component receives it
		// unchanged.
		ConsultationDetails pending =
				this.consultationComponent.claimPendingConsultationForDevice(chemistId, deviceId);
		// A null result means nothing is due, and the client gets 204 with no body instead of a
		// JSON null.
		if (pending == null) {
			return Response.noContent().build();
		}
		return Response.ok().entity(pending).build();
	}

	// -------------------------------------------------------------------- //
	//  Search / Activate / Deactivate                                       //
	// -------------------------------------------------------------------- //

	@POST
	@Path("/search")
	public Response search(final ChemistSearchRequest request) {
		// The request is passed through as it is, and the list is returned as a JSON array, which
		// may be empty.
		List<ChemistDetails> results = this.chemistComponent.search(request);
		return Response.ok().entity(results).build();
	}

	@POST
	@Path("/{chemistId}/activate")
	public Response activate(@PathParam("chemistId") final String chemistId) throws UserInputException, ForbiddenAccessException {
		// Activation and deactivation differ only in the status string. Both return TRUE once
		// setStatus completes without throwing.
		this.chemistComponent.setStatus(chemistId, "ACTIVE");
		return Response.ok().entity(new BooleanResponse(Boolean.TRUE, null)).build();
	}

	@POST
	@Path("/{chemistId}/deactivate")
	public Response deactivate(@PathParam("chemistId") final String chemistId) throws UserInputException, ForbiddenAccessException {
		this.chemistComponent.setStatus(chemistId, "INACTIVE");
		return Response.ok().entity(new BooleanResponse(Boolean.TRUE, null)).build();
	}
}
