/*
 * Supplies the request and response shared secrets used by the gRPC interceptors and checks
 * submitted request secrets against them. Each of the two getters builds a SharedSecret over four
 * method references to an ISecretKeySupplier, so every get or validate asks the supplier afresh;
 * the injected constructor backs that supplier with Spring properties. Validation tries the
 * primary, then pending, then previous secret through a byte comparison that looks at every byte
 * pair, and throws when none matches.
 */
package com.vallalor.grpc.interceptors.authentication;

import jakarta.inject.Inject;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.springframework.core.env.PropertyResolver;
import org.springframework.stereotype.Component;

/**
 * GRPC security helper.<br>
 * <br>
 * Secret comparisons are provided as constant time operations.<br>
 * <br>
 * GRPC guards of secret key are read from properties to allow configuration externally.
 */
@Component
public class SecurityHelper {
    /**
     * secret for the request
     */
    private static final String REQUEST_SECRET_PROPERTY_KEY = "grpc.request.secret";
    /**
     * secret for the response
     */
    private static final String RESPONSE_SECRET_PROPERTY_KEY = "grpc.response.secret";

    /**
     * secret rotation support
     */
    private static final String REQUEST_SECRET_PREVIOUS_PROPERTY_KEY = "previous.grpc.request.secret";
    /**
     * secret rotation support
     */
    private static final String RESPONSE_SECRET_PREVIOUS_PROPERTY_KEY = "previous.grpc.response.secret";
    /**
     * secret rotation support
     */
    private static final String REQUEST_SECRET_PENDING_PROPERTY_KEY = "pending.grpc.request.secret";
    /**
     * secret rotation support
     */
    private static final String RESPONSE_SECRET_PENDING_PROPERTY_KEY = "pending.grpc.response.secret";

    /**
     * secret key supplier
     */
    private final ISecretKeySupplier m_secretKeySupplier;

    /**
     * @param propertyResolver property resolver
     */
    @Inject
    public SecurityHelper(final PropertyResolver propertyResolver) {
        // Each getter queries the PropertyResolver on every call and nothing is cached. The
        // alternate keys are not overridden, so they keep the interface defaults that return an
        // empty string.
        this(new ISecretKeySupplier() {
            @Override
            public String getRequestSecretKey() {
                return propertyResolver.getProperty(REQUEST_SECRET_PROPERTY_KEY);
            }

            @Override
            public String getResponseSecretKey() {
                return propertyResolver.getProperty(RESPONSE_SECRET_PROPERTY_KEY);
            }

            @Override
            public String getPreviousRequestSecretKey() {
                return propertyResolver.getProperty(REQUEST_SECRET_PREVIOUS_PROPERTY_KEY);
            }

            @Override
            public String getPreviousResponseSecretKey() {
                return propertyResolver.getProperty(RESPONSE_SECRET_PREVIOUS_PROPERTY_KEY);
            }

            @Override
            public String getPendingRequestSecretKey() {
                return propertyResolver.getProperty(REQUEST_SECRET_PENDING_PROPERTY_KEY);
            }

            @Override
            public String getPendingResponseSecretKey() {
                return propertyResolver.getProperty(RESPONSE_SECRET_PENDING_PROPERTY_KEY);
            }
        });
    }

    /**
     * @param secretKeySupplier secret key supplier
     */
    public SecurityHelper(ISecretKeySupplier secretKeySupplier) {
        m_secretKeySupplier = secretKeySupplier;
    }

    /**
     * Constant time equality of arrays
     *
     * @param a left array
     * @param b right array
     * @return true if arrays are equal, false otherwise
     */
    private static boolean slowEquals(byte[] a, byte[] b) {
        // Starting from the length XOR means differing lengths alone make the result false; the
        // loop then ORs each byte difference over the shorter length without returning early.
        // Example: "abc" and "abd" give 0 from the lengths and 'c'^'d' = 7 on the last byte, so
        // diff is 7 and the result is false.
        int diff = a.length ^ b.length;
        for (int i = 0; i < a.length && i < b.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return 0 == diff;
    }

    /**
     * @return request shared secret
     */
    public ISharedSecret getRequestSecret() {
        // A new SharedSecret is built on each call; it holds no values, only references to the
        // supplier's request-side methods, so each validate reads the keys again from the
        // supplier.
        return new SharedSecret(m_secretKeySupplier::getRequestSecretKey, m_secretKeySupplier::getRequestSecretAlternateKey, m_secretKeySupplier::getPreviousRequestSecretKey, m_secretKeySupplier::getPendingRequestSecretKey);
    }

    /**
     * @return response shared secret
     */
    public ISharedSecret getResponseSecret() {
        // Mirrors getRequestSecret with the response-side keys;
        // AppendIdentifyingHeadersServerInterceptor reads get, getPending or getPrevious from it.
        return new SharedSecret(m_secretKeySupplier::getResponseSecretKey, m_secretKeySupplier::getResponseSecretAlternateKey, m_secretKeySupplier::getPreviousResponseSecretKey, m_secretKeySupplier::getPendingResponseSecretKey);
    }

    private static final class SharedSecret implements ISharedSecret {
        private final Supplier<String> m_secretValueSupplier;
        private final Supplier<String> m_secretAlternativeValueSupplier;
        private final Supplier<String> m_secretPreviousValueSupplier;
        private final Supplier<String> m_secretPendingValueSupplier;

        private SharedSecret(Supplier<String> secretValueSupplier, Supplier<String> secretAlternativeValueSupplier, Supplier<String> secretPreviousValueSupplier, Supplier<String> secretPendingValueSupplier) {
            m_secretValueSupplier = secretValueSupplier;
            m_secretAlternativeValueSupplier = secretAlternativeValueSupplier;
            m_secretPreviousValueSupplier = secretPreviousValueSupplier;
            m_secretPendingValueSupplier = secretPendingValueSupplier;
        }

        @Override
        public String get() {
            return m_secretValueSupplier.get();
        }

        @Override
        public String getAlternate() {
            return m_secretAlternativeValueSupplier.get();
        }

        @Override
        public String getPrevious() {
            return m_secretPreviousValueSupplier.get();
        }

        @Override
        public String getPending() {
            return m_secretPendingValueSupplier.get();
        }

        @Override
        public ValidationType validate(String actual) {
            // The alternate supplier is not consulted, so ALTERNATE is never returned here.
            return authenticatePassword(get(), getPending(), getPrevious(), actual);
        }

        private ValidationType authenticatePassword(String expectedPassword, String expectedPasswordPending, String expectedPasswordPrevious, String actualPassword) {
            // Primary is checked first, so a value equal to both the primary and the pending key
            // counts as PRIMARY.
            if (comparePasswords(expectedPassword, actualPassword)) {
                return ValidationType.PRIMARY;
            }
            else if (null != actualPassword && !actualPassword.isEmpty()) {
                if (comparePasswords(expectedPasswordPending, actualPassword)) {
                    return ValidationType.PENDING;
                }
                if (comparePasswords(expectedPasswordPrevious, actualPassword)) {
                    return ValidationType.PREVIOUS;
                }
            }
            // This RuntimeException is what AbstractRequestValidatorInterceptor.validate catches
            // to close the call as unauthenticated.
            throw new RuntimeException("Password is invalid.");
        }

        private boolean comparePasswords(final String expectedPassword, final String actualPassword) {
            // Null on either side is compared as an empty string, so slowEquals never receives
            // null; the UTF-8 bytes, not the chars, are compared.
            final String expected = null != expectedPassword ? expectedPassword : "";
            final String actual = null != actualPassword ? actualPassword : "";
            return slowEquals(expected.getBytes(StandardCharsets.UTF_8), actual.getBytes(StandardCharsets.UTF_8));
        }
    }
}
