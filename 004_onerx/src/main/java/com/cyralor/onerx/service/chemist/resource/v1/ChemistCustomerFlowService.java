/*
 * Customer-facing endpoints under /v1/chemist-customer for someone who has scanned a chemist QR
 * code. The intended sequence is: validate the QR token, send an OTP to a mobile number, then
 * verify that OTP to obtain an OTP token. After that the client creates either a consultation or a
 * fitness certificate request, and may upload attachments and poll status. The QR token and mobile
 * number travel in each request body, and the two create calls also read the rx_chemist_scan
 * cookie. Each method only unpacks the request and delegates, so validation and ordering rules
 * live in the components.
 */
package com.cyralor.onerx.service.chemist.resource.v1;

import com.cyralor.onerx.common.exception.model.FileUploadException;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.service.chemist.component.ChemistAttachmentComponent;
import com.cyralor.onerx.service.chemist.component.ChemistConsultationComponent;
import com.cyralor.onerx.service.chemist.component.ChemistOtpComponent;
import com.cyralor.onerx.service.chemist.model.AttachmentUploadResponse;
import com.cyralor.onerx.service.chemist.model.ConsultationCreateRequest;
import com.cyralor.onerx.service.chemist.model.ConsultationDetails;
import com.cyralor.onerx.service.chemist.model.CustomerQrValidateResponse;
import com.cyralor.onerx.service.chemist.model.OtpSendRequest;
import com.cyralor.onerx.service.chemist.model.OtpVerifyRequest;
import com.cyralor.onerx.service.chemist.model.OtpVerifyResponse;
import com.cyralor.onerx.service.fitness.component.FitnessRequestComponent;
import com.cyralor.onerx.service.fitness.model.FitnessRequestCreate;
import com.cyralor.onerx.service.fitness.model.FitnessRequestCreated;

import java.io.InputStream;

import javax.annotation.Resource;
import javax.validation.Valid;
import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.stereotype.Service;

/**
 * Customer-facing REST surface for the QR + OTP consultation flow.
 */
@Path("/v1/chemist-customer")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class ChemistCustomerFlowService {

	/**
	 * Declared for this class's logging; no method here writes to it.
	 */
	private static final Logger log = LogManager.getLogger(ChemistCustomerFlowService.class);

	/**
	 * Handles QR validation, fitness prefill, consultation creation and status lookups.
	 */
	@Resource(name = "chemistConsultationComponent")
	private ChemistConsultationComponent consultationComponent;

	/**
	 * Sends and verifies OTPs, and supplies the TTL used for the reported token expiry.
	 */
	@Resource(name = "chemistOtpComponent")
	private ChemistOtpComponent otpComponent;

	/**
	 * Stores attachment uploads.
	 */
	@Resource(name = "chemistAttachmentComponent")
	private ChemistAttachmentComponent attachmentComponent;

	/**
	 * Creates fitness certificate requests from the scanned QR.
	 */
	@Resource(name = "fitnessRequestComponent")
	private FitnessRequestComponent fitnessRequestComponent;

	/**
	 * Validates the scanned QR token.
	 */
	@GET
	@Path("/validate/{token}")
	public Response validateQr(@PathParam("token") final String token) {
		// The component's response object is returned unchanged; the QR token is taken from the
		// path, not a body.
		CustomerQrValidateResponse resp = this.consultationComponent.validateQr(token);
		return Response.ok().entity(resp).build();
	}

	/** Step 1 of the OTP flow. Sends an OTP to the given mobile. */
	@POST
	@Path("/otp/send")
	public Response sendOtp(@Valid final OtpSendRequest req) throws UserInputException {
		// The OTP is requested for a QR token and mobile pair, and verifyOtp later receives the
		// same pair. A client must therefore repeat the values it used here.
		this.otpComponent.sendOtp(req.getQrToken(), req.getMobile());
		return Response.ok().entity(new BooleanResponse(Boolean.TRUE, null)).build();
	}

	/** Step 2 of the OTP flow. Verifies the OTP and returns an OTP token with its expiry and fitness prefill. */
	@POST
	@Path("/otp/verify")
	public Response verifyOtp(@Valid final OtpVerifyRequest req) throws UserInputException {
		// The issued token comes back as a plain string, and its expiry is not read from it.
		String token = this.otpComponent.verifyOtp(req.getQrToken(), req.getMobile(), req.getOtp());
		// The expiry is computed here as the current time plus the component's TTL, so it is
		// measured after verification returns. For example, a 600,000 ms TTL yields a time ten
		// minutes after this point.
		return Response.ok().entity(
				OtpVerifyResponse.builder()
						.otpToken(token)
						.expiresAtMillis(System.currentTimeMillis() + this.otpComponent.getOtpTokenTtlMillis())
						.fitnessPrefill(this.consultationComponent.fitnessPrefillFor(req.getQrToken(), req.getMobile()))
						.build()).build();
	}

	/** Step 3 of the OTP flow — create the consultation. */
	@POST
	@Path("/consultation")
	public Response createConsultation(@Valid final ConsultationCreateRequest req,
			@CookieParam("rx_chemist_scan") final String scanToken) throws UserInputException, SystemException, ForbiddenAccessException {
		// The scan cookie is optional. When it is missing, JAX-RS supplies null and the component
		// receives null.
		ConsultationDetails d = this.consultationComponent.createConsultation(req, scanToken);
		return Response.ok().entity(d).build();
	}

	/**
	 * Capture a Fitness Certificate request off the chemist QR.
	 */
	@POST
	@Path("/fitness/request")
	public Response createFitnessRequest(@Valid final FitnessRequestCreate req,
			@CookieParam("rx_chemist_scan") final String scanToken)
			throws UserInputException, SystemException, ForbiddenAccessException {
		// This takes the same scan cookie as the consultation call, so both create paths receive
		// the same scan context.
		FitnessRequestCreated created = this.fitnessRequestComponent.createRequest(req, scanToken);
		return Response.ok().entity(created).build();
	}

	/** Status poll for one consultation. */
	@GET
	@Path("/consultation/{consultationId}/status")
	public Response getStatus(@PathParam("consultationId") final String consultationId) throws UserInputException {
		// The snapshot is looked up by consultation id alone; no QR or OTP token is required here.
		return Response.ok().entity(this.consultationComponent.getStatus(consultationId)).build();
	}

	/**
	 * Optional attachment upload (multipart field "file"), passed on with the QR token,
	 * OTP token, upload session id and mobile.
	 */
	@POST
	@Path("/attachments")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	public Response uploadAttachment(
			@FormDataParam("qrToken") final String qrToken,
			@FormDataParam("otpToken") final String otpToken,
			@FormDataParam("uploadSessionId") final String uploadSessionId,
			@FormDataParam("mobile") final String mobile,
			@FormDataParam("file") final InputStream uploadedInputStream,
			@FormDataParam("file") final FormDataContentDisposition fileDetail)
			throws UserInputException, FileUploadException {
		// All six form parts are forwarded unchanged. A part that was not sent arrives as null,
		// and the component decides whether that is an error.
		AttachmentUploadResponse resp = this.attachmentComponent.upload(
				qrToken, otpToken, uploadSessionId, mobile, uploadedInputStream, fileDetail);
		return Response.ok().entity(resp).build();
	}
}
