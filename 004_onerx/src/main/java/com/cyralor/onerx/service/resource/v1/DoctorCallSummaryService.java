/*
 * Returns the logged-in doctor's call summary. The summary comes from an injected component called
 * with no arguments, so nothing from the request shapes the result. The class extends UserContext,
 * but its one endpoint reads nothing from that parent directly. The summary is placed in a
 * GenericResponseEntity whose data field holds it, and the wrapper is sent with status 200.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;
import com.cyralor.onerx.model.dashboard.DoctorCallSummary;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.dashboard.DoctorCallSummaryComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The call summary of the logged-in doctor. No doctor id is taken from the request,
 * so no caller can ask for somebody else's numbers.
 */
@Path("/v1/doctors/me")
@Service
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
@Api(value = "Doctor Call Summary Service", produces = MediaType.APPLICATION_JSON)
public class DoctorCallSummaryService extends UserContext {
    private static final Logger log = LogManager.getLogger(DoctorCallSummaryService.class);

    /**
     * Injected by bean name.
     */
    @Resource(name = "doctorCallSummaryComponent")
    private DoctorCallSummaryComponent doctorCallSummaryComponent;

    @GET
    @Path("/call-summary")
    @ApiOperation(value = "My call summary",
            notes = "Calls, talk time, order outcomes and call audit score of the "
                  + "logged-in doctor for Today, Yesterday, Last 7 days and This "
                  + "month. Computed once per login.",
            response = DoctorCallSummary.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK", response = DoctorCallSummary.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class)
        })
    public Response getMyCallSummary() throws ForbiddenAccessException {

        // Unlike the other resources here, the result is not returned bare but wrapped. Clients
        // therefore find the summary under the wrapper's data field, and data is the only field
        // set on it.
        GenericResponseEntity<DoctorCallSummary> response = new GenericResponseEntity<>();
        response.setData(doctorCallSummaryComponent.getMyCallSummary());

        return Response.ok(response).build();
    }

}
