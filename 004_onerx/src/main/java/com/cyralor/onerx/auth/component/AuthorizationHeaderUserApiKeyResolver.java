/*
 * Keeps the client API key for the current thread. setApiKey stores a key passed in, or else falls
 * back to the request's x-1rx-apikey header, and resolve returns whatever is stored as an
 * Optional. The ThreadLocal is static, so all instances share one slot per thread, and a value
 * stays until it is replaced or cleared on that thread.
 */
package com.cyralor.onerx.auth.component;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Context;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuthorizationHeaderUserApiKeyResolver implements UserApiKeyResolver {
    private static final Logger log = LogManager.getLogger(AuthorizationHeaderUserApiKeyResolver.class);
    private static final ThreadLocal<String> userApiKeyThreadLocal = new ThreadLocal<>();
    
    @Context
    private HttpServletRequest httpRequest;

    @Override
    public Optional<String> resolve() {
        return Optional.ofNullable(userApiKeyThreadLocal.get());
    }
    
    
    @Override
    public void setApiKey(HttpServletRequest request, HttpServletResponse response, final String apiKey) {
        // An explicit key wins; the request is read only when the key is null.
        if (apiKey != null) {
            log.debug("set auth token");
            userApiKeyThreadLocal.set(apiKey);
        } else {//if no api key provided explicitly to the methods then try to get it from request if any keys saved.
            setApiKey(request);
        }
    }
    
    private void setApiKey(HttpServletRequest request){
        // Cleared first, so that when the header is absent resolve returns empty instead of a key
        // left on this thread by an earlier call.
        userApiKeyThreadLocal.remove();
        if(request.getHeader("x-1rx-apikey")!=null) {
            final String apiKey = request.getHeader("x-1rx-apikey");
            log.debug("apiKey found in request header");
            userApiKeyThreadLocal.set(apiKey);
            
        }
    }
    
}
