/*
 * Gives the logged-in doctor one month of earnings through a single GET. It passes the requested
 * month and an optional vendor filter to an injected component and returns the component's result
 * as the 200 body. This class parses nothing and raises nothing itself, so the 400, 403 and 404
 * outcomes can only come from the component call.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.earning.DoctorEarningBreakdown;
import com.cyralor.onerx.service.component.earning.DoctorEarningSelfComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * A doctor's own earning. {@code /summary} gives the month's figures by vendor, with
 * the days and hours behind each.
 *
 * The doctor is always the logged-in one; no doctor id is taken from the request.
 */
@Path("/v1/doctor-earning/me")
@Service
@Api("My earning")
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class DoctorEarningSelfService {
    private static final Logger log = LogManager.getLogger(DoctorEarningSelfService.class);

    /**
     * Injected by bean name.
     */
    @Resource(name = "doctorEarningSelfComponent")
    private DoctorEarningSelfComponent doctorEarningSelfComponent;

    @GET
    @Path("/summary")
    @ApiOperation(value = "My month: each vendor's figures, and the day and hour behind them",
                  response = DoctorEarningBreakdown.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad request"),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 404, message = "Not found"),
            @ApiResponse(code = 500, message = "Internal server error")
        })
    public Response summary(@QueryParam("yearMonth") final String yearMonth,
                            @QueryParam("vendorId") final String vendorId)
                            throws UserInputException, ResourceNotFoundException,
                                   ForbiddenAccessException {
        // Both query values arrive as raw strings and are null when absent. Neither is parsed or
        // defaulted here, so the accepted yearMonth format and the meaning of a missing vendorId
        // are decided by the component.
        return Response.ok(doctorEarningSelfComponent.myMonth(yearMonth, vendorId)).build();
    }
}
