/*
 * Handles a doctor's actions on a prescription as JSON REST endpoints. Each one forwards the path
 * id, plus any body or query value, to the prescription component or the call audit component and
 * wraps the result in a 200 response. The vendor and doctor ids that several handlers use come
 * from the inherited UserContext getters, not from the request. Reading details and downloading
 * first load the prescription to get its vendor id and pass that id, with the prescription id, to
 * the inherited checkAuthorizationContext before anything is returned. The handlers that answer a
 * BooleanResponse (status, validation and call-later) answer true once the component call returns.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.StringResponse;
import com.cyralor.onerx.model.call.CallAuditListResponse;
import com.cyralor.onerx.model.prescription.InitiateCallResponse;
import com.cyralor.onerx.model.prescription.PrescriptionDetails;
import com.cyralor.onerx.model.prescription.UpdatePrescriptionStatusRequest;
import com.cyralor.onerx.service.component.CallAuditComponent;
import com.cyralor.onerx.service.component.PrescriptionComponent;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

/**
 * A doctor's work on a prescription: read it, call the patient (or call again later), decide it
 * (approve, reject, hold), validate the customer's own prescription, find the next open one, read
 * its calls, and print it.
 */
@Path("/v1/prescriptions")
@Service
@Api("Prescriptions")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class PrescriptionService extends UserContext {

    /**
     * The only template name download passes when asking the component for the PDF bytes, so
     * changing it changes what is printed.
     */
    private static final String PRESCRIPTION_TEMPLATE = "prescription/prescription-short";

    /**
     * Looked up by a literal bean name, while the call audit component below uses its BEAN_NAME
     * constant.
     */
    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;

    @Resource(name = CallAuditComponent.BEAN_NAME)
    private CallAuditComponent callAuditComponent;

    @GET
    @Path("/next")
    @ApiOperation(value = "The logged-in doctor's next draft or held prescription", response = StringResponse.class)
    public Response getNextPrescription(@QueryParam("currentPrescriptionId") final String currentPrescriptionId)
            throws UserInputException {
        // currentPrescriptionId is optional and null when absent. The vendor and doctor ids come
        // from the inherited context, and the id the component picks is wrapped as a
        // StringResponse with a null second argument.
        return Response.ok(new StringResponse(prescriptionComponent.getNextPrescriptionId(getVendorId(), getDoctorId(),
                currentPrescriptionId), null)).build();
    }

    @GET
    @Path("/{prescriptionId}")
    @ApiOperation(value = "Prescription details", response = PrescriptionDetails.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "OK"), @ApiResponse(code = 400, message = "Invalid prescription id"),
            @ApiResponse(code = 403, message = "Access Forbidden") })
    public Response getPrescription(@PathParam("prescriptionId") final String prescriptionId)
            throws UserInputException, ForbiddenAccessException {
        // Details are loaded before the access check because the vendor id to check against is
        // read from them.
        final PrescriptionDetails details = prescriptionComponent.getPrescriptionDetails(prescriptionId);
        // Runs before the response is built, so if it throws, nothing about the prescription is
        // returned.
        checkAuthorizationContext(prescriptionId, details.getVendorId());
        return Response.ok(new GenericResponseEntity<>(details, null)).build();
    }

    @GET
    @Path("/{prescriptionId}/audit")
    @ApiOperation(value = "Everything recorded about the prescription: order, patient, doctor, calls and status history")
    public Response getPrescriptionAudit(@PathParam("prescriptionId") final String prescriptionId)
            throws UserInputException, SystemException, ForbiddenAccessException {
        // Only the prescription id is passed, and the audit is wrapped in GenericResponseEntity
        // like the details above.
        return Response.ok(new GenericResponseEntity<>(prescriptionComponent.getPrescriptionAudit(prescriptionId), null)).build();
    }

    @PUT
    @Path("/{prescriptionId}/status")
    @ApiOperation(value = "Approve, reject or hold the prescription", response = BooleanResponse.class)
    public Response updateStatus(@PathParam("prescriptionId") final String prescriptionId,
                                 final UpdatePrescriptionStatusRequest request) throws UserInputException, ForbiddenAccessException {
        // The inherited vendor and doctor ids are passed alongside the body, which is handed over
        // without a null check here.
        prescriptionComponent.updatePrescriptionStatus(prescriptionId, request, getVendorId(), getDoctorId());
        // The true is fixed, so any failure has to surface as an exception from the component call
        // above.
        return Response.ok(new BooleanResponse(true, null)).build();
    }

    @PUT
    @Path("/{prescriptionId}/validation")
    @ApiOperation(value = "Approve (CUSTOMER_RX_APPROVED) or reject (CUSTOMER_RX_REJECTED) the customer's own prescription",
            response = BooleanResponse.class)
    public Response validate(@PathParam("prescriptionId") final String prescriptionId,
                             final UpdatePrescriptionStatusRequest request) throws UserInputException, ForbiddenAccessException {
        // Same shape as updateStatus, with the same inputs, but routed to the component's
        // validation method.
        prescriptionComponent.performRxValidation(prescriptionId, request, getVendorId(), getDoctorId());
        return Response.ok(new BooleanResponse(true, null)).build();
    }

    @POST
    @Path("/{prescriptionId}/initiate-call")
    @ApiOperation(value = "Call the patient through the vendor's calling partner", response = InitiateCallResponse.class)
    public Response initiateCall(@PathParam("prescriptionId") final String prescriptionId)
            throws UserInputException, ForbiddenAccessException {
        // Only the prescription id is passed, and the component's result becomes the content of
        // the InitiateCallResponse.
        return Response.ok(new InitiateCallResponse(prescriptionComponent.initiateCall(prescriptionId))).build();
    }

    @PUT
    @Path("/{prescriptionId}/call-later")
    @ApiOperation(value = "The patient asks to be called again after delayMinutes (15, 30, 60 or 120)", response = BooleanResponse.class)
    public Response callMeLater(@PathParam("prescriptionId") final String prescriptionId,
                                @QueryParam("delayMinutes") final Integer delayMinutes) throws UserInputException, ForbiddenAccessException {
        // delayMinutes is an Integer, so a missing query parameter arrives as null and is passed
        // on. The allowed values are not checked in this handler.
        prescriptionComponent.callMeLater(prescriptionId, delayMinutes);
        return Response.ok(new BooleanResponse(true, null)).build();
    }

    @GET
    @Path("/{prescriptionId}/call-audits")
    @ApiOperation(value = "The calls made for the prescription", response = CallAuditListResponse.class)
    public Response getCallAudits(@PathParam("prescriptionId") final String prescriptionId) throws UserInputException {
        // The current vendor id is passed with the prescription id, and the third argument is
        // fixed to false for this route.
        return Response.ok(new CallAuditListResponse(callAuditComponent.getAllByRxIdAndVendorId(prescriptionId, getVendorId(), false)))
                .build();
    }

    @GET
    @Path("/{prescriptionId}/call-audits/{callId}")
    @ApiOperation(value = "One call's recording and calling partner")
    public Response getCallAudit(@PathParam("prescriptionId") final String prescriptionId, @PathParam("callId") final String callId)
            throws ResourceNotFoundException, ForbiddenAccessException {
        // The argument order is reversed from the path: the call id comes first, then the
        // prescription id.
        return Response.ok(new GenericResponseEntity<>(callAuditComponent.getCallAuditUrlAndCallingPartner(callId, prescriptionId), null))
                .build();
    }

    @GET
    @Path("/{prescriptionId}/download")
    @Produces("application/pdf")
    @ApiOperation(value = "The printed prescription as a PDF")
    public Response download(@PathParam("prescriptionId") final String prescriptionId)
            throws UserInputException, ForbiddenAccessException, SystemException {
        // The details are loaded only for their vendor id. The check runs before the PDF is
        // requested, so if it throws, no PDF is built.
        checkAuthorizationContext(prescriptionId, prescriptionComponent.getPrescriptionDetails(prescriptionId).getVendorId());
        final byte[] pdf = prescriptionComponent.getPrescriptionInByte(prescriptionId, PRESCRIPTION_TEMPLATE);
        // The file name is built from the path id as given, so id abc123 is saved as
        // Prescription_abc123.pdf. HTTP header names are case-insensitive, so the lowercase
        // spelling is equivalent to Content-Disposition.
        return Response.ok(pdf, "application/pdf")
                .header("content-disposition", "attachment; filename = Prescription_" + prescriptionId + ".pdf").build();
    }
}
