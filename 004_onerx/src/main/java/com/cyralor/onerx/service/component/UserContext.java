/*
 * Base for service components that need the caller's identity and shared request checks. Each
 * identity getter first asks UserResolver for an authenticated user and, only when none resolves,
 * reads the same field from the static context held by AuthInterceptor, treating blank values
 * there as absent. The limit, offset and sort validators keep no state and can be called in any
 * order.
 */
package com.cyralor.onerx.service.component;

import com.cyralor.onerx.auth.component.UserResolver;
import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.auth.util.UserAuthorizationUtil;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.service.interceptors.AuthInterceptor;

import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;

public abstract class UserContext  extends DefaultContext {

    @Resource
    private UserResolver userResolver;

    @Resource
    private UserAuthorizationUtil userAuthorizationUtil;

    /**
     * Unlike the other getters, a missing user id is an error: with no resolved user and a blank
     * interceptor id, ForbiddenAccessException is thrown instead of returning null.
     */
    protected String getUserId() throws ForbiddenAccessException {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (optionalUser.isPresent()) {
            return optionalUser.get().getUserId();
        } else if (StringUtils.isNotBlank(AuthInterceptor.getUserContext().getUserId())) {
            return AuthInterceptor.getUserContext().getUserId();
        }
        throw new ForbiddenAccessException("Missing authentication session or access token");
    }

    /**
     * A resolved user's vendor id is returned as is, even if blank; only the interceptor fallback
     * maps blank to null, as in getDoctorId and getRoleId.
     */
    protected String getVendorId() {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (optionalUser.isPresent()) {
            return optionalUser.get().getVendorId();
        } else {
            return StringUtils.isNotBlank(AuthInterceptor.getUserContext().getVendorId()) ? AuthInterceptor.getUserContext().getVendorId() : null;
        }
    }

    protected String getDoctorId() {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (optionalUser.isPresent()) {
            return optionalUser.get().getDoctorId();
        } else {
            return StringUtils.isNotBlank(AuthInterceptor.getUserContext().getDoctorId()) ? AuthInterceptor.getUserContext().getDoctorId() : null;
        }
    }

    /**
     * A resolved user yields its user id, else its vendor id, and null through the final return
     * when both are blank. Without a resolved user the fallback tries the interceptor's vendor id,
     * then its doctor id, and never its user id.
     */
    protected String getLoggedInUserOrVendorId() {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (optionalUser.isPresent()) {
            if (StringUtils.isNotBlank(optionalUser.get().getUserId()))
                return optionalUser.get().getUserId();
            else if (StringUtils.isNotBlank(optionalUser.get().getVendorId()))
                return optionalUser.get().getVendorId();
        } else {
            return StringUtils.isNotBlank(AuthInterceptor.getUserContext().getVendorId()) ? AuthInterceptor.getUserContext().getVendorId() :
                    StringUtils.isNotBlank(AuthInterceptor.getUserContext().getDoctorId()) ? AuthInterceptor.getUserContext().getDoctorId() : null;
        }
        return null;
    }

    protected String getRoleId() {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (optionalUser.isPresent()) {
            return optionalUser.get().getRoleId();
        } else {
            return StringUtils.isNotBlank(AuthInterceptor.getUserContext().getRoleId()) ? AuthInterceptor.getUserContext().getRoleId() : null;
        }
    }

    /**
     * The literal sits on the left so a null role id gives false rather than a
     * NullPointerException.
     */
    protected boolean isDoctorLogin() {
        return "3".equals(getRoleId());
    }

    public void checkAuthorizationContext(final String targetId, final String vendorId) throws ForbiddenAccessException {
        userAuthorizationUtil.checkUserAuthorization(targetId, vendorId);
    }

    /**
     * Returns null without consulting the interceptor context when the resolver finds no user.
     */
    public AuthenticatedUser getUserContext() {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        return optionalUser.isPresent() ? optionalUser.get() : null;
    }

    /**
     * Accepts a limit from 1 to 100000 inclusive and any non-negative offset; for example limit
     * 100000 passes while 100001 and 0 are rejected.
     */
    public void validateLimitOffset(final int limit, final int offset) throws UserInputException {
        if(limit <= 0){
            throw new UserInputException("Invalid limit parameter. Expected value should not be less then or equal to 0");
        }
        if(limit > 100000){
            throw new UserInputException("Invalid limit parameter. Expected value should not be greater then or equal to 100000");
        }
        if(offset < 0){
            throw new UserInputException("Invalid offset parameter. Expected value should not be less then 0");
        }
    }

    /**
     * Blank input defaults to DESC; otherwise matching ignores case and the result is upper-cased,
     * so "asc" returns "ASC" and "up" throws.
     */
    public String validateOrderBy(final String orderBy) throws UserInputException {
        if(StringUtils.isBlank(orderBy)){
            return "DESC";
        }else if(!StringUtils.equalsIgnoreCase(orderBy, "DESC") && !StringUtils.equalsIgnoreCase(orderBy, "ASC")){
            throw new UserInputException("Invalid order by value. Supported values are ASC, DESC.");
        }
        return orderBy.toUpperCase();
    }

}
