/*
 * Receives inbound webhooks under /v1/webhooks and serves one prescription PDF download over GET.
 * Each POST handler first compares a header secret, or a query-string signature, against
 * configured values and refuses the request on a mismatch. Only then does it validate the body and
 * hand it to a component. Call-status payloads are normalised into a CallAudit before they reach
 * prescriptionComponent: the calling partner is tagged, "NONE" sentinels become null, and times,
 * status, disconnect side and duration are rewritten. Two endpoints share processCallAuditWebhook
 * and the same configured API key.
 */
package com.cyralor.onerx.service.resource.v1;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.call.CallAudit;
import com.cyralor.onerx.model.call.KnowlarityCallAudit;
import com.cyralor.onerx.model.call.RecordingAvailableRequest;
import com.cyralor.onerx.model.fraud.DoctorFaceMatchWebhookRequest;
import com.cyralor.onerx.model.order.OrderStatusResponseEntity;
import com.cyralor.onerx.model.transcription.SaveTranscriptionRequest;
import com.cyralor.onerx.service.component.DoctorFraudComponent;
import com.cyralor.onerx.service.component.MedicineComponent;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.component.PrescriptionTranscriptionComponent;
import com.cyralor.onerx.service.component.RecordingWebhookComponent;
import com.cyralor.onerx.service.util.AesUtil;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import springfox.documentation.annotations.ApiIgnore;

@Path("/v1/webhooks")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@ApiIgnore
@Api(value = "Webhook Services", hidden = true, produces = MediaType.APPLICATION_JSON)
public class WebhookService {

	private static final Logger log = LogManager.getLogger(WebhookService.class);
	/**
	 * Sentinel that call providers send in place of an absent value. It is compared ignoring case,
	 * so "none" and "None" also match.
	 */
	private static final String NONE = "NONE";
	/**
	 * Header read by every secret-checked POST endpoint except /recording, which uses
	 * RECORDING_WEBHOOK_SECRET_HEADER.
	 */
	static final String AUTH_HEADER_NAME = "x-1rx-api-key";
	static final String RECORDING_WEBHOOK_SECRET_HEADER = "x-1rx-recording-secret";

	/**
	 * No default is given, so startup needs this property. It is the expected header value for two
	 * of the call endpoints and also the key for verifying the signature on the per-prescription
	 * call endpoint.
	 */
	@Value("${onerx.webhook.knowlarity.api.key}")
	private String onerxApiKey;

	/**
	 * Shared by /save-transcription and /recording; both refuse every request while it is blank,
	 * so the empty default keeps them closed.
	 */
	@Value("${onerx.webhook.lamda.secret:}")
	private String lambdaWebhookSecret;

	/** Empty default rejects face-match webhooks until provisioned. */
	@Value("${onerx.webhook.facematch.secret:}")
	private String faceMatchWebhookSecret;

	/** Empty default rejects video consultation webhooks until provisioned. */
	@Value("${onerx.webhook.vc.secret:}")
	private String videoConsultationWebhookSecret;

	@Resource(name = "prescriptionComponent")
	private PrescriptionComponent prescriptionComponent;

	/**
	 * Used only to serialise the incoming provider payload into CallAudit.webhookPayload.
	 */
	@Autowired
	public ObjectMapper objectMapper;

	@Resource(name = "1rxCacheManager")
	private OnerxCacheManager onerxCacheManager;

	@Resource(name = "medicineComponent")
	MedicineComponent medicineComponent;

	@Resource(name = "recordingWebhookComponent")
	private RecordingWebhookComponent recordingWebhookComponent;

	@Resource(name = "prescriptionTranscriptionComponent")
	private PrescriptionTranscriptionComponent prescriptionTranscriptionComponent;

	@Resource(name = "doctorFraudComponent")
	private DoctorFraudComponent doctorFraudComponent;

	@POST
	@Path("/save-transcription")
	public Response saveTranscription(@HeaderParam(value = AUTH_HEADER_NAME) final String apiKey,
			final SaveTranscriptionRequest request) throws UserInputException {
		// The blank check comes first so an unset secret cannot be matched by a missing or empty
		// header; StringUtils.equals treats two nulls as equal.
		if (StringUtils.isBlank(lambdaWebhookSecret) || !StringUtils.equals(apiKey, lambdaWebhookSecret)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		}
		// Authentication runs before this check, so an unauthenticated caller gets 403 rather than
		// a validation error.
		if (request == null || StringUtils.isBlank(request.getPrescriptionId())) {
			throw new UserInputException("Empty transcription payload or missing prescriptionId");
		}
		log.info("Received transcription for prescriptionId {}", request.getPrescriptionId());
		prescriptionTranscriptionComponent.saveTranscription(request);
		return Response.ok().build();
	}

	/**
	 * Doctor face-match result. Authenticated by the shared secret; requests
	 * are rejected until {@code onerx.webhook.facematch.secret}
	 * is provisioned.
	 */
	@POST
	@Path("/doctor-face-match")
	public Response processDoctorFaceMatch(@HeaderParam(value = AUTH_HEADER_NAME) final String apiKey,
			final DoctorFaceMatchWebhookRequest request) throws UserInputException {
		if (StringUtils.isBlank(faceMatchWebhookSecret)
				|| !StringUtils.equals(apiKey, faceMatchWebhookSecret)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		}
		if (request == null || StringUtils.isBlank(request.getPrescriptionId())) {
			throw new UserInputException("Empty face-match payload or missing prescriptionId");
		}
		log.info("Received doctor face-match for prescriptionId {} status {}",
				request.getPrescriptionId(), request.getStatus());
		doctorFraudComponent.processDoctorFaceMatchResult(request);
		return Response.ok().build();
	}

	/**
	 * The signature is checked against the prescription id from the path, so a signature for one
	 * id is refused when sent with another id.
	 */
	@POST
	@Path("/msg91/{prescriptionId}")
	public Response processMsg91Webhook(@PathParam("prescriptionId") final String prescriptionId,
			@QueryParam("signature") final String signature, final CallAudit callAudit)
			throws UserInputException, ForbiddenAccessException {
		// The call was placed with this signature of the prescription id in its webhook URL.
		if (!AesUtil.hashIsValid(onerxApiKey, prescriptionId, signature)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		}
		// A null body is logged and still answered with 200 OK, and nothing is passed downstream.
		if (callAudit == null) {
			log.error("Empty msg91 payload for prescriptionId {}", prescriptionId);
			return Response.ok().build();
		} else {
			// The path id overwrites any prescriptionId in the body, so only the signed id is
			// stored.
			callAudit.setPrescriptionId(prescriptionId);
			// Sentinels must be cleared before the conversion below; otherwise "NONE" would be
			// passed to convertGmtTimeToIst.
			if (NONE.equalsIgnoreCase(callAudit.getCallStartTime())) {
				callAudit.setCallStartTime(null);
			}
			if (NONE.equalsIgnoreCase(callAudit.getCallEndTime())) {
				callAudit.setCallEndTime(null);
			}
			if (StringUtils.isNotBlank(callAudit.getCallStartTime())) {
				callAudit.setCallStartTime(DateTimeUtility.convertGmtTimeToIst(callAudit.getCallStartTime()));
			}
			if (StringUtils.isNotBlank(callAudit.getCallEndTime())) {
				callAudit.setCallEndTime(DateTimeUtility.convertGmtTimeToIst(callAudit.getCallEndTime()));
			}
			// The recording URL is built from the communication id only when one is present;
			// otherwise any audio URL in the body is left as it is.
			if (StringUtils.isNotBlank(callAudit.getCommunicationId())) {
				callAudit.setAudioFileUrl("https://control.msg91.com/api/v5/voice/call-logs/recording/"
						+ callAudit.getCommunicationId());
			}
			callAudit.setCallingPartner("MSG91");
			prescriptionComponent.processCallWebhookMessage(callAudit);
			return Response.ok().build();
		}
	}

	@POST
	@Path("/platinumrx")
	public Response processPlatinumRxCallWebhook(final CallAudit callAudit,
			@HeaderParam(value = AUTH_HEADER_NAME) final String apiKeyHeader)
			throws UserInputException, ForbiddenAccessException {

		// The expected key is read from the vendor record in onerxCacheManager on each request
		// rather than from configuration, so it follows whatever that cache holds.
		final String apiKey = onerxCacheManager.getVendor("platinumrx").getOnerxApiKey();

		if (!StringUtils.equals(apiKeyHeader, apiKey)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		} else {
			log.info("Webhook received from platinumrx. uuid: {}", callAudit.getCallUuid());
			// Any audio URL sent by this provider is dropped before processing.
			callAudit.setAudioFileUrl(null);
			callAudit.setCallingPartner("PLATINUMRX");
			callAudit.setSource("API");
			// The provider's "CONNECTED" is mapped to the "Completed" status that the other call
			// paths set; any other status passes through unchanged.
			if ("CONNECTED".equalsIgnoreCase(callAudit.getStatus())) {
				callAudit.setStatus("Completed");
			}
			// Unlike the other call endpoints, this goes through the component method that does
			// not send the status webhook.
			prescriptionComponent.processCallWebhookMessageWithoutSendingStatusWebhook(callAudit);
			return Response.ok().build();
		}
	}

	@POST
	@Path("/voitekk")
	public Response processVoitekkWebhook(@HeaderParam(value = AUTH_HEADER_NAME) final String apiKey,
			final KnowlarityCallAudit knowlarityCallAudit) throws UserInputException, ForbiddenAccessException {

		// Same key and same shared processing as /process-knowlarity-webhook; the two differ only
		// in the partner tag and in the order of the null and key checks.
		if (!StringUtils.equals(apiKey, onerxApiKey)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		}
		log.info("Received voitekk webhook response {}", knowlarityCallAudit.toString());
		processCallAuditWebhook(knowlarityCallAudit, "VOITEKK");
		return Response.ok().build();
	}

	@POST
	@Path("/process-knowlarity-webhook")
	public Response processKnowlarityWebhook(@HeaderParam(value = AUTH_HEADER_NAME) final String apiKey,
			final KnowlarityCallAudit knowlarityCallAudit) throws UserInputException, ForbiddenAccessException {

		// The null check runs before authentication, so an empty body gets a UserInputException
		// even without a valid key.
		if (knowlarityCallAudit == null) {
			// An empty body arrives as null; report it to the sender.
			throw new UserInputException("Empty knowlarity webhook response");
		}

		log.debug("Received knowlarity webhook response {}", knowlarityCallAudit.getId());
		if (!StringUtils.equals(apiKey, onerxApiKey)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		}
		processCallAuditWebhook(knowlarityCallAudit, "KNOWLARITY");
		return Response.ok().build();
	}

	/**
	 * Converts a provider call report into a CallAudit and passes it to
	 * prescriptionComponent.processCallWebhookMessage. BeanUtils copies the properties whose names
	 * match first, and the steps below then overwrite id, audio URL, times, status, failure
	 * reason, disconnect side, duration and payload.
	 */
	private void processCallAuditWebhook(final KnowlarityCallAudit knowlarityCallAudit, final String callingPartner)
			throws ResourceNotFoundException, ForbiddenAccessException {
		CallAudit callAudit = new CallAudit();
		BeanUtils.copyProperties(knowlarityCallAudit, callAudit);
		callAudit.setCallingPartner(callingPartner);

		// Only the part before the first underscore is kept as the id; for example "abc123_2"
		// becomes "abc123", and an id with no underscore is kept whole.
		String[] arr = knowlarityCallAudit.getId().split("_");
		callAudit.setId(arr[0]);
		// Only real URLs are percent-decoded; blank values and the "NONE" sentinel are left as
		// they are. If decoding fails, a warning is logged and the encoded URL stays.
		if (StringUtils.isNotBlank(callAudit.getAudioFileUrl()) && !NONE.equalsIgnoreCase(callAudit.getAudioFileUrl())) {
			try {
				callAudit.setAudioFileUrl(
						URLDecoder.decode(callAudit.getAudioFileUrl(), StandardCharsets.UTF_8.name()));
			} catch (UnsupportedEncodingException e) {
				log.warn("Error while decoding audio file URL");
			}
		}
		if (NONE.equalsIgnoreCase(callAudit.getCallStartTime())) {
			callAudit.setCallStartTime(null);
		}
		if (NONE.equalsIgnoreCase(callAudit.getCallEndTime())) {
			callAudit.setCallEndTime(null);
		}
		// Completed needs the customer leg "Connected" and either the doctor leg "Connected" or
		// the doctor leg "None" with a customer duration present. For example, customer Connected,
		// doctor None and duration "30" gives Completed; the same with a blank duration falls to
		// the doctor-failed branch below.
		if (StringUtils.equalsIgnoreCase(knowlarityCallAudit.getCustomerCallStatus(), "Connected")
				&& (StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDoctorCallStatus(), "Connected") || (
						StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDoctorCallStatus(), "None") && StringUtils
								.isNotBlank(knowlarityCallAudit.getCustomerCallDuration())))) {
			callAudit.setStatus("Completed");
		} else if (!StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDoctorCallStatus(), "Connected")) {
			callAudit.setStatus("Failed");
			callAudit.setFailureReason("Doctor call failed");
			if (StringUtils.isNotEmpty(knowlarityCallAudit.getAgentHangupCause())) {
				callAudit.setFailureReason(
						callAudit.getFailureReason() + " or hangup. Hangup cause: " + knowlarityCallAudit.getAgentHangupCause());
			}
		} else if (!StringUtils.equalsIgnoreCase(knowlarityCallAudit.getCustomerCallStatus(), "Connected")) {
			callAudit.setStatus("Failed");
			callAudit.setFailureReason("Customer did't join");
			if (StringUtils.isNotEmpty(knowlarityCallAudit.getCustomerHangupCause())) {
				callAudit.setFailureReason(
						callAudit.getFailureReason() + " or hangup. Hangup cause: " + knowlarityCallAudit.getCustomerHangupCause());
			}
		} else {
			callAudit.setStatus("Failed");
			callAudit.setFailureReason("Network failure.");
			if (StringUtils.isNotEmpty(knowlarityCallAudit.getAgentHangupCause())) {
				callAudit.setFailureReason(callAudit.getFailureReason() + " Doctor Hangup cause: "
						+ knowlarityCallAudit.getAgentHangupCause());
			}
			if (StringUtils.isNotEmpty(knowlarityCallAudit.getCustomerHangupCause())) {
				callAudit.setFailureReason(callAudit.getFailureReason() + " Customer Hangup cause: "
						+ knowlarityCallAudit.getCustomerHangupCause());
			}
		}
		// "LegB" or "customer" (ignoring case) maps to "destination". Every other value, including
		// "LegA", null and unknown strings, maps to "source".
		if (!StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDisconnectedBy(), "LegA")
				&& (StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDisconnectedBy(), "LegB")
						|| StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDisconnectedBy(), "customer"))) {
			if (StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDisconnectedBy(), "LegB")
					|| StringUtils.equalsIgnoreCase(knowlarityCallAudit.getDisconnectedBy(), "customer")) {
				callAudit.setDisconnectedBy("destination");
			}
		} else {
			callAudit.setDisconnectedBy("source");
		}
		// A plain number is taken as seconds, for example "45" gives 45. A value with colons is
		// read as H:M:S, for example "01:02:03" gives 3600 + 120 + 3 = 3723.
		if (StringUtils.isNotBlank(knowlarityCallAudit.getCustomerCallDuration())) {
			if (knowlarityCallAudit.getCustomerCallDuration().indexOf(":") == -1) {
				int seconds = Integer.parseInt(knowlarityCallAudit.getCustomerCallDuration());
				callAudit.setDuration(seconds);
			} else {
				String[] timeParts = knowlarityCallAudit.getCustomerCallDuration().split(":");
				int hours = Integer.parseInt(timeParts[0]);
				int minutes = Integer.parseInt(timeParts[1]);
				int seconds = Integer.parseInt(timeParts[2]);
				callAudit.setDuration(hours*3600+minutes*60+seconds);
			}
		} else if (StringUtils.isNotBlank(knowlarityCallAudit.getCustomerJoinTime()) && StringUtils.isNotBlank(knowlarityCallAudit.getCallEndTime())) {
			callAudit.setDuration(DateTimeUtility.getTimeDifferenceInSeconds(knowlarityCallAudit.getCustomerJoinTime(), knowlarityCallAudit.getCallEndTime(), "yyyy-MM-dd HH:mm:ss"));
		}
		try {
			// The payload as received, not the rewritten CallAudit, is stored; a serialisation
			// failure is only logged and leaves the payload unset.
			String webhookPayload = objectMapper.writeValueAsString(knowlarityCallAudit);
			callAudit.setWebhookPayload(webhookPayload);
		} catch (JsonProcessingException e) {
			log.error("Error while parsing json payload");
		}

		prescriptionComponent.processCallWebhookMessage(callAudit);
	}

	@POST
	@Path("/1rx-vc-webhook")
	public Response processVideoConsultationWebhook(@HeaderParam(value = AUTH_HEADER_NAME) final String apiKey,
			final OrderStatusResponseEntity orderStatusResponseEntity) throws UserInputException, ForbiddenAccessException {
		// Like the other secret checks, a blank configured secret refuses every request; the body
		// is forwarded to the component without further validation.
		if (StringUtils.isBlank(videoConsultationWebhookSecret)
				|| !StringUtils.equals(apiKey, videoConsultationWebhookSecret)) {
			return Response.status(HttpStatus.FORBIDDEN.value())
					.entity(HttpStatus.FORBIDDEN.getReasonPhrase())
					.build();
		}
		prescriptionComponent.sendVideoConsultationStatusAsWebhook(orderStatusResponseEntity);
		return Response.ok().build();
	}

	@POST
	@Path("/recording")
	public Response processRecordingAvailable(@HeaderParam(value = RECORDING_WEBHOOK_SECRET_HEADER) final String secret,
			final RecordingAvailableRequest request) throws UserInputException, ForbiddenAccessException {
		log.info("Recording available webhook received. request {}", request);
		// Reject any provided secret that does not match the configured webhook secret.
		if (StringUtils.isBlank(lambdaWebhookSecret) || !StringUtils.equals(lambdaWebhookSecret, secret)) {
			log.error("Rejected recording webhook with an invalid secret. path {}", request.getPath());
			throw new ForbiddenAccessException("Invalid recording webhook secret");
		}
		recordingWebhookComponent.processRecordingAvailable(request);
		return Response.ok().build();
	}

	@GET
	@Path("/rx/{rxId}/download")
	public Response getShortPrescriptionPdf(@PathParam("rxId") final String prescriptionId)
			throws UserInputException, SystemException, ForbiddenAccessException, IOException {
		// A null result from the component becomes 404; any other object is streamed as the
		// response body.
		Object fileStream = prescriptionComponent.getPrescriptionInByte(prescriptionId, "prescription/prescription-short");
		if (fileStream == null) {
			return Response.status(HttpStatus.NOT_FOUND.value()).build();
		}
		// The file name is built from the path id, for example "Prescription_42.pdf" for rxId 42,
		// and is sent as an attachment disposition.
		String fileName = "Prescription_" + prescriptionId + ".pdf";
		return Response.ok(fileStream).type("application/pdf")
				.header("content-disposition", "attachment; filename = " + fileName).build();
	}
}
