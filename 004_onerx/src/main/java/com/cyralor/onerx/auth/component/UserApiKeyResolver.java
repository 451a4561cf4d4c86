/*
 * Contract for keeping a client API key per request: setApiKey records a given key or derives one
 * from the request, and resolve returns it.
 */
package com.cyralor.onerx.auth.component;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.Nullable;

public interface UserApiKeyResolver {
    Optional<String> resolve();
    void setApiKey(HttpServletRequest request, @Nullable HttpServletResponse response, @Nullable String token);
}
