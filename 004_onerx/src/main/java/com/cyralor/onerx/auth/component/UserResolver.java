package com.cyralor.onerx.auth.component;

import com.cyralor.onerx.auth.model.AuthenticatedUser;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.Nullable;

/**
 * {@code UserResolver} is generic class to store user details with the ThreadLocal.
 * Down stream processing can get user details from the {@code UserResolver} by using {@code UserResolver.resolve} method.
 *
 */
public interface UserResolver {
    
    /**
     * Empty when nothing has been set for this thread.
     */
    Optional<AuthenticatedUser> resolve();
    
    /**
     * A null user means resolve one from the request; a non-null user is stored as given.
     */
    void setUser(final HttpServletRequest request,@Nullable final HttpServletResponse response, @Nullable final AuthenticatedUser user);
}
