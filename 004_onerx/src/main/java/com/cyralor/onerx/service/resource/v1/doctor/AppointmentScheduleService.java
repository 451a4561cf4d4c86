/*
 * Serves doctor appointment schedules at /v1/schedules. Plain POST adds or updates a schedule,
 * POST /fetch lists schedules matching a request, and DELETE removes one schedule named by its
 * type and id. Every endpoint sets the doctor id from the inherited UserContext, so the doctorId a
 * client sends in a body is replaced and cannot choose the doctor. All the persistence work is
 * delegated to AppointmentScheduleComponent.
 */
package com.cyralor.onerx.service.resource.v1.doctor;

import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.framework.validator.AppointmentValidator;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.appointment.AppointmentScheduleCalendar;
import com.cyralor.onerx.model.appointment.AppointmentScheduleRequest;
import com.cyralor.onerx.model.appointment.GetAppointmentScheduleRequest;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.schedule.AppointmentScheduleComponent;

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

@Path("/v1/schedules")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Schedules Service", produces = MediaType.APPLICATION_JSON)
public class AppointmentScheduleService extends UserContext {

  @Resource(name = "appointmentScheduleComponent")
  private AppointmentScheduleComponent appointmentScheduleComponent;

  @Resource(name = "appointmentValidator")
  private AppointmentValidator appointmentValidator;

  @POST
  @ApiOperation(value = "Update doctor appointment schedule", response = BooleanResponse.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Schedule updated successfully.", response = BooleanResponse.class),
      @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
      @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
  public Response updateSchedule(final AppointmentScheduleRequest request)
      throws UserInputException, SystemException {
    // Validation runs first, on the request exactly as received and before the doctor id is
    // overwritten. Any rejection therefore happens before anything is saved.
    appointmentValidator.isValidAppointmentScheduleRequest(request);
    // This overwrite ties the saved schedule to the calling doctor, whatever doctorId the payload
    // carried.
    request.setDoctorId(getDoctorId());
    appointmentScheduleComponent.addUpdateSchedule(request);
    // Success is reported as BooleanResponse(true, null) with no schedule data. A client needing
    // the stored schedule must call /fetch.
    return Response.ok(new BooleanResponse(true, null)).build();
  }

  @POST
  @Path("/fetch")
  @ApiOperation(value = "Get doctor appointment schedule", response = BooleanResponse.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Schedule Fetched updated successfully.", response = BooleanResponse.class),
      @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
      @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
  public Response fetchSchedules(final GetAppointmentScheduleRequest request)
      throws UserInputException, SystemException {
    // The body's doctorId is replaced in the same way, so a caller only ever lists the schedules
    // of the doctor in its own context.
    request.setDoctorId(getDoctorId());
    List<AppointmentScheduleCalendar> schedules = appointmentScheduleComponent.getDoctorSchedules(request);
    // The list is returned bare, not wrapped in a response entity. An empty result is sent as an
    // empty JSON array.
    return Response.ok(schedules).build();
  }

  @DELETE
  @Path("/{scheduleType}/{scheduleId}")
  @ApiOperation(value = "Delete doctor appointment schedule", response = BooleanResponse.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Schedule Fetched deleted successfully.", response = BooleanResponse.class),
      @ApiResponse(code = 400, message = "Invalid payload.", response = BooleanResponse.class),
      @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class) })
  public Response deleteSchedule(@PathParam("scheduleType") final String scheduleType,
      @PathParam("scheduleId") final Long scheduleId)
      throws UserInputException, SystemException {
    // The delete request is built from the two path segments plus the context doctor id. A
    // scheduleId that is not a valid Long is rejected by the JAX-RS runtime before this method
    // runs, while scheduleType is passed on as an unchecked string.
    AppointmentScheduleRequest request = AppointmentScheduleRequest.builder()
        .doctorId(getDoctorId())
        .id(scheduleId)
        .scheduleType(scheduleType)
        .build();
    appointmentScheduleComponent.deleteDoctorSchedule(request);
    return Response.ok(new BooleanResponse(true, null)).build();
  }

}
