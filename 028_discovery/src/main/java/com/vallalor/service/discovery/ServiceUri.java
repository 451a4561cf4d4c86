package com.vallalor.service.discovery;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The resource name of a service: "services/{service_name}".
 */
public final class ServiceUri {
    private static final String PREFIX = "services/";
    private static final Pattern PATTERN = Pattern.compile("services/([^/]+)");

    private final String m_serviceName;

    public ServiceUri(String serviceName) {
        m_serviceName = serviceName;
    }

    /**
     * @return the parsed uri, or null if the text is null or not of the form "services/{name}"
     */
    public static ServiceUri parse(String uri) {
        if (uri == null) {
            return null;
        }
        Matcher matcher = PATTERN.matcher(uri);
        return matcher.matches() ? new ServiceUri(matcher.group(1)) : null;
    }

    public String getServiceName() {
        return m_serviceName;
    }

    @Override
    public String toString() {
        return PREFIX + m_serviceName;
    }
}
