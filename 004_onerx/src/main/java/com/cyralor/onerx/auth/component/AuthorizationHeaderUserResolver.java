/*
 * Resolves the authenticated user for the current thread and keeps it in a static ThreadLocal that
 * resolve reads back as an Optional. setUser stores a user passed in. Otherwise it derives one
 * from the request in a fixed order: a bearer JWT in the Authorization header, then the
 * x-1rx-apikey header looked up in the vendor repository, then an idToken cookie validated as a
 * JWT. A failure or an unknown key leaves no user stored, so callers must handle an empty result.
 */
package com.cyralor.onerx.auth.component;

import com.cyralor.onerx.auth.constants.AuthorizationConstants;
import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.service.entity.VendorEntity;
import com.cyralor.onerx.service.repository.AuthenticationRepository;
import com.cyralor.onerx.service.repository.AuthorizationRepository;
import com.cyralor.onerx.service.repository.VendorRepository;
import com.cyralor.onerx.service.util.OneRxUtil;

import java.util.Optional;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.lang.Nullable;

public class AuthorizationHeaderUserResolver implements UserResolver {
    private static final Logger log = LogManager.getLogger(AuthorizationHeaderUserResolver.class);
    private static final ThreadLocal<AuthenticatedUser> userThreadLocal = new ThreadLocal<>();
    
    @Context
    private HttpServletRequest httpRequest;
    @Resource(name = "authorizationRepository")
    private AuthorizationRepository authorizationRepository;
    @Resource(name = "vendorRepository")
    private VendorRepository vendorRepository;
    @Resource(name = "authenticationRepository")
    private AuthenticationRepository authenticationRepository;

    @Override
    public Optional<AuthenticatedUser> resolve() {
        return Optional.ofNullable(userThreadLocal.get());
    }
    
    @Override
    public void setUser(final HttpServletRequest request, @Nullable final HttpServletResponse response, @Nullable final AuthenticatedUser user) {
        // A user passed in explicitly is stored as is, and the request is not read.
        if (user != null) {
            log.debug("set input user={}",user);
            userThreadLocal.set(user);
        } else {//if no user provided explicitly to the methods then try to get it from request if any tokens saved.
            setUser(request);
        }
    }
    
    private void setUser(final HttpServletRequest request){
        // Cleared first, so every path that fails or finds nothing ends with an empty result, not
        // a user from an earlier call on this thread.
        userThreadLocal.remove();
        // A present Authorization header decides the outcome on its own: if it is not a valid
        // bearer token, the API key and cookie are not tried.
        if (request.getHeader("Authorization") != null) {
            final String authorizationHeader = request.getHeader("Authorization");
            log.debug("auth header present");
            if (authorizationHeader.startsWith("Bearer ")) {
                String jwtToken = authorizationHeader.substring(AuthorizationConstants.PREFIX_LENGTH);
                try {
                    // Exceptions of any kind from validation are caught and logged, so a bad token
                    // gives an empty user instead of a failed request.
                    AuthenticatedUser jwtBasedUser = authenticationRepository.validateIdToken(jwtToken).getTokenData();
                    log.debug("jwtBasedUser={}", jwtBasedUser);
                    userThreadLocal.set(jwtBasedUser);
                } catch (Exception e) {
                    log.warn("failed to read jwt token", e);
                }
            }
        } else if (request.getHeader("x-1rx-apikey") != null) {
            final String apiKey = request.getHeader("x-1rx-apikey");
            log.debug("auth apikey present");
            // Looks the key up directly in the vendor repository; an unknown key gives null here.
            VendorEntity entity = vendorRepository.findByOnerxApiKey(apiKey).orElse(null);
            // unknown api key: leave the user unresolved
            if (entity != null) {
                // Only the vendor id and the vendor's role name are filled, as the second and
                // fourth arguments; every other field is null.
                AuthenticatedUser apikeyUser = new AuthenticatedUser(null, entity.getId(), null, entity.getRoleName(), null, null, null);
                log.debug("apiKey BasedUser={}", apikeyUser);
                userThreadLocal.set(apikeyUser);
            }
        } else {          
            // The cookie is read only when neither header is present, and a blank value leaves the
            // user unresolved.
            String idToken = OneRxUtil.getCookieValue(request, "idToken");
            if (StringUtils.isNotBlank(idToken)) {
                try {
                    AuthenticatedUser jwtBasedUser = authenticationRepository.validateIdToken(idToken).getTokenData();
                    log.debug("jwtBasedUser={}", jwtBasedUser);
                    userThreadLocal.set(jwtBasedUser);
                } catch (Exception e) {
                    log.warn("failed to read jwt token", e);
                }
            }
        }
    }   
}
