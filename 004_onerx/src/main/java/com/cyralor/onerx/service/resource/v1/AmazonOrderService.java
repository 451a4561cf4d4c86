/*
 * Handles order cancellation calls under /v1/amazon/orders. The caller's bearer JWT is checked
 * against the configured audience, and the vendor uid it carries is decrypted into an API key.
 * That key and the request go to AmazonOrderServiceComponent, whose acknowledgement becomes the
 * cancellation status. Each outcome is reported in an OrderCancelResponse that echoes the
 * request's message identifiers. Checked failures come back as an ERRORED body with a matching
 * HTTP status instead of an exception.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.auth.constants.AuthorizationConstants;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.custom.amazon.OrderCancelRequest;
import com.cyralor.onerx.model.custom.amazon.OrderCancelResponse;
import com.cyralor.onerx.service.component.custom.AmazonOrderServiceComponent;
import com.cyralor.onerx.service.pojo.JwtAuthToken;
import com.cyralor.onerx.service.util.AesUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import software.amazon.awssdk.utils.StringUtils;

@Path("/v1/amazon/orders")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "Amazon custom api Services", produces = MediaType.APPLICATION_JSON)
public class AmazonOrderService {

    private static final Logger log = LogManager.getLogger(AmazonOrderService.class);
    /**
     * Cancellation status written on every error response, in place of the component's
     * acknowledgement.
     */
    private static final String ERRORED = "ERRORED";

    /**
     * Audience the bearer token must be valid for, injected from the onerx.token.audience
     * property.
     */
    @Value("${onerx.token.audience}")
    private String audience;

    @Context
    private HttpServletRequest httpRequest;

    @Resource(name = "amazonOrderServiceComponent")
    private AmazonOrderServiceComponent amazonOrderServiceComponent;

    @POST
    @Path("/cancel")
    @ApiOperation(value = "Cancel Order", response = OrderCancelResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = HttpServletResponse.SC_OK, message = "Token generated successfully.",
                    response = OrderCancelResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_UNAUTHORIZED, message = "Invalid inputs.",
                    response = OrderCancelResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_FORBIDDEN, message = "Access forbidden.",
                    response = OrderCancelResponse.class),
            @ApiResponse(code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message = "Internal server error.",
                    response = OrderCancelResponse.class)
    })
    public Response cancelOrder(final OrderCancelRequest orderCancelRequest,
                                @HeaderParam("Authorization") final String authorizationHeader) {
        // Identifiers are copied before any check, so even a 401 for a bad header carries the
        // identifiers the caller sent and can be matched to its request.
        OrderCancelResponse orderCancelResponse = new OrderCancelResponse();
        orderCancelResponse.setMessageIdentifiers(orderCancelRequest.getMessageIdentifiers());
        if (StringUtils.isBlank(authorizationHeader)) {
            return buildErrorResponse(orderCancelResponse, Response.Status.UNAUTHORIZED, "Invalid bearer token.");
        }
        // The prefix check is case-sensitive and needs the trailing space, so "bearer abc" or a
        // header of just "Bearer" is rejected with 401.
        if (!authorizationHeader.startsWith("Bearer ")) {
            return buildErrorResponse(orderCancelResponse, Response.Status.UNAUTHORIZED,
                    "Authorization header is invalid. Expected format: Bearer <token>.");
        }
        // Everything after the first PREFIX_LENGTH characters is taken as the token. This relies
        // on that constant matching the length of the prefix checked above.
        String token = authorizationHeader.substring(AuthorizationConstants.PREFIX_LENGTH);
        JwtAuthToken idAuthToken = null;
        try {

            // A token that fails validation for this audience and one whose parsing or checking
            // throws ForbiddenAccessException both get the same 401 message, so callers cannot
            // tell the two cases apart.
            idAuthToken = new JwtAuthToken(token);
            if (!idAuthToken.isValid(audience)) {
                return buildErrorResponse(orderCancelResponse, Response.Status.UNAUTHORIZED,
                        "Invalid or expired key.");
            }
        } catch (ForbiddenAccessException e) {
            log.error(e);
            return buildErrorResponse(orderCancelResponse, Response.Status.UNAUTHORIZED, "Invalid or expired key.");
        }
        // The vendor uid in the token holds the encrypted API key of the caller
        String vendorUid = idAuthToken.getTokenData().getVendorUid();
        // The decrypted value, not the raw token, is what the component receives as the caller's
        // key.
        String onrxApiKey = AesUtil.decrypt(vendorUid);
        try {

            String ack = amazonOrderServiceComponent.cancelOrder(onrxApiKey, orderCancelRequest);
            // The timestamp is taken after the component returns, so it marks acknowledgement time
            // rather than receipt time.
            orderCancelResponse.setAcknowledgementTimeStamp(System.currentTimeMillis());
            orderCancelResponse.setCancellationStatus(ack);
            return Response.ok(orderCancelResponse).build();
        } catch (UserInputException e) {
            // Exceptions from the component map as follows: UserInputException becomes 401,
            // ForbiddenAccessException becomes 403, and anything else becomes 500. Each carries
            // the exception's message as the error text.
            return buildErrorResponse(orderCancelResponse, Response.Status.UNAUTHORIZED, e.getMessage());
        } catch (ForbiddenAccessException e) {
            return buildErrorResponse(orderCancelResponse, Response.Status.FORBIDDEN, e.getMessage());
        } catch (Exception e) {
            // The order is identified in the log by the primary reference id and tracking id taken
            // from the request.
            log.error("exception while cancelling amazon order, orderId = {}, trackingId = {}",
                    orderCancelRequest.getMessageIdentifiers().getPrimaryReferenceId(),
                    orderCancelRequest.getMessageIdentifiers().getTrackingId());
            return buildErrorResponse(orderCancelResponse, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }
    }

    /**
     * Fills the passed response in place with a fresh timestamp, the ERRORED status and the
     * message, then wraps it with the given HTTP status. Fields set earlier, such as the echoed
     * message identifiers, are kept.
     */
    private Response buildErrorResponse(final OrderCancelResponse response, final Response.Status status,
                                        final String message) {
        response.setAcknowledgementTimeStamp(System.currentTimeMillis());
        response.setCancellationStatus(ERRORED);
        response.setErrorMessage(message);
        return Response.status(status).entity(response).build();
    }
}
