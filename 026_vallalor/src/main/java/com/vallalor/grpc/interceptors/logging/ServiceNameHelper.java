package com.vallalor.grpc.interceptors.logging;

import java.io.File;
import java.util.regex.Pattern;

import org.slf4j.MDC;

/**
 * Helper class for creating a service name. Inspects the MDC for a serviceName value (e.g. populated by the ServerNameInterceptor)
 * and otherwise tries to extract the service name from the service_dir system property. If neither can be found, uses
 * "unidentified-service".
 */
public class ServiceNameHelper {

    private static final String UNIDENTIFIED_SERVICE = "unidentified-service";
    private static final String MDC_SERVICENAME_PREFIX = "m-";
    private static final String SERVICEDIR_SERVICENAME_PREFIX = "s-";
    private static String s_fileSeparator = File.separator;

    /**
     * The "m-" and "s-" prefixes show whether the name came from the MDC or from service_dir; the
     * fallback has no prefix.
     */
    public static String getServiceNameFromMDCOrEnv() {
        String mdcServiceName = MDC.get(ServerNameInterceptor.MDC_SERVICE_NAME_KEY);
        return mdcServiceName == null ? tryExtractServiceNameFromEnv() : MDC_SERVICENAME_PREFIX + mdcServiceName;
    }

    private static String tryExtractServiceNameFromEnv() {
        // Read from a JVM system property, not an environment variable.
        String serviceDir = System.getProperty("service_dir");
        if (serviceDir == null) {
            return UNIDENTIFIED_SERVICE;
        }
        return extractNameFromServiceDir(serviceDir);
    }

    /**
     * Set the file separator String that is used to tokenize system file directories in order to support testing.
     *
     * @param separator the separator to split directory paths on
     */
    public static void setFileSeparator(String separator) {
        s_fileSeparator = separator;
    }

    /**
     * Get the file separator String that is used to tokenize system file directories.
     */
    private static String getFileSeparator() {
        return s_fileSeparator;
    }

    private static String extractNameFromServiceDir(String serviceDir) {
        // Split the directory on the configured file separator.
        String[] path = serviceDir.split(Pattern.quote(getFileSeparator()));
        // Take the last token from the split path array as the service name.
        String serviceName =
                (path == null || path.length == 0) ? UNIDENTIFIED_SERVICE : SERVICEDIR_SERVICENAME_PREFIX + path[path.length - 1];

        // Cuts at the first period: "/srv/billing.v2" becomes "s-billing".
        int periodIndex = serviceName.indexOf('.');
        return (periodIndex >= 0) ? serviceName.substring(0, periodIndex) : serviceName;
    }
}
