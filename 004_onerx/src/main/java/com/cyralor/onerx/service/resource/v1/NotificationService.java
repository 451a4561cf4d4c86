/*
 * Serves notification endpoints under /v1/notifications for searching notifications, counting new
 * ones and clearing those tied to a prescription id. Each handler is a thin pass-through: it
 * forwards its input to the injected notificationComponent without checking it, and any exception
 * thrown there propagates out of the handler. No handler takes a user or vendor id, so any
 * per-user scoping is left to the component.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.NumberResponse;
import com.cyralor.onerx.model.notifications.NotificationDetails;
import com.cyralor.onerx.model.notifications.SearchNotificationRequest;
import com.cyralor.onerx.model.search.DataTableResponse;
import com.cyralor.onerx.service.component.NotificationComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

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

import org.springframework.stereotype.Service;

@Path("/v1/notifications")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Notification Service", produces = MediaType.APPLICATION_JSON)
public class NotificationService {

    /**
     * Resolved by the bean name notificationComponent; all three handlers delegate to it.
     */
    @Resource(name = "notificationComponent")
    private NotificationComponent notificationComponent;

    @POST
    @Path("/search")
    @ApiOperation(
            value = "Search  User Notifications",
            response = DataTableResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "search successfully.", response = DataTableResponse.class),
            @ApiResponse(code = 400, message = "Invalid Patient inputs.", response = DataTableResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = DataTableResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = DataTableResponse.class)
    })
    public Response search(
            final SearchNotificationRequest request
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // The deserialized search body is passed through unchanged, and the component's
        // DataTableResponse is returned as the entity without further wrapping.
        DataTableResponse<List<NotificationDetails>> notifications = notificationComponent.search(request);
        return Response.ok(notifications).build();
    }

    @GET
    @Path("/count")
    @ApiOperation(
            value = "Get new notifications count",
            response = NumberResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Get new notifications successfully.", response = NumberResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = NumberResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = NumberResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = NumberResponse.class)
    })
    public Response getNewNotificationCount(

    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // The endpoint takes no parameters; the count comes entirely from the component and is
        // boxed into NumberResponse, so a count of 3 is sent as NumberResponse(3, null).
        int count = notificationComponent.getNewNotificationCount();
        return Response.ok(new NumberResponse(count, null)).build();
    }

    @POST
    @Path("/clear")
    @ApiOperation(
            value = "Clear Notification",
            response = DataTableResponse.class
    )
    @ApiResponses({
            @ApiResponse(code = 200, message = "Notifications cleared successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 403, message = "AccessForbidden", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)
    })
    public Response clearNotificationByPrescriptionId(
            @QueryParam(value = "rxId") final String rxId
    ) throws UserInputException, SystemException, ForbiddenAccessException {
        // rxId comes from the query string rather than the path and is null when omitted; it is
        // forwarded without checks.
        notificationComponent.clearNotification(rxId);
        // true is returned whenever clearNotification returns normally; it does not report how
        // many notifications were cleared, and a failure reaches the caller only as a thrown
        // exception.
        return Response.ok(new BooleanResponse(true, null)).build();
    }

}
