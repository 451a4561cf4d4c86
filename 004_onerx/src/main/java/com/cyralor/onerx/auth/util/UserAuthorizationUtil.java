/*
 * Resolves the current authenticated user and decides whether that user may act on an object owned
 * by a given vendor. Both methods ask UserResolver first and throw ForbiddenAccessException when
 * no user resolves. The authorization check may also query ChemistRepository.
 */
package com.cyralor.onerx.auth.util;

import com.cyralor.onerx.auth.component.UserResolver;
import com.cyralor.onerx.auth.model.AuthenticatedUser;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.service.chemist.repository.ChemistRepository;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import lombok.NonNull;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class UserAuthorizationUtil {

    private static final Logger log = LogManager.getLogger(UserAuthorizationUtil.class);

    @Resource
    private UserResolver userResolver;

    @Resource(name = "chemistRepository")
    private ChemistRepository chemistRepository;

    /**
     * Returns the resolved user, or throws ForbiddenAccessException instead of returning null.
     */
    public AuthenticatedUser getUser() throws ForbiddenAccessException {
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (!optionalUser.isPresent()) {
            log.warn("Forbidden access, could not resolve user");
            throw new ForbiddenAccessException("Forbidden access");
        }
        AuthenticatedUser user = optionalUser.get();
        log.debug("user={}", user);
        return user;
    }

    /**
    * Non-static method to check if the user has access to an object with the given vendorId.
    */
    public void checkUserAuthorization(final String targetId, @NonNull final String vendorId) throws ForbiddenAccessException {

        // Lombok's @NonNull makes a null vendorId throw NullPointerException before this
        // resolution runs.
        Optional<AuthenticatedUser> optionalUser = userResolver.resolve();
        if (!optionalUser.isPresent()) {
            log.warn("user not present, authorization skipped.");
            throw new ForbiddenAccessException("Forbidden access");
        }

        AuthenticatedUser user = optionalUser.get();
        // Access is granted for the vendor "ROOT", for a matching vendorId, or for role "10" when
        // ChemistRepository has a record for the vendorId. Because of short-circuit evaluation,
        // the repository is queried only when the first two checks fail and the role is "10".
        boolean isAuthorized =  "ROOT".equals(user.getVendorId())
                || Objects.equals(vendorId, user.getVendorId())
                || ("10".equals(user.getRoleId()) && chemistRepository.findByVendorId(vendorId).isPresent());

        if (!isAuthorized) {
            // targetId is used only in this log line; it plays no part in the decision.
            log.warn("Forbidden access. (user={}, object={})", user.getUserId(), targetId);
            throw new ForbiddenAccessException("Forbidden access");
        }
    }

}
