/*
 * Holds the five Google URLs used for OAuth and the Drive API, each taken from a stirling.google.*
 * property with a default when unset. The Drive and upload bases lose one trailing slash because
 * the client appends paths that begin with "/files"; the three OAuth URLs are kept exactly as
 * configured.
 */
package stirling.software.proprietary.policy.google;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** OAuth and API endpoints, overridable in configuration. */
@Component
public class GoogleEndpoints {

    private final String authorizeUrl;
    private final String tokenUrl;
    private final String revokeUrl;
    private final String driveUrl;
    private final String uploadUrl;

    public GoogleEndpoints(
            @Value("${stirling.google.authorize-url:https://accounts.google.com/o/oauth2/v2/auth}")
                    String authorizeUrl,
            @Value("${stirling.google.token-url:https://oauth2.googleapis.com/token}")
                    String tokenUrl,
            @Value("${stirling.google.revoke-url:https://oauth2.googleapis.com/revoke}")
                    String revokeUrl,
            @Value("${stirling.google.drive-url:https://www.googleapis.com/drive/v3}")
                    String driveUrl,
            @Value("${stirling.google.upload-url:https://www.googleapis.com/upload/drive/v3}")
                    String uploadUrl) {
        this.authorizeUrl = authorizeUrl;
        this.tokenUrl = tokenUrl;
        this.revokeUrl = revokeUrl;
        // Without stripping, a configured base ending in '/' would produce "//files" in every
        // Drive request.
        this.driveUrl = stripTrailingSlash(driveUrl);
        this.uploadUrl = stripTrailingSlash(uploadUrl);
    }

    public String authorizeUrl() {
        return authorizeUrl;
    }

    public String tokenUrl() {
        return tokenUrl;
    }

    /** Google's token revocation endpoint. */
    public String revokeUrl() {
        return revokeUrl;
    }

    public String driveUrl() {
        return driveUrl;
    }

    public String uploadUrl() {
        return uploadUrl;
    }

    /**
     * Removes at most one trailing slash: ".../drive/v3/" becomes ".../drive/v3", while a base
     * ending in "//" keeps one slash.
     */
    private static String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
