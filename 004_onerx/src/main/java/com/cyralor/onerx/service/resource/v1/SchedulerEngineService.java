/*
 * Exposes endpoints the scheduler engine calls to list doctors, assign a prescription to doctors,
 * report doctors who missed a notification, and cancel a prescription. Each handler checks the
 * request, logs the key ids, delegates to one injected component and wraps the result in a
 * response with an ok status. The assign and not-responding handlers reject a null request or an
 * empty doctor list with UserInputException before any component is called. The cancel handler
 * checks only for a null request.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.doctor.DoctorNotRespondingRequest;
import com.cyralor.onerx.model.doctor.DoctorNotRespondingResponse;
import com.cyralor.onerx.model.prescription.AssignRxRequest;
import com.cyralor.onerx.model.prescription.CancelRxRequest;
import com.cyralor.onerx.model.vendor.VendorDoctorMapResponse;
import com.cyralor.onerx.model.vendor.VendorDoctorMapResponseEntity;
import com.cyralor.onerx.service.component.DoctorComponent;
import com.cyralor.onerx.service.component.OrderNotificationTimeoutComponent;
import com.cyralor.onerx.service.component.PrescriptionComponent;

import io.swagger.annotations.Api;

import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

import springfox.documentation.annotations.ApiIgnore;

@Path("/v1/scheduler")
@Service
@Produces(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@Consumes(javax.ws.rs.core.MediaType.APPLICATION_JSON)
@ApiIgnore
@Api(value = "Scheduler Services", hidden = true, produces = javax.ws.rs.core.MediaType.APPLICATION_JSON)
public class SchedulerEngineService  {
	
	private static final Logger log = LogManager.getLogger(SchedulerEngineService.class);
	
    @Resource(name = "doctorComponent")
    private DoctorComponent doctorComponent;

    @Resource(name = "prescriptionComponent")
    private PrescriptionComponent prescriptionComponent;
    
    @Resource(name = "orderNotificationTimeoutComponent")
    private OrderNotificationTimeoutComponent orderNotificationTimeoutComponent;
    
    @GET
    @Path("/get-all-available-doctors")
    
    public Response getAllAvailableDoctors()
            throws UserInputException, ForbiddenAccessException {
        // Returns every doctor from doctorComponent; this method applies no filtering or paging
        // and wraps the list as it is.
        List<VendorDoctorMapResponseEntity> data = doctorComponent .getAllDoctors();

        return Response.ok(new VendorDoctorMapResponse(data, null)).build();
    }
    
    /*
     * Assign prescription to the doctor.
     * POST /v1/scheduler/assign-rx
     */
    @POST
    @Path("/assign-rx")
    public Response assignRxToDoctors(final AssignRxRequest request)
            throws UserInputException, ForbiddenAccessException {
        // The null check must come before the log call, which dereferences request to read its
        // ids.
        if(request==null) throw new UserInputException("Empty assignment request");
        log.info("Assign rx request received from Scheduler engine. rxId = {}, vendor={}, doctors={}",
                           request.getPrescriptionId(), request.getVendorId(), request.getDoctorIds());
        // CollectionUtils.isEmpty treats a null doctor list and an empty one the same, so both are
        // rejected here.
        if(CollectionUtils.isEmpty(request.getDoctorIds())) {
            throw new UserInputException("Empty doctor List send in the assignment request");
        }

        // Reached only with a non-null request and at least one doctor id; the response carries
        // true once the component returns without throwing.
        prescriptionComponent.assignRxToDoctors(request);
        return Response.ok(new BooleanResponse(true, null)).build();
    }

    /**
     * Called by scheduler to inform onerx about doctors that did not respond to a given prescription
     * @param request DoctorNotRespondingRequest
     * @return response wrapping a DoctorNotRespondingResponse
     */
    @POST
    @Path("/doctor-not-responding")
    public Response markDoctorsNotResponding(final DoctorNotRespondingRequest request)
            throws UserInputException {
        // Same order as assign-rx: reject null first, because the log call below reads fields from
        // request.
        if(request==null) throw new UserInputException("Empty doctor not responding request");
        log.info("Unaccepted rx notification received from Scheduler engine. rxId = {}, vendor={}, doctors={}",
                           request.getPrescriptionId(), request.getVendorId(), request.getDoctorIds());
        if(CollectionUtils.isEmpty(request.getDoctorIds())) {
            throw new UserInputException("Empty doctor list send in the doctor not responding request");
        }
        // The list holds whatever doctor ids the component reports as marked away, and it is
        // returned to the caller unchanged.
        List<String> markedAway = orderNotificationTimeoutComponent.markDoctorsAwayForMissedNotification(request);
        return Response.ok(new DoctorNotRespondingResponse(markedAway, null)).build();
    }

    /*
     * Called by Scheduler engine. POST /v1/scheduler/cancel-rx
     * Cancel prescription because of doctor unavailability
     */
    @POST
    @Path("/cancel-rx")
    public Response cancelPrescription(final CancelRxRequest request)
            throws UserInputException, ForbiddenAccessException, SystemException {
        if(request==null) throw new UserInputException("Empty cancel prescription request");
        log.info("Cancel rx request received from Scheduler engine. rxId = {}", request.getPrescriptionId());
        // No doctor-list check applies here, and the prescription id is not validated in this
        // method, so a null id is passed straight to the component.
        prescriptionComponent.cancelPrescriptionBecauseOfDoctorUnavailbility(request.getPrescriptionId());
        return Response.ok(new BooleanResponse(true, null)).build();
    }

}
