/*
 * Exposes appointment operations as a JSON REST resource under /v1/appointments. Each endpoint
 * hands its work to AppointmentComponent, adds the vendor or doctor id that it inherits from
 * UserContext where the call needs one, and wraps the result in a 200 Response. Creating a family
 * appointment first builds a skeleton detail with one member entry per requested patient, passes
 * it to the component, and returns that same object. Declared exceptions are not caught here, so
 * they propagate out of every endpoint.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.framework.validator.AppointmentValidator;
import com.cyralor.onerx.model.appointment.AppointmentSearchResponseEntity;
import com.cyralor.onerx.model.appointment.AppointmentSlotResponse;
import com.cyralor.onerx.model.appointment.AppointmentSlotsSearchRequest;
import com.cyralor.onerx.model.appointment.AppointmentTimeSlot;
import com.cyralor.onerx.model.appointment.DoctorAvailabilityRequest;
import com.cyralor.onerx.model.appointment.family.FamilyAppointmentDetail;
import com.cyralor.onerx.model.appointment.family.FamilyAppointmentRequest;
import com.cyralor.onerx.model.appointment.family.FamilyAppointmentResponse;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetail;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentDetailRequest;
import com.cyralor.onerx.model.appointment.family.MemberAppointmentResponse;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.model.search.SearchAppointmentRequest;
import com.cyralor.onerx.service.component.AppointmentComponent;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

/**
 * Extending UserContext is what supplies getVendorId() and getDoctorId() to the endpoints below.
 * Only the slot search endpoint passes its request through the validator first.
 */
@Path("/v1/appointments")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Appointment Service", produces = MediaType.APPLICATION_JSON)
public class AppointmentService extends UserContext {

  /**
   * Injected by bean name, so renaming the Spring bean breaks this wiring. Every endpoint
   * delegates its data work to this component.
   */
  @Resource(name = "appointmentComponent")
  private AppointmentComponent appointmentComponent;

  /**
   * Used only by getAppointmentSlots in this class.
   */
  @Resource(name = "appointmentValidator")
  private AppointmentValidator appointmentValidator;

  @POST
  @Path("/family")
  @ApiOperation(value = "Create a family appointment", response = FamilyAppointmentResponse.class)
  @ApiResponses(value = {
          @ApiResponse(code = 200, message = "Appointment created successfully.", response = FamilyAppointmentResponse.class),
          @ApiResponse(code = 400, message = "Invalid Appointment inputs.", response = FamilyAppointmentResponse.class),
          @ApiResponse(code = 403, message = "AccessForbidden", response = FamilyAppointmentResponse.class),
          @ApiResponse(code = 500, message = "Internal server error.", response = FamilyAppointmentResponse.class),
  })
  public Response createFamilyAppointment(final FamilyAppointmentRequest appointmentRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    // The skeleton is built before the component call, and that same instance is passed to the
    // component and then returned. Anything the component sets on it therefore reaches the client.
    // Without the component call, each member entry would carry only a patient id.
    FamilyAppointmentDetail familyAppointment = createGroupMemberAppointmentResponse(appointmentRequest);

    // The vendor and doctor ids come from the caller's context, not from the request body.
    appointmentComponent.createFamilyAppointment(appointmentRequest, familyAppointment, getVendorId(), getDoctorId());

    FamilyAppointmentResponse response = new FamilyAppointmentResponse(familyAppointment, null);
    return Response.ok(response).build();
  }

  @POST
  @Path("/search")
  @ApiOperation(value = "Search appointment", response = DataTableResponse.class)
  @ApiResponses(value = {
          @ApiResponse(code = 200, message = "Appointment search successfully.", response = DataTableResponse.class),
          @ApiResponse(code = 400, message = "Invalid Appointment inputs.", response = DataTableResponse.class),
          @ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
          @ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class),
  })
  public Response searchAppointment(final SearchAppointmentRequest appointmentRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    // The search is scoped by the caller's doctor id, and the component's paged DataTableResponse
    // is returned unchanged.
    DataTableResponse<List<AppointmentSearchResponseEntity>> dataTableResponse = appointmentComponent.searchAppointment(appointmentRequest, getDoctorId());

    return Response.ok(dataTableResponse).build();
  }

  @DELETE
  @Path("/family/{refAppointmentId}")
  @ApiOperation(value = "Cancel appointment", response = ApiResponseStatus.class)
  @ApiResponses(value = {
          @ApiResponse(code = 200, message = "Appointment cancelled successfully.", response = ApiResponseStatus.class),
          @ApiResponse(code = 400, message = "Invalid Appointment inputs.", response = ApiResponseStatus.class),
          @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
          @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class),
  })
  public Response cancelGroupAppointment(@PathParam("refAppointmentId") final String refAppointmentId) throws UserInputException, SystemException, ForbiddenAccessException {
    // The reference id is taken straight from the path with no local validation, and the
    // cancellation is scoped to the caller's vendor. If this call throws, the success status below
    // is never built.
    appointmentComponent.cancelGroupAppointment(refAppointmentId, getVendorId());

    ApiResponseStatus status = new ApiResponseStatus();
    // Only the message is set; unlike the slot endpoints, no code is set on this status.
    status.setMessage("Appointment canceled successfully");
    return Response.ok(status).build();
  }

  /**
   * Creates one MemberAppointmentResponse per requested member, in request order, each holding
   * only the patient id. For example, members with patient ids 7 and 9 give two entries whose
   * data.patientId values are 7 and then 9. An empty member list gives a detail with no members. A
   * null member list throws NullPointerException at the loop. The method relies on
   * FamilyAppointmentDetail.getMembers() returning a non-null, mutable list.
   */
  private FamilyAppointmentDetail createGroupMemberAppointmentResponse(final FamilyAppointmentRequest appointmentRequest) {
    FamilyAppointmentDetail familyResponse = new FamilyAppointmentDetail();

    for(MemberAppointmentDetailRequest memberRequest : appointmentRequest.getMembers()) {
      MemberAppointmentResponse response = new MemberAppointmentResponse();
      // The detail object must be attached before the next line, because that line reads it back
      // through getData() to set the patient id.
      response.setData(new MemberAppointmentDetail());
      response.getData().setPatientId(memberRequest.getPatientId());
      familyResponse.getMembers().add(response);
    }

    return familyResponse;
  }

  @POST
  @Path("/slots")
  @ApiOperation(value = "Search Appointment Slots", response = AppointmentSlotResponse.class)
  @ApiResponses(value = {
          @ApiResponse(code = 200, message = "Appointment created successfully.", response = AppointmentSlotResponse.class),
          @ApiResponse(code = 400, message = "Invalid Appointment inputs.", response = AppointmentSlotResponse.class),
          @ApiResponse(code = 403, message = "AccessForbidden", response = AppointmentSlotResponse.class),
          @ApiResponse(code = 500, message = "Internal server error.", response = AppointmentSlotResponse.class),
  })
  public Response getAppointmentSlots(AppointmentSlotsSearchRequest slotsSearchRequest) throws UserInputException, SystemException, ForbiddenAccessException {
    // The validator's return value is discarded, so this check can stop the request only by
    // throwing. When it throws, the component is never queried.
    appointmentValidator.isValidAppointmentSlotSearchRequest(slotsSearchRequest);
    List<AppointmentTimeSlot> slots = appointmentComponent.getDoctorAvailableSlots(slotsSearchRequest);
    // Status code 200 is also written into the response body, alongside the HTTP status.
    AppointmentSlotResponse response = new AppointmentSlotResponse(slots, ApiResponseStatus.builder().code(200).build());
    return Response.ok(response).build();
  }

  @POST
  @Path("/availability")
  @ApiOperation(value = "Fetch a doctor's availability windows for a date",
          notes = "Returns the doctor's continuous availability ranges (start/end) for a single date, "
                  + "computed from the weekly schedule and overrides. Unlike /slots this does not break "
                  + "the windows into fixed-duration slots.",
          response = AppointmentSlotResponse.class)
  @ApiResponses(value = {
          @ApiResponse(code = 200, message = "Availability fetched successfully.", response = AppointmentSlotResponse.class),
          @ApiResponse(code = 400, message = "Invalid inputs.", response = AppointmentSlotResponse.class),
          @ApiResponse(code = 403, message = "AccessForbidden", response = AppointmentSlotResponse.class),
          @ApiResponse(code = 500, message = "Internal server error.", response = AppointmentSlotResponse.class),
  })
  public Response getDoctorAvailability(DoctorAvailabilityRequest availabilityRequest)
          throws UserInputException, SystemException, ForbiddenAccessException {
    // No validator runs on this endpoint, and the doctor id comes from the request body rather
    // than from the caller's context. A null request body throws NullPointerException on this
    // line.
    List<AppointmentTimeSlot> windows = appointmentComponent.getDoctorAvailabilityWindows(
            availabilityRequest.getDoctorId(), availabilityRequest.getScheduleDate());
    // The same response type as /slots is reused, so the list here holds availability windows
    // rather than individual slots.
    AppointmentSlotResponse response = new AppointmentSlotResponse(windows, ApiResponseStatus.builder().code(200).build());
    return Response.ok(response).build();
  }
}
