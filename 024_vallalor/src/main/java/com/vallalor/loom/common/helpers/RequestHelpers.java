package com.vallalor.loom.common.helpers;

import jakarta.servlet.http.HttpServletRequest;

// Helpers related to figuring out details about how the http requests are being accessed.
public final class RequestHelpers {
    private RequestHelpers() {}

    /**
     * Returns the raw X-Forwarded-Site header, or null when the header is absent.
     */
    public static String getForwardedSiteName(final HttpServletRequest request) {
        return request.getHeader("X-Forwarded-Site");
    }
}
