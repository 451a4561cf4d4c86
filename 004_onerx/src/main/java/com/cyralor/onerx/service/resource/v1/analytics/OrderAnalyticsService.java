/*
 * Offers one endpoint, POST /v1/order-analytics/reconcile. It parses optional start and end
 * date-times, asks OrderAnalyticsComponent to reconcile orders for the vendor in the caller's
 * context, and answers with a SUCCESS status whose message is "Reconciliation Started".
 */
package com.cyralor.onerx.service.resource.v1.analytics;

import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.analytics.OrderAnalyticsComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Date;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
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

@Path("/v1/order-analytics")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Order Analytics Service", produces = MediaType.APPLICATION_JSON)
public class OrderAnalyticsService extends UserContext {

  private static final Logger log = LogManager.getLogger(OrderAnalyticsService.class);

  @Resource(name = "orderAnalyticsComponent")
  private OrderAnalyticsComponent orderAnalyticsComponent;

  @POST
  @Path("/reconcile")
  @ApiOperation(value = "Update Doctor Performance Analytics", notes = "Update Doctor Performance Analytics.", response = Response.class)
  @ApiResponses(value = {
      @ApiResponse(code = 200, message = "Successful updated"),
      @ApiResponse(code = 400, message = "Bad request, e.g., invalid inputs"),
      @ApiResponse(code = 500, message = "Internal server error") })
  public Response reconcileOrders(@QueryParam("startDate") String startDate,
      @QueryParam("endDate") String endDate)
      throws UserInputException, SystemException {
    // The start defaults to midnight of the current day. A non-blank startDate, in the
    // "dd-MMM-yyyy, HH:mm" pattern, replaces that default.
    Date selectedStartDate = DateTimeUtility.getMidnight(new Date());
    if (StringUtils.isNotBlank(startDate))
      selectedStartDate = DateTimeUtility.dateFromDateString(startDate, "dd-MMM-yyyy, HH:mm");
    // There is no default end. When endDate is blank, null is passed to the component, which then
    // decides how far the reconcile runs.
    Date selectedEndDate = null;
    if (StringUtils.isNotBlank(endDate))
      selectedEndDate = DateTimeUtility.dateFromDateString(endDate, "dd-MMM-yyyy, HH:mm");
    orderAnalyticsComponent.runOrderReconcile(getVendorId(), selectedStartDate, selectedEndDate);
    // This status is built only after runOrderReconcile returns without throwing. An exception
    // from the component therefore never yields this SUCCESS body.
    ApiResponseStatus response = ApiResponseStatus.builder().status("SUCCESS").message("Reconciliation Started")
        .build();
    return Response.ok(response).build();
  }

}
