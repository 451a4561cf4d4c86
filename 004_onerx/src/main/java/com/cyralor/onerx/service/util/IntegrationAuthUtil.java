/*
 * Checks an integration API key from a request header by running AesUtil.computeHash over it with
 * a configured secret and comparing the result with a configured expected value. Every failure
 * ends in ForbiddenAccessException, whether it is a blank input, a hashing error or a mismatch.
 */
package com.cyralor.onerx.service.util;

import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class IntegrationAuthUtil {

    private static final Logger log = LogManager.getLogger(IntegrationAuthUtil.class);

    public static final String BEAN_NAME = "integrationAuthUtil";

    @Value("${onerx.integration.api.hmac.secret}")
    private String hmacSecret;

    @Value("${onerx.integration.api.key.hmac}")
    private String expectedHmacBase64;

    public void verify(final String headerKey) throws ForbiddenAccessException {
        verify(headerKey, expectedHmacBase64);
    }

    /**
     * A blank key or a blank expected value is rejected before any hashing happens.
     */
    public void verify(final String headerKey, final String expectedHmac) throws ForbiddenAccessException {
        if (StringUtils.isBlank(headerKey) || StringUtils.isBlank(expectedHmac)) {
            throw new ForbiddenAccessException("Missing api key");
        }
        final String providedHmac;
        try {
            providedHmac = AesUtil.computeHash(hmacSecret, headerKey);
        } catch (Exception e) {
            log.error("Configured integration api key hmac is not valid base64");
            throw new ForbiddenAccessException("Invalid api key configuration");
        }
        // MessageDigest.isEqual compares the UTF-8 bytes of both strings. Arrays of different
        // lengths count as unequal.
        final byte[] diff = providedHmac.getBytes(StandardCharsets.UTF_8);
        final byte[] expected = expectedHmac.getBytes(StandardCharsets.UTF_8);
        if (!MessageDigest.isEqual(diff, expected)) {
            throw new ForbiddenAccessException("Invalid api key");
        }
    }
}
