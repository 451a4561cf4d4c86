package stirling.software.proprietary.policy.microsoft;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/** The login and API hosts, configurable through properties. */
@Component
public class GraphEndpoints {

    public static final String DEFAULT_GRAPH_URL = "https://graph.microsoft.com/v1.0";

    public static final String DEFAULT_LOGIN_URL = "https://login.microsoftonline.com";

    private final String graphUrl;

    private final String loginUrl;

    public GraphEndpoints(
            @Value("${stirling.microsoft.graph-url:" + DEFAULT_GRAPH_URL + "}") String graphUrl,
            @Value("${stirling.microsoft.login-url:" + DEFAULT_LOGIN_URL + "}") String loginUrl) {
        // One trailing slash is removed so that concatenations like graphUrl + "/drives/" never
        // produce "//".
        this.graphUrl = stripTrailingSlash(graphUrl);
        this.loginUrl = stripTrailingSlash(loginUrl);
    }

    public String graphUrl() {
        return graphUrl;
    }

    /** The endpoint that turns a credential into a bearer token. */
    public String tokenUrl(String tenantId) {
        // The tenant is inserted as given, without encoding.
        return loginUrl + "/" + tenantId + "/oauth2/v2.0/token";
    }

    /** The consent page a user is sent to. */
    public String authorizeUrl(String tenant) {
        return loginUrl + "/" + tenant + "/oauth2/v2.0/authorize";
    }

    /** The application scope granting the app-only permissions configured on its registration. */
    public String graphScope() {
        // Derived from the Graph URL rather than fixed.
        URI uri = URI.create(graphUrl);
        return uri.getScheme() + "://" + uri.getAuthority() + "/.default";
    }

    private static String stripTrailingSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
