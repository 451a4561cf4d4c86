/*
 * Holds one of two kinds of credentials: Vizportal auth info, or a ConductorAuthentication
 * bundling a publisher, user id, server URL map and local gateway. Each constructor sets one field
 * and leaves the other null, which is what isConductorAuthentication and the nullable getters rely
 * on. setupConductorAuthIfNoBuilderAuth keeps an existing Authentication that carries auth info.
 * Otherwise it builds conductor credentials only when a publisher is enabled and a user id is
 * given.
 */
package com.vallalor.loom.runtime;

import com.vallalor.loom.vizportal.DatasourcePublisher;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;

import java.net.URL;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Represents authentication information.
 * Can contain a token that allows the user to authenticate the connection against vizportal, or it can contain
 * information necessary to perform authentication with conductor.
 */
public class Authentication {
    private VizportalAuthInfo authInfo;
    private ConductorAuthentication conductorAuthentication;

    public Authentication(VizportalAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public Authentication(ConductorAuthentication conductorAuthentication) {
        this.conductorAuthentication = conductorAuthentication;
    }

    @Nullable
    public VizportalAuthInfo getAuthInfo() {
        return authInfo;
    }

    /**
     * Passes all arguments through unchecked, so a null publisher or user id is allowed here.
     */
    public static Authentication setupConductorAuth(@Nullable DatasourcePublisher datasourcePublisher,
                                                    @Nullable Long authWithUserId,
                                                    Map<String, String> publishingServerUrls,
                                                    @Nullable URL localGateway) {
        return new Authentication(new ConductorAuthentication(datasourcePublisher, authWithUserId,
                                                              publishingServerUrls, localGateway));
    }

    public boolean isConductorAuthentication() {
        return this.conductorAuthentication != null;
    }

    @Nullable
    public Authentication.ConductorAuthentication getConductorAuthentication() {
        return this.conductorAuthentication;
    }

    public static Optional<Authentication> setupConductorAuthIfNoBuilderAuth(Optional<Authentication> authentication,
                                                                             DatasourcePublisher datasourcePublisher,
                                                                             Optional<Long> authWithUserId,
                                                                             Map<String, String> publishingServerUrls,
                                                                             @Nullable URL localGateway) {
        // An Authentication built for conductor has null auth info, so it falls into the else
        // branch and may be replaced by a new conductor Authentication.
        if (authentication.isPresent() && authentication.get().getAuthInfo() != null) {
            return authentication;
        } else {
            // conductor auth is only used when user authentication is not present.
            if (datasourcePublisher != null
                    && datasourcePublisher.isEnabled()
                    && authWithUserId.orElse(null) != null) {
                // get() cannot throw here, since the check above requires a non-null id. For
                // example, an empty input with an enabled publisher and user id 42 yields a new
                // conductor Authentication for user 42.
                return Optional.of(Authentication.setupConductorAuth(
                        datasourcePublisher, authWithUserId.get(), publishingServerUrls, localGateway));
            } else {
                // Returns the input unchanged, which may be empty or hold conductor-only
                // credentials.
                return authentication;
            }
        }
    }

    /**
     * Plain holder with getters only; its fields are set once in the constructor.
     */
    public static class ConductorAuthentication {
        private DatasourcePublisher datasourcePublisher;
        private Long userId;
        private Map<String, String> publishingServerUrls;
        private URL localGateway;

        /**
         * Private, so code outside Authentication obtains instances only through
         * setupConductorAuth.
         */
        private ConductorAuthentication(@Nullable DatasourcePublisher datasourcePublisher,
                                       @Nullable Long userId, Map<String, String> publishingServerUrls,
                                       @Nullable URL localGateway) {
            this.datasourcePublisher = datasourcePublisher;
            this.userId = userId;
            this.publishingServerUrls = publishingServerUrls;
            this.localGateway = localGateway;
        }

        @Nullable
        public DatasourcePublisher getDatasourcePublisher() {
            return datasourcePublisher;
        }

        @Nullable
        public Long getUserId() {
            return userId;
        }

        @Nullable
        public Map<String, String> getPublishingServerUrls() {
            return publishingServerUrls;
        }

        @Nullable
        public URL getLocalGateway() {
            return localGateway;
        }
    }
}
