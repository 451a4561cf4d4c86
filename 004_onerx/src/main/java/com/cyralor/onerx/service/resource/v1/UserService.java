/*
 * A JAX-RS resource under /v1/users that reads and writes JSON and sends each call on to the
 * injected UserComponent. Create, search and get pass the vendor id from the inherited UserContext
 * along with the request. Password change passes the current user's id instead. Each result is
 * wrapped in its response type, with null as the second constructor argument, and returned as HTTP
 * 200. No state is kept between calls besides the injected component.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.authentication.ChangePasswordRequest;
import com.cyralor.onerx.model.search.DataTableSearchRequest;
import com.cyralor.onerx.model.search.SearchUserResponse;
import com.cyralor.onerx.model.user.CreateUserRequest;
import com.cyralor.onerx.model.user.UserResponse;
import com.cyralor.onerx.service.component.UserComponent;
import com.cyralor.onerx.service.component.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.annotation.Resource;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Service;

/**
 * The back-office users (the page /app/users): create one, search them, read one, and the
 * logged-in user's own password change (the page /app/profile/change-password). A vendor's admin
 * sees only the users of the vendor; ROOT sees all.
 */
@Path("/v1/users")
@Service
@Api("Users")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class UserService extends UserContext {

    /**
     * Injected by bean name, so a second UserComponent bean under another name is not picked up
     * here. All user logic lives behind it.
     */
    @Resource(name = "userComponent")
    private UserComponent userComponent;

    @POST
    @ApiOperation(value = "Create a user", response = UserResponse.class)
    @ApiResponses(value = { @ApiResponse(code = 200, message = "User created.", response = UserResponse.class),
            @ApiResponse(code = 400, message = "Invalid inputs."), @ApiResponse(code = 403, message = "Access Forbidden") })
    public Response createUser(final CreateUserRequest request) throws UserInputException {
        // Without this check, request.getEmail() would throw a NullPointerException. The check
        // turns a missing body into a UserInputException instead, which the ApiResponses list as
        // 400.
        if (request == null) {
            throw new UserInputException("Request cannot be null");
        }
        // Both checks come from UserContext and run before createUser. A bad email or mobile
        // number therefore stops the call before anything is created.
        validateEmail(request.getEmail());
        validatePhoneNumber(request.getMobile());
        return Response.ok(new UserResponse(userComponent.createUser(request, getVendorId()), null)).build();
    }

    @POST
    @Path("/search")
    @ApiOperation(value = "Search users", response = SearchUserResponse.class)
    public Response searchUsers(final DataTableSearchRequest request) throws UserInputException {
        // No null check here, unlike createUser: the request goes to searchUsers as it arrives,
        // together with the caller's vendor id.
        return Response.ok(new SearchUserResponse(userComponent.searchUsers(request, getVendorId()), null)).build();
    }

    @GET
    @Path("/{userId}")
    @ApiOperation(value = "Get a user", response = UserResponse.class)
    public Response getUser(@PathParam("userId") final String userId) throws ResourceNotFoundException {
        // The userId comes only from the path. The component gets the caller's vendor id with it
        // and declares ResourceNotFoundException for an unknown user.
        return Response.ok(new UserResponse(userComponent.getUser(userId, getVendorId()), null)).build();
    }

    @PUT
    @Path("/change-password")
    @ApiOperation(value = "Change the logged-in user's password", response = BooleanResponse.class)
    public Response changePassword(final ChangePasswordRequest request) throws UserInputException, ForbiddenAccessException {
        // The target user is taken from the caller's own context, not from the request. A caller
        // can therefore change only their own password.
        userComponent.changePassword(getUserId(), request);
        return Response.ok(new BooleanResponse(true, null)).build();
    }
}
