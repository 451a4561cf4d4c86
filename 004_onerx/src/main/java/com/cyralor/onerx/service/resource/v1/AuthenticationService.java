/*
 * Serves the authentication REST endpoints: password login from a Basic header, OTP login, client
 * sessions and one-time session URLs from an API key, forgot-password and reset flows, sending and
 * resending login OTPs, token refresh, logout and API-key token generation. Each endpoint checks
 * its input, hands the work to AuthenticationComponent or UserComponent, and wraps the result in a
 * response object. Endpoints that open a session also set idToken and refreshToken as HttpOnly
 * cookies, using the injected domain, lifetimes and secure flag. Logout reads the idToken cookie
 * from the injected servlet request, passes it to markBlackListed, then expires both cookies.
 */
package com.cyralor.onerx.service.resource.v1;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.model.BooleanResponse;
import com.cyralor.onerx.model.StringResponse;
import com.cyralor.onerx.model.authentication.CreateClientSessionUrlRequest;
import com.cyralor.onerx.model.authentication.ForgotPasswordLinkRequest;
import com.cyralor.onerx.model.authentication.GenerateTokenRequest;
import com.cyralor.onerx.model.authentication.GenerateTokenResponse;
import com.cyralor.onerx.model.authentication.LoginRequest;
import com.cyralor.onerx.model.authentication.OtpRequest;
import com.cyralor.onerx.model.authentication.OtpVerificationRequest;
import com.cyralor.onerx.model.authentication.OtpVerificationResponse;
import com.cyralor.onerx.model.authentication.PasswordResetLinkRequest;
import com.cyralor.onerx.model.authentication.PasswordResetRequest;
import com.cyralor.onerx.model.authentication.RefreshTokenRequest;
import com.cyralor.onerx.model.authentication.Session;
import com.cyralor.onerx.model.authentication.SessionResponse;
import com.cyralor.onerx.model.user.CreateUserRequest;
import com.cyralor.onerx.service.component.AuthenticationComponent;
import com.cyralor.onerx.service.component.UserComponent;
import com.cyralor.onerx.service.component.UserContext;
import com.cyralor.onerx.service.component.otp.OTPComponent;
import com.cyralor.onerx.service.util.OneRxUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.CookieParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Path("/v1/auth")
@Service
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "User authentication", produces = MediaType.APPLICATION_JSON)
public class AuthenticationService extends UserContext {

    private static final Logger log = LogManager.getLogger(AuthenticationService.class);

    /**
     * Cookie domain used for every cookie this class sets or clears. The default after the colon
     * applies only when the property is absent.
     */
    @Value("${onerx.domain.url:*.company.example}")
    private String domain;

    /**
     * Lifetime in seconds of the idToken cookie set by login, otp-login and refresh. The default
     * of 3600 is one hour.
     */
    @Value("${onerx.auth.cookies.id_token.expiry.time:3600}")
    private int idTokenCookieExpiryTimeSeconds;

    /**
     * Lifetime in seconds of the refreshToken cookie set by login, otp-login and
     * client-user-session. The default of 2592000 is 30 days, so the refresh cookie far outlives
     * the idToken cookie.
     */
    @Value("${onerx.auth.cookies.refresh_token.expiry.time:2592000}")
    private int refreshTokenCookieExpiryTimeSeconds;

    /**
     * Used only as the idToken cookie lifetime in createClientUserSession. The default of 86400 is
     * one day, instead of the one hour used by the other sign-in paths.
     */
    @Value("${onerx.auth.sessioncookies.id_token.expiry.time:86400}")
    private int sessionCookieExpiryTimeSeconds;

    /**
     * Secure flag for the cookies created when a session starts. createLogoutResponse does not
     * read this field and passes true directly.
     */
    @Value("${onerx.auth.cookies.secure:true}")
    private boolean isSecure;

    @Resource(name = "authenticationComponent")
    private AuthenticationComponent authenticationComponent;

    @Resource(name = "userComponent")
    private UserComponent userComponent;

    @Resource(name = "otpComponent")
    private OTPComponent otpComponent;

    /**
     * Injected by JAX-RS and read only by logout, to get the idToken cookie from the raw request.
     */
    @Context
    private HttpServletRequest httpRequest;

    @POST
    @Path("/login")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "Authorization", required = true, dataType = "string", paramType = "header")})
    @ApiOperation(value = "Log in a user.", response = SessionResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = SessionResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = SessionResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = SessionResponse.class)})
    public Response login(@Context final HttpHeaders headers)
            throws UserInputException, SystemException, ForbiddenAccessException {

        String authorizationHeader = headers.getHeaderString(HttpHeaders.AUTHORIZATION);
        // A missing or blank Authorization header returns a bodiless 500 straight away rather than
        // throwing, so no credentials are decoded or logged.
        if (StringUtils.isBlank(authorizationHeader)) {
            return Response.serverError().build();
        }

        // Throws UserInputException if the header lacks the "Basic " prefix or the decoded text
        // has no colon.
        LoginRequest loginRequest = getLoginDetailsFromheader(authorizationHeader);

        log.info("Processing login request of user. (userName={})", loginRequest.getUsername());
        // The result of login is not used. Token generation on the next line runs only if this
        // call returns without throwing.
        authenticationComponent.login(loginRequest, false);
        Session sessionInfo = authenticationComponent.generateSessionToken(loginRequest.getUsername(), false);

        // The session goes both in the JSON body and in the cookies, so callers that ignore
        // cookies can still read the tokens.
        SessionResponse responseEntity = new SessionResponse();
        responseEntity.setData(sessionInfo);

        // SameSite is appended to the value because NewCookie has no attribute for it
        NewCookie idToken = new NewCookie("idToken", sessionInfo.getIdToken() + ";SameSite=Strict",
                "/", domain, null, idTokenCookieExpiryTimeSeconds, isSecure, true);

        // Built like the idToken cookie but with the refresh lifetime. With the defaults, the
        // idToken expires after 3600 s while this one lasts 2592000 s, which leaves the /refresh
        // endpoint able to issue new idTokens.
        NewCookie refreshToken = new NewCookie("refreshToken",
                sessionInfo.getRefreshToken() + ";SameSite=Strict", "/", domain, null,
                refreshTokenCookieExpiryTimeSeconds, isSecure, true);

        return Response.ok(responseEntity).cookie(idToken, refreshToken).build();
    }

    @POST
    @Path("/client-user-session/{userId}")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "x-1rx-apikey", required = true, dataType = "string", paramType = "header")})
    @ApiOperation(value = "Create web app session token", response = SessionResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = SessionResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = SessionResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden.", response = SessionResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = SessionResponse.class)})
    public Response createClientUserSession(@Context final HttpHeaders headers, @PathParam("userId") final String uid)
            throws UserInputException, SystemException, ForbiddenAccessException {

        String apiKey = headers.getHeaderString("x-1rx-apikey");
        // A blank API key returns a bodiless 500 here, whereas createClientUserSessionOneTimeUrl
        // throws ForbiddenAccessException for the same case.
        if (StringUtils.isBlank(apiKey)) {
            return Response.serverError().build();
        }

        log.info("Processing create client session request of client.");
        // The path value uid is passed on unchecked; the component receives both it and the API
        // key.
        Session sessionInfo = authenticationComponent.createClientUserSession(apiKey, uid);

        SessionResponse responseEntity = new SessionResponse();
        responseEntity.setData(sessionInfo);

        // Unlike login, these cookie values carry no SameSite suffix, and the idToken lifetime
        // comes from sessionCookieExpiryTimeSeconds (86400 s by default).
        NewCookie idToken = new NewCookie("idToken", sessionInfo.getIdToken(), "/", domain, null,
                sessionCookieExpiryTimeSeconds, isSecure, true);

        NewCookie refreshToken = new NewCookie("refreshToken", sessionInfo.getRefreshToken(), "/",
                domain, null, refreshTokenCookieExpiryTimeSeconds, isSecure, true);

        return Response.ok(responseEntity).cookie(idToken, refreshToken).build();
    }

    @POST
    @Path("/client-user-session-url")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "x-1rx-apikey", required = true, dataType = "string", paramType = "header")})
    @ApiOperation(value = "Create web app session url", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = StringResponse.class),
            @ApiResponse(code = 403, message = "Access Forbidden.", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class)})
    public Response createClientUserSessionOneTimeUrl(@Context final HttpHeaders headers,
            final CreateClientSessionUrlRequest createClientSessionUrl)
            throws UserInputException, SystemException, ForbiddenAccessException {

        String apiKey = headers.getHeaderString("x-1rx-apikey");
        if (StringUtils.isBlank(apiKey)) {
            // Thrown as ForbiddenAccessException, which matches the 403 declared in the API
            // annotations.
            throw new ForbiddenAccessException("x-1rx-apikey is missing.");
        }

        log.info("Processing create client session url request of client.");
        // The component builds the URL from the API key and the request body; this method only
        // wraps the returned string.
        String url = authenticationComponent.createClientUserSessionOneTimeUrl(apiKey, createClientSessionUrl);
        StringResponse response = new StringResponse(url, null);

        return Response.ok(response).build();
    }

    @POST
    @Path("/otp-login")
    @ApiOperation(value = "Log in a user by OTP.", response = SessionResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = SessionResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = SessionResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = SessionResponse.class)})
    public Response otpLogin(final OtpVerificationRequest otpLoginRequest) throws UserInputException, SystemException {

        // A null body and a body with a blank username or OTP both fail with the same message, so
        // callers cannot tell which check failed.
        if (null == otpLoginRequest) {
            throw new UserInputException("Invalid login request");
        }
        if (StringUtils.isBlank(otpLoginRequest.getUsername()) || StringUtils.isBlank(otpLoginRequest.getOtp())) {
            throw new UserInputException("Invalid login request");
        }
        log.info("Processing login request of user. (userName={})", otpLoginRequest.getUsername());

        // A single component call both verifies the OTP and produces the session, whereas password
        // login needs two calls.
        Session sessionInfo = authenticationComponent.otpLogin(otpLoginRequest);

        SessionResponse responseEntity = new SessionResponse();
        responseEntity.setData(sessionInfo);

        // Cookie names, path, SameSite suffix and lifetimes match login, so both sign-in paths
        // leave the client in the same cookie state.
        NewCookie idToken = new NewCookie("idToken", sessionInfo.getIdToken() + ";SameSite=Strict",
                "/", domain, null, idTokenCookieExpiryTimeSeconds, isSecure, true);

        NewCookie refreshToken = new NewCookie("refreshToken",
                sessionInfo.getRefreshToken() + ";SameSite=Strict", "/", domain, null,
                refreshTokenCookieExpiryTimeSeconds, isSecure, true);

        return Response.ok(responseEntity).cookie(idToken, refreshToken).build();
    }

    @POST
    @Path("/forgot-password")
    @ApiOperation(value = "Request for forgot password.", response = String.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class)})
    public Response forgotPasswordRequest(final OtpVerificationRequest forgotPasswordRequest)
            throws UserInputException, ResourceNotFoundException {

        // Reuses OtpVerificationRequest, but only the username is required here; the OTP field is
        // not checked.
        if (null == forgotPasswordRequest) {
            throw new UserInputException("Invalid login request");
        }

        if (StringUtils.isBlank(forgotPasswordRequest.getUsername())) {
            throw new UserInputException("Invalid forgot password request");
        }

        log.info("Processing forgot password request of user. (userName={})", forgotPasswordRequest.getUsername());

        // The component's OtpVerificationResponse is returned as the body unchanged.
        OtpVerificationResponse response = authenticationComponent.requestForgotPassword(forgotPasswordRequest);
        return Response.ok(response).build();
    }

    @POST
    @Path("/password-reset")
    @ApiOperation(value = "Confirm for password change.", response = String.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Password Changed successfully.", response = ApiResponseStatus.class),
            @ApiResponse(code = 400, message = "Invalid inputs.", response = ApiResponseStatus.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = ApiResponseStatus.class)})
    public Response confirmPasswordChange(final PasswordResetRequest request)
            throws UserInputException, SystemException {

        if (null == request) {
            throw new UserInputException("Invalid login request");
        }

        // The OTP and new password must be non-blank. The username is not checked and is only
        // logged, so it can appear as null in the log.
        if (StringUtils.isBlank(request.getOtp())) {
            throw new UserInputException("Invalid forgot password request");
        }

        if (StringUtils.isBlank(request.getPassword())) {
            throw new UserInputException("Invalid password");
        }

        log.info("Processing password change request of user. (userName={})", request.getUsername());
        // The component performs the OTP check and the password change.
        userComponent.changePasswordWithOtp(request);
        return Response.ok().build();
    }

    @POST
    @Path("/forgot-password-link")
    @ApiOperation(value = "Request forgot-password verification link.", response = String.class)
    public Response forgotPasswordLinkRequest(final ForgotPasswordLinkRequest request) throws UserInputException {

        // The null check runs first, so getUsername is never called on a null request.
        if (null == request || StringUtils.isBlank(request.getUsername())) {
            throw new UserInputException("Invalid forgot password request");
        }

        log.info("Processing forgot password link request. (userName={})", request.getUsername());
        // Nothing is returned from the component, so a successful call yields a 200 with no body.
        authenticationComponent.requestForgotPasswordLink(request);

        return Response.ok().build();
    }

    @POST
    @Path("/password-reset-link")
    @ApiOperation(value = "Reset password via verification link.", response = String.class)
    public Response confirmPasswordChangeWithLink(final PasswordResetLinkRequest request)
            throws UserInputException, SystemException {

        // Only a null body is rejected here; the request's fields are passed to
        // changePasswordWithLink unchecked.
        if (null == request) {
            throw new UserInputException("Invalid password reset request");
        }

        log.info("Processing password change via link.");
        userComponent.changePasswordWithLink(request);
        return Response.ok().build();
    }

    @POST
    @Path("/send-otp")
    @ApiOperation(value = "Send Otp for login", response = BooleanResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response sendLoginOtp(final OtpRequest otpRequest)
            throws UserInputException, SystemException {

        // Same two checks as resendOtp: a null body, or a blank username, gives
        // UserInputException.
        if (null == otpRequest) {
            throw new UserInputException("Invalid request");
        }
        if (StringUtils.isBlank(otpRequest.getUsername())) {
            throw new UserInputException("Invalid request");
        }
        log.info("Processing login request of user. (userName={})", otpRequest.getUsername());

        authenticationComponent.sendLoginOtp(otpRequest);
        // The body is always true when sendLoginOtp returns; a failure reaches the client only as
        // a thrown exception.
        BooleanResponse responseEntity = new BooleanResponse(true, null);
        return Response.ok(responseEntity).build();
    }

    @POST
    @Path("/resend-otp")
    @ApiOperation(value = "Resend otp for login.", response = BooleanResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged in successfully.", response = BooleanResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = BooleanResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = BooleanResponse.class)})
    public Response resendOtp(final OtpRequest otpRequest)
            throws UserInputException, SystemException {

        if (null == otpRequest) {
            throw new UserInputException("Invalid request");
        }
        if (StringUtils.isBlank(otpRequest.getUsername())) {
            throw new UserInputException("Invalid request");
        }
        log.info("Processing login request of user. (userName={})", otpRequest.getUsername());

        // Shaped exactly like sendLoginOtp, except that the component's resend method is called.
        authenticationComponent.resendLoginOtp(otpRequest);
        BooleanResponse responseEntity = new BooleanResponse(true, null);
        return Response.ok(responseEntity).build();
    }

    @POST
    @Path("/refresh")
    @ApiOperation(value = "Refresh access tokens.", response = SessionResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Access tokens refreshed successfully.", response = SessionResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = SessionResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = SessionResponse.class)})
    public Response getRefreshToken(@CookieParam("refreshToken") final String refreshToken)
            throws SystemException, UserInputException, ForbiddenAccessException {

        log.info("Processing refresh token request.");

        // The refresh token is read from the refreshToken cookie, not the JSON body, so a missing
        // cookie fails here with UserInputException.
        if (StringUtils.isBlank(refreshToken)) {
            throw new UserInputException("invalid or empty refresh token found.");
        }

        // The cookie value is wrapped in a RefreshTokenRequest before the component is called.
        Session sessionInfo = authenticationComponent.refreshTokens(new RefreshTokenRequest(refreshToken));
        SessionResponse apiResponse = new SessionResponse();
        apiResponse.setData(sessionInfo);

        // Only the idToken cookie is reissued, with no SameSite suffix. The refreshToken cookie
        // the client holds is left untouched.
        NewCookie idToken = new NewCookie("idToken", sessionInfo.getIdToken(), "/", domain, null,
                idTokenCookieExpiryTimeSeconds, isSecure, true);

        return Response.ok(apiResponse).cookie(idToken).build();
    }

    @POST
    @Path("/logout")
    @ApiOperation(value = "Log out a user.", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User logged out successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid user inputs.", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class)})
    public Response logout() throws SystemException, UserInputException, ForbiddenAccessException {

        // The cookie is read through OneRxUtil from the servlet request instead of a @CookieParam,
        // and its value is passed to markBlackListed as returned.
        String idTokenCookie = OneRxUtil.getCookieValue(httpRequest, "idToken");
        // Blacklisting runs before the clearing response is built. If it throws, the client
        // receives no cookie-clearing response.
        authenticationComponent.markBlackListed(idTokenCookie);
        return createLogoutResponse();
    }

    @POST
    @Path("/signup")
    @ApiOperation(value = "Sign up a user", response = StringResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "User signed up successfully.", response = StringResponse.class),
            @ApiResponse(code = 400, message = "Invalid signup inputs.", response = StringResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = StringResponse.class)})
    public Response signup(final CreateUserRequest createUserRequest) throws UserInputException, SystemException {
        return Response.ok().build();
    }

    @POST
    @Path("/generate-token")
    @ApiOperation(value = "Generate access token using api key", response = GenerateTokenResponse.class)
    @ApiResponses(value = {
            @ApiResponse(code = 200, message = "Token generated successfully.", response = GenerateTokenResponse.class),
            @ApiResponse(code = 401, message = "Invalid inputs.", response = GenerateTokenResponse.class),
            @ApiResponse(code = 403, message = "Access forbidden.", response = GenerateTokenResponse.class),
            @ApiResponse(code = 500, message = "Internal server error.", response = GenerateTokenResponse.class)})
    public Response generateTokenUsingApiKey(final GenerateTokenRequest generateTokenRequest) {

        // Converts each checked exception from the component into its own status and message body,
        // so this method declares no exceptions.
        try {
            String token = authenticationComponent.generateTokenUsingApiKey(generateTokenRequest);
            GenerateTokenResponse generateTokenResponse = new GenerateTokenResponse(token);
            return Response.ok(generateTokenResponse).build();
        } catch (ForbiddenAccessException e) {
            // A ForbiddenAccessException becomes a 403 whose first field is
            // Status.FORBIDDEN.name() lowercased, that is "forbidden".
            log.error(e);
            return Response.status(Status.FORBIDDEN).entity(new GenerateTokenResponse(
                    Status.FORBIDDEN.name().toLowerCase(), "Invalid secret key provided")).build();
        } catch (UserInputException e) {
            // A UserInputException becomes a 401 labelled "unauthorized", even though the
            // exception type suggests a bad input.
            log.error(e);
            return Response.status(Status.UNAUTHORIZED).entity(new GenerateTokenResponse(
                    Status.UNAUTHORIZED.name().toLowerCase(), "User key is mandatory to make request")).build();
        } catch (SystemException e) {
            // A SystemException becomes a 500 labelled "internal_server_error", the lowercased
            // enum name, with underscores kept.
            log.error(e);
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity(new GenerateTokenResponse(
                    Status.INTERNAL_SERVER_ERROR.name().toLowerCase(), "Something went wrong")).build();
        }
    }

    /**
     * Splits Basic credentials into username and password. For example, a token that decodes to
     * "user:pa:ss" gives username "user" and password "pa:ss".
     */
    private LoginRequest getLoginDetailsFromheader(final String authorizationHeader) throws UserInputException {

        // The caller has already rejected blank headers, so the header is non-null when
        // stripBasicToken calls startsWith on it.
        String basicAuthToken = stripBasicToken(authorizationHeader);

        String decodedString;
        try {
            // Decoded bytes are read as UTF-8. UTF-8 is a charset every Java platform must
            // support, so the catch branch below exists only to satisfy the checked exception.
            decodedString = new String(Base64.getDecoder().decode(basicAuthToken), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            throw new UserInputException("Invalid authorization header.");
        }

        // Only the first colon splits the text, so passwords may contain colons but usernames
        // cannot. A leading colon yields an empty username, which is passed on as is.
        int index = decodedString.indexOf(":");

        // Text with no colon at all, such as "userpass", is rejected as an invalid header.
        if (index == -1) {
            throw new UserInputException("Invalid authorization header.");
        }

        String username = decodedString.substring(0, index);
        String password = decodedString.substring(index + 1);

        return new LoginRequest(username, password);
    }

    /**
     * The prefix match is case-sensitive and needs exactly one space. "basic abc", "Basic  abc"
     * (two spaces) and "Bearer abc" are all handled differently: the first and last throw, while
     * the second keeps a leading space in the token.
     */
    private String stripBasicToken(final String token) throws UserInputException {

        if (!token.startsWith("Basic ")) {
            throw new UserInputException("Invalid authorization header found.");
        }

        return token.substring("Basic ".length());
    }

    /**
     * Builds the logout body and two clearing cookies. Name, path and domain must match the
     * cookies set at sign-in, or the client keeps the original cookies.
     */
    private Response createLogoutResponse() {
        StringResponse response = new StringResponse("User logged out successfully.", null);

        // Zero max-age makes the client drop both cookies
        NewCookie idToken = new NewCookie("idToken", null, "/", domain, null, 0, true, true);

        NewCookie refreshToken = new NewCookie("refreshToken", null, "/", domain, null, 0, true,
                true);

        // The success message is returned as a StringResponse with a null second argument, along
        // with both clearing cookies.
        return Response.ok(response).cookie(idToken, refreshToken).build();
    }
}
