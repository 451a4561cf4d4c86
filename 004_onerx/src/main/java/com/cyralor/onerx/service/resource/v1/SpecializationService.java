/*
 * Serves the list of doctor specializations from a read-only JSON endpoint at the resource root.
 * It fetches the one-time reference entries stored under the specialization code through the
 * one-time component and wraps them in a response object.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.model.OneTime;
import com.cyralor.onerx.model.OneTimeResponse;
import com.cyralor.onerx.service.component.OnerxCacheManager;
import com.cyralor.onerx.service.component.OnetimeComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.constant.OnetimeEnum;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

@Path("/v1/specializations")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Specialization Service", produces = MediaType.APPLICATION_JSON)
public class SpecializationService extends UserContext {

    @Resource(name = "1rxCacheManager")
    private OnerxCacheManager onerxCacheManager;

    /**
     * getOnetimes takes a category code, so this handler selects specializations by passing
     * OnetimeEnum.SPECIALIZATION.
     */
    @Resource(name = "onetimeComponent")
    private OnetimeComponent onetimeComponent;

    /**
     * GET ALL SPECIALIZATION
     *
     * @return response wrapping the specialization OneTime list
     */
    @GET
    @ApiOperation(value = "Fetch all specializations", response = List.class)
    @ApiResponses(value = {
            @ApiResponse(code = HttpServletResponse.SC_OK, message = "Specialization fetched successfully.", response = ApiResponseStatus.class),
            @ApiResponse(code = HttpServletResponse.SC_BAD_REQUEST, message = "Invalid inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = HttpServletResponse.SC_FORBIDDEN, message = "AccessForbidden", response = ApiResponseStatus.class),
            @ApiResponse(code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message = "Internal server error.", response = ApiResponseStatus.class)})
    public Response getDoctorSpecializations() {
        // The method takes no parameters, so there is no filtering or paging and the full list for
        // the specialization code is returned.
        List<OneTime> oneTimes = onetimeComponent.getOnetimes(OnetimeEnum.SPECIALIZATION.getCode());
        OneTimeResponse response = new OneTimeResponse(oneTimes, null);
        // Always answers 200 when it returns; any exception from the component propagates instead
        // of being caught here.
        return Response.ok(response).build();
    }
}
