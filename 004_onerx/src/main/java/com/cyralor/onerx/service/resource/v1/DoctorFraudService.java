/*
 * Serves doctor identity-snapshot endpoints under /v1/doctor-fraud: consent status, consent
 * recording, per-prescription capture upload, login-time snapshot verification and capture
 * listing. Doctor and vendor ids come from the inherited UserContext. The three write and verify
 * endpoints first ask DoctorFraudComponent whether audit is enabled for the vendor, and if it is
 * not they report success without storing anything. The two image endpoints read the whole
 * multipart image into memory and reject it if it is empty or larger than 5 MB. Uploads then
 * record a capture to get its id and start an asynchronous upload, while login verification
 * returns the component's result directly.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.fraud.FraudCaptureItem;
import com.cyralor.onerx.model.fraud.FraudCaptureListResponse;
import com.cyralor.onerx.model.fraud.FraudConsentRequest;
import com.cyralor.onerx.model.fraud.FraudConsentStatus;
import com.cyralor.onerx.model.fraud.FraudConsentStatusResponse;
import com.cyralor.onerx.model.fraud.FraudLoginVerifyResponse;
import com.cyralor.onerx.model.fraud.FraudLoginVerifyResult;
import com.cyralor.onerx.service.component.DoctorFraudComponent;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.springframework.stereotype.Service;

@Path("/v1/doctor-fraud")
@Service
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@Api(value = "Doctor Fraud Service", produces = MediaType.APPLICATION_JSON)
public class DoctorFraudService extends UserContext {

    private static final Logger log = LogManager.getLogger(DoctorFraudService.class);

    // The limit is 5 × 1024 × 1024 = 5,242,880 bytes, computed as a long. The checks use a strict
    // greater-than, so a payload of exactly 5,242,880 bytes is accepted and 5,242,881 is rejected.
    private static final long MAX_IMAGE_BYTES = 5L * 1024 * 1024;

    // All consent, capture, verification and lookup logic is delegated to this bean, which is
    // injected by name.
    @Resource(name = "doctorFraudComponent")
    private DoctorFraudComponent doctorFraudComponent;

    // JAX-RS injects the current request here. Only getClientIp reads it, and that method returns
    // null instead of failing when the request is absent.
    @Context
    private HttpServletRequest httpRequest;

    @GET
    @Path("/consent/status")
    @ApiOperation(value = "Get doctor consent status for fraud-prevention identity snapshots", response = FraudConsentStatusResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Consent status fetched successfully.", response = FraudConsentStatusResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class) })
    public Response getConsentStatus() throws ForbiddenAccessException {
        // There is no audit-enabled check here, so a status is fetched and returned even for
        // vendors whose audit is switched off.
        FraudConsentStatus status = doctorFraudComponent.getConsentStatus(getDoctorId(), getVendorId());
        return Response.ok(new FraudConsentStatusResponse(status, null)).build();
    }

    @POST
    @Path("/consent")
    @ApiOperation(value = "Record doctor consent for fraud-prevention identity snapshots", response = BooleanResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Consent recorded successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class) })
    public Response recordConsent(final FraudConsentRequest request, @Context final HttpHeaders headers) throws UserInputException, ForbiddenAccessException {
        // With audit disabled the caller still gets true, so the response alone does not tell
        // whether consent was actually stored.
        if (!doctorFraudComponent.isAuditEnabled(getVendorId())) {
            return Response.ok(new BooleanResponse(true, null)).build();
        }
        // If headers were not injected, the user agent is passed on as null rather than failing.
        final String userAgent = headers != null ? headers.getHeaderString(HttpHeaders.USER_AGENT) : null;
        // The request body is not checked in this method; it goes to saveConsent together with the
        // caller's IP and user agent.
        doctorFraudComponent.saveConsent(getDoctorId(), request, getClientIp(), userAgent);
        return Response.ok(new BooleanResponse(true, null)).build();
    }

    @POST
    @Path("/captures/{prescriptionId}")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Upload an identity snapshot for a prescription", response = BooleanResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Capture queued successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class) })
    public Response uploadCapture(@PathParam("prescriptionId") final String prescriptionId,
            @QueryParam("stage") final String stage,
            @FormDataParam("image") final InputStream imageStream,
            @Context final HttpHeaders headers) throws UserInputException, ForbiddenAccessException, SystemException {
        // The audit check runs before any validation, so for a vendor with audit off even a blank
        // prescription id or a missing image gets success.
        if (!doctorFraudComponent.isAuditEnabled(getVendorId())) {
            return Response.ok(new BooleanResponse(true, null)).build();
        }
        if (StringUtils.isBlank(prescriptionId)) {
            throw new UserInputException("Prescription id is required");
        }
        // Stages that are not persisted are acknowledged without storing anything.
        if (!doctorFraudComponent.isPersistableStage(stage)) {
            return Response.ok(new BooleanResponse(true, null)).build();
        }
        if (imageStream == null) {
            throw new UserInputException("Image payload is required");
        }

        final byte[] bytes;
        try {
            // The stream is fully buffered before its size is known, so the 5 MB limit is enforced
            // only after reading. A 20 MB upload is read completely and then rejected.
            bytes = IOUtils.toByteArray(imageStream);
        } catch (final IOException e) {
            throw new SystemException("Error reading capture payload", e);
        }
        if (bytes.length == 0) {
            throw new UserInputException("Image payload is empty");
        }
        if (bytes.length > MAX_IMAGE_BYTES) {
            throw new UserInputException("Image payload exceeds 5MB");
        }

        final String userAgent = headers != null ? headers.getHeaderString(HttpHeaders.USER_AGENT) : null;
        // recordCapture runs first because its returned id is what uploadCaptureAsync is given.
        // Swapping the two calls would leave the upload without a capture id.
        final Long captureId = doctorFraudComponent.recordCapture(getDoctorId(), prescriptionId, stage, getClientIp(), userAgent);
        doctorFraudComponent.uploadCaptureAsync(captureId, bytes);
        // The response does not wait for the asynchronous upload, so true means the capture was
        // recorded and queued, not that the image was stored.
        return Response.ok(new BooleanResponse(true, null)).build();
    }

    @POST
    @Path("/login-verify")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @ApiOperation(value = "Verify a login-time identity snapshot against the fraud service quality gate. The image is not persisted.", response = FraudLoginVerifyResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Snapshot verified.", response = FraudLoginVerifyResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class) })
    public Response verifyLoginSnapshot(@FormDataParam("image") final InputStream imageStream)
            throws UserInputException, ForbiddenAccessException, SystemException {
        // Audit off: report as passed, with the service marked unavailable.
        if (!doctorFraudComponent.isAuditEnabled(getVendorId())) {
            return Response.ok(new FraudLoginVerifyResponse(FraudLoginVerifyResult.builder()
                    .passed(true).serviceAvailable(false).build(), null)).build();
        }
        // Unlike uploadCapture, this endpoint has no stage or prescription gate; once audit is on,
        // a missing image is always an input error.
        if (imageStream == null) {
            throw new UserInputException("Image payload is required");
        }

        final byte[] bytes;
        try {
            bytes = IOUtils.toByteArray(imageStream);
        } catch (final IOException e) {
            throw new SystemException("Error reading snapshot payload", e);
        }
        if (bytes.length == 0) {
            throw new UserInputException("Image payload is empty");
        }
        if (bytes.length > MAX_IMAGE_BYTES) {
            throw new UserInputException("Image payload exceeds 5MB");
        }

        // The component's result is returned unchanged, including whether it passed and whether
        // the service was reachable.
        final FraudLoginVerifyResult result = doctorFraudComponent.verifyLoginSnapshot(getDoctorId(), bytes);
        return Response.ok(new FraudLoginVerifyResponse(result, null)).build();
    }

    @GET
    @Path("/captures")
    @ApiOperation(value = "Fetch identity-snapshot captures for a prescription", response = FraudCaptureListResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Captures fetched successfully.", response = FraudCaptureListResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class) })
    public Response getCapturesForPrescription(@QueryParam("prescriptionId") final String prescriptionId)
            throws UserInputException, ForbiddenAccessException {
        // There is no audit check and no blank check here, so a missing query parameter reaches
        // the component as null.
        final List<FraudCaptureItem> items = doctorFraudComponent.getCapturesByPrescriptionId(prescriptionId);
        final FraudCaptureListResponse response = new FraudCaptureListResponse(items, null);
        // The KYC photo URL is looked up separately and attached to the response after
        // construction, next to the capture list.
        response.setKycPhotoUrl(doctorFraudComponent.getKycPhotoUrlForPrescription(prescriptionId));
        return Response.ok(response).build();
    }

    // Sources are tried in order: X-Forwarded-For, Proxy-Client-IP, WL-Proxy-Client-IP, then the
    // socket's remote address. A blank value or the literal "unknown" (any case) counts as absent
    // and moves on to the next source.
    private String getClientIp() {
        if (httpRequest == null) {
            return null;
        }
        String ip = httpRequest.getHeader("X-Forwarded-For");
        if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getHeader("Proxy-Client-IP");
        }
        if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getHeader("WL-Proxy-Client-IP");
        }
        if (StringUtils.isBlank(ip) || "unknown".equalsIgnoreCase(ip)) {
            ip = httpRequest.getRemoteAddr();
        }
        // Forwarded headers can list several hops, and only the first entry is kept. For example,
        // "client, proxy1, proxy2" yields "client". The split applies to whichever source supplied
        // the value.
        if (StringUtils.isNotBlank(ip) && ip.contains(",")) {
            ip = ip.split(",")[0].trim();
        }
        return ip;
    }

}
