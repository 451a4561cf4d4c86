package com.cyralor.onerx.auth.component;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.Nullable;

/**
 *  
 * This class is to resolve JWT tokens and put in thread local.
 
 *
 */
public interface UserAuthTokenResolver {
    Optional<String> resolve();
    /**
     * A null token means take it from the request's Authorization header.
     */
    void setAuthToken(HttpServletRequest request,@Nullable HttpServletResponse response, @Nullable String token);
}
