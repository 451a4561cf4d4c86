/*
 * Serves cart requests as JSON under /v1/cart-requests. Each endpoint takes its path, query or
 * body values and passes them to one injected component, then wraps whatever that component
 * returns in a JAX-RS Response. The reads are the paged queue and a single request's details. The
 * writes are claim, release, retry extraction, resend webhook, submit cart and reject. Apart from
 * a missing body on reject, this class makes no checks, so any other UserInputException or
 * ForbiddenAccessException comes from the component calls. As a default-scope Spring bean it is
 * one shared instance, so per-request state must not be kept in fields.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.cart.CartRequestSummary;
import com.cyralor.onerx.model.cart.RejectCartRequest;
import com.cyralor.onerx.model.cart.SubmitCartRequest;
import com.cyralor.onerx.service.component.cart.CartRequestComponent;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

/**
 * The pharmacy cockpit: the queue of cart requests a vendor's pharmacy works through,
 * the claim that stops two pharmacists editing one cart, and the extracted
 * prescription the rows are built from.
 */
@Path("/v1/cart-requests")
@Service
@Api(value = "Cart requests")
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class CartRequestService {

    /**
     * Bound by bean name rather than by type, so renaming the component bean breaks the wiring.
     * Every endpoint below delegates to this one instance.
     */
    @Resource(name = "cartRequestComponent")
    private CartRequestComponent cartRequestComponent;

    /**
     * The status, vendor and pharmacy order filters are passed on unchanged and are null when
     * absent. Only offset and limit get defaults, 0 and 20. A non-integer offset or limit fails
     * conversion in the JAX-RS runtime before this method runs.
     */
    @GET
    @ApiOperation(value = "The queue: one page of cart requests, total in X-Total-Count")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Bad request"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response search(@QueryParam("status") final String status,
                           @QueryParam("vendorId") final String vendorId,
                           @QueryParam("pharmacyOrderId") final String pharmacyOrderId,
                           @QueryParam("offset") @DefaultValue("0") final int offset,
                           @QueryParam("limit") @DefaultValue("20") final int limit)
                            throws UserInputException, ForbiddenAccessException {
        // The component returns the page and its total as a single pair. The key is this page's
        // rows and the value is the match count used for the header.
        final Map.Entry<List<CartRequestSummary>, Long> page =
                cartRequestComponent.search(status, vendorId, pharmacyOrderId, offset, limit);
        // The body carries only the list, so the total travels in a header. For example, a key of
        // 20 rows with a value of 57 sends those 20 rows and X-Total-Count: 57. Clients paging the
        // queue must read the header.
        return Response.ok().entity(page.getKey()).header("X-Total-Count", page.getValue()).build();
    }

    @GET
    @Path("/{id}")
    @ApiOperation(value = "One request with its Rx files, extraction and cart")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 404, message = "Not found")
        })
    public Response getDetails(@PathParam("id") final String id)
            throws UserInputException, ForbiddenAccessException {
        // Whatever the component returns becomes the 200 body. Nothing here checks whether the id
        // exists.
        return Response.ok(cartRequestComponent.getDetails(id)).build();
    }

    @POST
    @Path("/{id}/claim")
    @ApiOperation(value = "Claim a request, or keep your own claim alive")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Already claimed or closed"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response claim(@PathParam("id") final String id)
            throws UserInputException, ForbiddenAccessException {
        return Response.ok(cartRequestComponent.claim(id)).build();
    }

    @POST
    @Path("/{id}/release")
    @ApiOperation(value = "Give a claimed request back to the queue")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Released"),
            @ApiResponse(code = 400, message = "Not your claim"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response release(@PathParam("id") final String id)
            throws UserInputException, ForbiddenAccessException {
        // Release has no result to return, so the reply is 204 with an empty body. The retry and
        // resend endpoints below follow the same pattern.
        cartRequestComponent.release(id);
        return Response.noContent().build();
    }

    @POST
    @Path("/{id}/retry-extraction")
    @ApiOperation(value = "Read the prescription again after a failed extraction")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Started"),
            @ApiResponse(code = 400, message = "Not your claim, or already read"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response retryExtraction(@PathParam("id") final String id)
            throws UserInputException, ForbiddenAccessException {
        cartRequestComponent.retryExtraction(id);
        return Response.noContent().build();
    }

    @POST
    @Path("/{id}/resend-webhook")
    @ApiOperation(value = "Send the finished request's CART_CREATED / CART_REJECTED again")
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Sent"),
            @ApiResponse(code = 400, message = "Request not finished yet"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response resendWebhook(@PathParam("id") final String id)
            throws UserInputException, ForbiddenAccessException {
        cartRequestComponent.resendWebhook(id);
        return Response.noContent().build();
    }

    @GET
    @Path("/{id}/search-medicine")
    @ApiOperation(value = "Search the vendor's catalogue at the customer's pincode")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Not your claim, or no vendor search configured"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response searchMedicine(@PathParam("id") final String id,
                                   @QueryParam("q") final String searchText,
                                   @QueryParam("count") final Integer count)
                                            throws UserInputException, ForbiddenAccessException {
        // The search text and count are optional and passed through as given. Because count is a
        // boxed Integer, an absent count arrives as null rather than as a default, unlike the
        // queue's limit.
        return Response.ok(cartRequestComponent.searchMedicine(id, searchText, count)).build();
    }

    @POST
    @Path("/{id}/submit-cart")
    @ApiOperation(value = "Save the cart and send CART_CREATED to the vendor")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Invalid cart, or not your claim"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response submitCart(@PathParam("id") final String id,
                               final SubmitCartRequest request)
                                throws UserInputException, ForbiddenAccessException {
        // A missing body yields a null request. It is passed on as null items instead of failing
        // here, which leaves cart validation to the component.
        return Response.ok(cartRequestComponent.submitCart(
                id, request == null ? null : request.getItems())).build();
    }

    @POST
    @Path("/{id}/reject")
    @ApiOperation(value = "Reject the prescription and send CART_REJECTED to the vendor")
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "OK"),
            @ApiResponse(code = 400, message = "Invalid reason, or not your claim"),
            @ApiResponse(code = 403, message = "Forbidden")
        })
    public Response reject(@PathParam("id") final String id,
                           final RejectCartRequest request)
                            throws UserInputException, ForbiddenAccessException {
        // Unlike submitCart, a missing body is refused here, because reason and comment are read
        // from the request object. A body whose reason is null still reaches the component.
        if (request == null) {
            throw new UserInputException("reason is required.");
        }
        return Response.ok(cartRequestComponent.reject(
                id, request.getReason(), request.getComment())).build();
    }
}
