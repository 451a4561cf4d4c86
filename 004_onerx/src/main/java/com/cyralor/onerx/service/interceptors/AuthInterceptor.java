package com.cyralor.onerx.service.interceptors;

import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.service.pojo.JwtAuthToken;
import com.cyralor.onerx.service.repository.AuthenticationRepository;
import com.cyralor.onerx.service.repository.AuthorizationRepository;
import com.cyralor.onerx.service.repository.UserRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Component
public class AuthInterceptor implements HandlerInterceptor {

    private static final Logger log = LogManager.getLogger(AuthInterceptor.class);

    private static final ThreadLocal<AuthenticatedUser> userContext = new ThreadLocal<>();

    @Resource(name = "authenticationRepository")
    private AuthenticationRepository authenticationRepository;

    @Value("${app.authorization.enabled:true}")
    private boolean appAuthorizationEnabled;


    @Resource(name = "authorizationRepository")
    private AuthorizationRepository authorizationRepository;

    @Resource(name = "userRepository")
    private UserRepository userRepository;

    @Override
    public boolean preHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler)
            throws Exception {

        // If authorization is not enabled, set the authorized flag to true and allow the request.
        if (!appAuthorizationEnabled) {
            request.setAttribute("authorized", true);
            return true;
        }

        // If it is an API which is public, then no idToken validation is required.
        if (!(request.getRequestURI().contains("/app/auth/")
                || request.getRequestURI().contains("/app/chemists/c/")
                || request.getRequestURI().contains("/chemists/consultation/")
                || request.getRequestURI().contains("/app/fitness/verify/")
                || request.getRequestURI().contains("/swagger-ui.html")
                || request.getRequestURI().contains("/swagger.json")
                || request.getRequestURI().contains("/webjars/")
                || request.getRequestURI().contains("/csrf")
                || request.getRequestURI().contains("/swagger-resources")
                || request.getRequestURI().contains("/app/error")
                || request.getRequestURI().startsWith("/assets")
                || request.getRequestURI().startsWith("/error")
                || request.getRequestURI().endsWith(".css")
                || request.getRequestURI().endsWith(".png")
                || request.getRequestURI().endsWith(".ico")
                || request.getRequestURI().endsWith(".js")
                || request.getRequestURI().endsWith("/initiate-video-call")
                || request.getRequestURI().contains("/callback-request")
        )) {
            // Check if the idToken exists in the cookie.
            final String idToken = OneRxUtil.getCookieValue(request, "idToken");

            // If the idToken is missing, return an error response.
            if (StringUtils.isBlank(idToken)) {
                return prepareErrorResponse(request, response);
            }

            final JwtAuthToken jwtAuthToken;
            try {
                // Validate the idToken to extract its authentication data.
                jwtAuthToken = authenticationRepository.validateIdToken(idToken);
            } catch (final ForbiddenAccessException fe) {
                // Invalid idToken, return an error response.
                return prepareErrorResponse(request, response);
            }

            // Get authenticated user details from the token.
            final AuthenticatedUser authenticatedUser = jwtAuthToken.getTokenData();

            // Validate if the user is authorized to access the APIs based on their role.
            if (validateAccess(request, response, authenticatedUser)) {
                request.setAttribute("authorized", true);
                // Set the user context for the current request thread.
                userContext.remove();
                userContext.set(authenticatedUser);
                return true;
            }
            // If access is not granted, return an error response.
            return prepareErrorResponse(request, response);
        }
        return true;
    }

    @Override
    public void postHandle(final HttpServletRequest request, final HttpServletResponse response, final Object handler,
                           final ModelAndView modelAndView) throws Exception {
        if (modelAndView != null) {
            final String idToken = OneRxUtil.getCookieValue(request, "idToken");
            if (StringUtils.isNotBlank(idToken)) {
                final AuthenticatedUser jwtBasedUser = new JwtAuthToken(idToken).getTokenData();
                modelAndView.addObject("loggedInUser", jwtBasedUser);
            }
        }
    }

    @Override
    public void afterCompletion(final HttpServletRequest request, final HttpServletResponse response,
                                final Object handler,
                                final Exception ex) {
        userContext.remove();
    }

    /**
     * Validates if the authenticated user has access to the requested API based on their role and request URI.
     *
     * @param request           The HTTP request to validate access for.
     * @param response          The HTTP response of the request.
     * @param authenticatedUser The authenticated user whose access is being validated.
     * @return true if the user has access to the requested resource, false otherwise.
     */
    private boolean validateAccess(final HttpServletRequest request, final HttpServletResponse response,
                                   final AuthenticatedUser authenticatedUser) {

        // These roles can access all resources, so grant access unconditionally.
        if (authenticatedUser.getRoleId().equals("1") || authenticatedUser.getRoleId().equals("2")
                || authenticatedUser.getRoleId().equals("5") || authenticatedUser.getRoleId().equals("6")
                || authenticatedUser.getRoleId().equals("7") || authenticatedUser.getRoleId().equals("9")
                || authenticatedUser.getRoleId().equals("8")) {
            return true;
        } else if (authenticatedUser.getRoleId().equals("11")) {
            return request.getRequestURI().contains("/cart-requests")
                    || request.getRequestURI().endsWith("/admin/webhooks")
                    || request.getRequestURI().endsWith("/dashboard")
                    || request.getRequestURI().contains("/profile");
        } else if (authenticatedUser.getRoleId().equals("10")) {
            return request.getRequestURI().contains("/chemists") || request.getRequestURI().endsWith("/dashboard");
        } else if (authenticatedUser.getRoleId().equals("3")
                || authenticatedUser.getRoleId().equals("4")) {

            /*
             * Roles 3 and 4 can access the approval count, patient, fitness, appointment, prescription,
             * schedule, dashboard, profile, medicine, notification and websocket APIs.
             */
            return request.getRequestURI().endsWith("/doctors/my-approval-count")
                    || request.getRequestURI().contains("/patients")
                    || request.getRequestURI().contains("/fitness")
                    || request.getRequestURI().contains("/appointments")
                    || request.getRequestURI().endsWith("/prescription-configuration")
                    || request.getRequestURI().endsWith("/prescription")
                    || request.getRequestURI().contains("/prescriptions")
                    || request.getRequestURI().contains("/schedules")
                    || request.getRequestURI().contains("/dashboard")
                    || request.getRequestURI().contains("/profile")
                    || request.getRequestURI().contains("/medicines")
                    || request.getRequestURI().contains("/notifications")
                    || request.getRequestURI().contains("/ws/")
                    || request.getRequestURI().contains("/wss/")
                    || request.getRequestURI().contains("/rx-websocket/");
        }
        return false; // No access for any other role
    }
    /**
     * Marks the request as not authorized by setting the "authorized" request attribute to false
     * and returns true so that the request continues processing.
     *
     * @param request  The {@link HttpServletRequest} object representing the client's request.
     * @param response The {@link HttpServletResponse} object of the request.
     * @return always true.
     * @throws IOException If an I/O error occurs.
     */
    private boolean prepareErrorResponse(final HttpServletRequest request,
                                         final HttpServletResponse response) throws IOException {
        log.debug("Invalid authorization token.");
        request.setAttribute("authorized", false);
        // no one signed in: the controllers' getters answer blank (UserController then sends to the sign-in page)
        userContext.set(new AuthenticatedUser());
        return true;
    }

    public static AuthenticatedUser getUserContext() {
        return userContext.get();
    }

    public static void setUserContext(final AuthenticatedUser user) {
        userContext.set(user);
    }

    public static void clearUserContext() {
        userContext.remove();
    }
}
