/*
 * Rejects a JAX-RS request with a 403 JSON body unless the caller may invoke the matched resource
 * method. AuthorizationFilterDynamicBinding registers it for each resource method whose class
 * simple name and method name are both absent from the skip properties. filter builds a permission
 * key from the resource class and method, then picks one credential. A bearer token from the
 * Authorization header or the idToken cookie goes to isAuthorized; otherwise the x-1rx-apikey
 * header goes to isClientAuthorized with the caller's address. Every failure ends in a single
 * abortWith call whose entity comes from prepareErrorResponse.
 */
package com.cyralor.onerx.auth.filter;

import static com.cyralor.onerx.auth.constants.AuthorizationConstants.AUTH_KEY_SEPARATOR;
import static com.cyralor.onerx.auth.constants.AuthorizationConstants.BEARER_PREFIX;
import static com.cyralor.onerx.auth.constants.AuthorizationConstants.HTTP_HEADER_AUTHORIZATION;
import static com.cyralor.onerx.auth.constants.AuthorizationConstants.ID_TOKEN;
import static com.cyralor.onerx.auth.constants.AuthorizationConstants.INSUFFICIENT_PERMISSION;
import static com.cyralor.onerx.auth.constants.AuthorizationConstants.INVALID_API_KEY;
import static com.cyralor.onerx.auth.constants.AuthorizationConstants.ONERX_API_KEY;

import com.cyralor.onerx.auth.component.AuthorizationComponent;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.InvalidApiKeyException;
import com.cyralor.onerx.common.model.ApiResponseStatus;
import com.cyralor.onerx.common.model.GenericResponseEntity;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.PathSegment;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * AuthorizationRequestFilter class is used as request filter. If path is secured then only filter
 * applied.
 * 
 * Filter class will check with authorization service to verify the user.
 */
@Configuration
public class AuthorizationRequestFilter implements ContainerRequestFilter {

    private static final Logger log = LogManager.getLogger(AuthorizationRequestFilter.class);

    /**
     * Does the permission lookups for both credential kinds; this filter only chooses the path and
     * maps the outcomes to responses.
     */
    @Autowired
    private AuthorizationComponent authorizationComponent;

    @Context
    private ResourceInfo resourceInfo;

    /**
     * Injected per request; used here only to read the request URI and the remote address.
     */
    @Context
    private HttpServletRequest httpRequest;

    /**
     * This is filter method called when securable method or resource comes.
     */
    @Override
    public void filter(final ContainerRequestContext requestContext) throws IOException {
        log.trace("Inside authorization request filter");
        // Lets the Swagger document through without credentials. Both the raw URI and the last
        // matched path segment must end in swagger.json, and that segment must not come from a
        // path parameter.
        if (httpRequest.getRequestURI().endsWith("swagger.json") && isSwaggerRequest(requestContext)) {
            return;
        }
        log.debug("checking authorization.(resource={}, operation={})", resourceInfo.getResourceClass().getSimpleName(),
                resourceInfo.getResourceMethod().getName());
        // Permission key of the form SimpleClassName.methodName; for example, a method list on
        // OrderResource gives OrderResource.list.
        String resource = resourceInfo.getResourceClass().getSimpleName() + AUTH_KEY_SEPARATOR
                + resourceInfo.getResourceMethod().getName();
        String bearerAuthorizationHeader = getBearerToken(requestContext);
        String apiKey = getApiKey(requestContext);

        // Neither credential is present, so the request is rejected at once with the generic
        // insufficient-permission message.
        if (StringUtils.isBlank(bearerAuthorizationHeader) && StringUtils.isBlank(apiKey)) {
            requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
                    .entity(prepareErrorResponse(INSUFFICIENT_PERMISSION)).type(MediaType.APPLICATION_JSON).build());
        } else {
            boolean isAuthorized = false;
            // Set when a catch block below has already aborted the request, so the final check
            // does not call abortWith a second time with a different message.
            boolean abort = false;

            // A bearer token wins over an API key when both are sent; the key is then ignored.
            if (StringUtils.isNotBlank(bearerAuthorizationHeader)) {
                isAuthorized = checkUserAuthorization(bearerAuthorizationHeader, resource);
            } else if (StringUtils.isNotBlank(apiKey)) {
                try {
                	// Only these two exceptions escape checkClientAuthorization, and each maps to
                	// its own message; any other failure arrives here as false.
                	isAuthorized = checkClientAuthorization(apiKey, resource);
				} catch (InvalidApiKeyException e) {
					requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
	                        .entity(prepareErrorResponse(INVALID_API_KEY)).type(MediaType.APPLICATION_JSON).build());
					abort = true;
				} catch (ForbiddenAccessException e) {
					// The exception's own message becomes the message in the response body.
					requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
	                        .entity(prepareErrorResponse(e.getMessage())).type(MediaType.APPLICATION_JSON).build());
					abort = true;
				}
            } 
           
            // Covers a false result from either path, including the user path, where every error
            // has already been turned into false.
            if ( ! abort && !isAuthorized) {
                requestContext.abortWith(Response.status(Response.Status.FORBIDDEN)
                        .entity(prepareErrorResponse(INSUFFICIENT_PERMISSION)).type(MediaType.APPLICATION_JSON).build());
            }
        }
    }

    /**
     * Get authorization header from http request. If the header is missing or blank, the idToken cookie is used.
     * 
     * @param requestContext
     * @return
     */
    private String getBearerToken(final ContainerRequestContext requestContext) {
        // A non-blank header is returned as it is, with no check that it starts with the bearer
        // prefix.
        String bearerAuthorizationHeader = requestContext.getHeaderString(HTTP_HEADER_AUTHORIZATION);
        if (StringUtils.isNotBlank(bearerAuthorizationHeader)) {
            return bearerAuthorizationHeader;
        } else {
            // get the idToken from cookie
            Cookie cookie = requestContext.getCookies().get(ID_TOKEN);
            // With no header and no idToken cookie the result is null, which the caller treats as
            // blank.
            if (cookie == null) {
                return null;
            }
            // The prefix makes the cookie value look like a header value. An empty cookie still
            // yields "Bearer ", which is not blank, so the user path is taken.
            bearerAuthorizationHeader = cookie.getValue();
            // need to append bearer to make compatable.
            bearerAuthorizationHeader = BEARER_PREFIX + bearerAuthorizationHeader;
        }
        return bearerAuthorizationHeader;
    }
    
    
    /**
     * True only if the last matched path segment ends in swagger.json and no path parameter value
     * does. A templated path such as /{name} that receives swagger.json is therefore not treated
     * as the Swagger document.
     */
    private boolean isSwaggerRequest(final ContainerRequestContext requestContext) {
        UriInfo uriInfo = requestContext.getUriInfo();
        List<PathSegment> segments = uriInfo.getPathSegments();
        if (segments.isEmpty() || !segments.get(segments.size() - 1).getPath().endsWith("swagger.json")) {
            return false;
        }
        for (List<String> values : uriInfo.getPathParameters().values()) {
            for (String value : values) {
                if (value != null && value.endsWith("swagger.json")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null when the header is absent.
     */
    private String getApiKey(final ContainerRequestContext requestContext) {
    	return requestContext.getHeaderString(ONERX_API_KEY);
    }

    /**
     * Method to check user authorization.
     * 
     * @param authHeader
     * @param resource
     * @return
     */
    private boolean checkUserAuthorization(final String authHeader, final String resource) {
        // Any Throwable, errors included, is logged and reported as not authorized instead of
        // being propagated.
        try {
            return authorizationComponent.isAuthorized(authHeader, resource);
        } catch (Throwable e) {
            log.warn("Error while checking authorization.", e);
        }
        return false;
    }
    
    /**
     * Method to check client authorization.
     * 
     * @param apiKey
     * @param resource
     * @return
     */
    private boolean checkClientAuthorization(final String apiKey, final String resource) throws InvalidApiKeyException, ForbiddenAccessException{
        try {
        	// The resolved address is passed to the component along with the key and the resource
        	// key.
        	String ipAddress = getClientIpAddress(httpRequest);
        	log.info("request received from ipaddres {}", ipAddress);
            return authorizationComponent.isClientAuthorized(apiKey, resource, ipAddress);
        } catch (InvalidApiKeyException e) {
        	// Rethrown so filter can report invalid keys and forbidden access with their own
        	// messages; any other Throwable below becomes false.
        	throw e;
        }  catch (ForbiddenAccessException e) {
        	throw e;
        } catch (Throwable e) {
            log.warn("Error while checking authorization.", e);
        }
        return false;
    }

    /**
     * Method to prepare error response
     * 
     * @param message
     * @return
     */
    private GenericResponseEntity<String> prepareErrorResponse(final String message) {
        GenericResponseEntity<String> responseEntity = new GenericResponseEntity<>();
        // The error body carries the 403 code and reason phrase next to the given message.
        ApiResponseStatus error = ApiResponseStatus.builder().message(message).code(Response.Status.FORBIDDEN.getStatusCode())
                .status(Response.Status.FORBIDDEN.getReasonPhrase()).build();
        responseEntity.setError(error);
        return responseEntity;
    }
    
    /**
     * Returns null if reading the address throws.
     */
    private static String getClientIpAddress(final HttpServletRequest request) {
    	   
    	try {
    		 String ipAddress = request.getRemoteAddr();
    	        
    	        // keep only the first address of a forwarded chain
    	        if(StringUtils.isNotEmpty(ipAddress) && (ipAddress.contains(","))) {
    	        	ipAddress = ipAddress.split(",")[0];
    	        }

    	        return ipAddress;
    	} catch(Exception e) {
    		log.error("Errro while getting ip address of the request.", e);
    	}
    	return null;
    }

}
