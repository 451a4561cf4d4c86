/*
 * Exposes the doctor-analytics REST endpoints under /v1/doctor-analytics. Each endpoint hands its
 * work to DoctorAnalyticsComponent. POST /performance recomputes performance as of a given
 * date-time, GET /performance returns the stored performance rows wrapped in a
 * GenericResponseEntity, and POST /summary triggers reconciliation of doctor statistics. Both
 * performance endpoints scope their call by the vendor id from the inherited UserContext, and the
 * read endpoint also takes a doctor id from that context when one is present. Date strings are
 * turned into Date or epoch milliseconds by DateTimeUtility before the component is called.
 */
package com.cyralor.onerx.service.resource.v1.analytics;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.model.report.DoctorPerformance;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.analytics.DoctorAnalyticsComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Path("/v1/doctor-analytics")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Doctor Analytics Service", produces = MediaType.APPLICATION_JSON)
public class DoctorAnalyticsService extends UserContext {

  private static final Logger log = LogManager.getLogger(DoctorAnalyticsService.class);

  @Resource(name = "doctorAnalyticsComponent")
  private DoctorAnalyticsComponent doctorAnalyticsComponent;

  @POST
  @Path("/performance")
  @ApiOperation(value = "Update Doctor Performance Analytics", notes = "Update Doctor Performance Analytics.", response = Response.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Successful updated"),
      @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
      @ApiResponse(code = 500, message = "Internal server error") })
  public Response updateDoctorPerformanceAnalytics(@QueryParam("q") String q)
      throws UserInputException, SystemException {
    // q must follow "dd-MMM-yyyy, HH:mm": a two-digit day, a month abbreviation and a four-digit
    // year, then a comma, a space and a 24-hour time. Any failure to parse comes from
    // DateTimeUtility before the component is reached.
    Date selectedDate = DateTimeUtility.dateFromDateString(q, "dd-MMM-yyyy, HH:mm");
    // The vendor comes from the caller's context, not from the request, so one call updates only
    // that vendor's analytics.
    doctorAnalyticsComponent.updateDoctorPerformanceAnalytics(getVendorId(), selectedDate);
    return Response.ok().build();
  }

  @GET
  @Path("/performance")
  @ApiOperation(value = "Get Doctor Performance Analytics", notes = "Get Doctor Performance Analytics.", response = Response.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Successful Fetched"),
      @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
      @ApiResponse(code = 500, message = "Internal server error") })
  public Response getDoctorPerformanceAnalytics(@QueryParam("doctor") String doctorId,
      @QueryParam("fromDate") String fromDate,
      @QueryParam("toDate") String toDate)
      throws UserInputException, SystemException {
    GenericResponseEntity<List<DoctorPerformance>> response = new GenericResponseEntity<List<DoctorPerformance>>();
    // When the inherited context supplies a non-blank doctor id, it replaces the doctor query
    // parameter. The parameter is honoured only when the context has no doctor id.
    if (StringUtils.isNotBlank(getDoctorId()))
      doctorId = getDoctorId();

    // Both bounds stay null unless fromDate and toDate are both non-blank. Supplying only one of
    // them is ignored, and the component then receives no range at all.
    Long startTimeMS = null;
    Long endTimeMS = null;
    if (StringUtils.isNotBlank(fromDate) && StringUtils.isNotBlank(toDate)) {
      startTimeMS = DateTimeUtility.milliSecsFromDateString(fromDate, "dd-MMM-yyyy");
      long toDateMs = DateTimeUtility.milliSecsFromDateString(toDate, "dd-MMM-yyyy");
      // The end bound is one day after the parsed toDate, so times falling on toDate itself lie
      // before it and the requested range includes that whole day.
      endTimeMS = DateTimeUtility.addDaysToMilliseconds(toDateMs, 1);
    }
    List<DoctorPerformance> analysis = doctorAnalyticsComponent.fetchDoctorPerformance(getVendorId(),
        doctorId,
        startTimeMS,
        endTimeMS);
    // An empty or null list from the component is passed through as-is inside the wrapper.
    response.setData(analysis);
    return Response.ok(response).build();
  }

  @POST
  @Path("/summary")
  @ApiOperation(value = "Update Doctor summary statistics", notes = "Update Doctor summary statistics", response = Response.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Successful updated"),
      @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
      @ApiResponse(code = 500, message = "Internal server error") })
  public Response updateDoctorStatistics()
      throws UserInputException, SystemException {
    // Unlike the performance update, this call passes no vendor id or date, so the reconciliation
    // scope is decided entirely by the component.
    doctorAnalyticsComponent.reconcileDoctorStatistics();
    return Response.ok().build();
  }

}
