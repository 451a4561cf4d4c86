package com.vallalor.loom.common;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Centralizing where the default repository for Prep desktop lives - &lt;user home&gt;\Documents\My Tableau Prep Repository
 */
public final class MaestroRepository {

    private static final Logger logger = LoggerFactory.getLogger(MaestroRepository.class);
    private static final String REPOSITORY_NAME = "My Tableau Prep Repository";
    /**
     * Computed once at class load from user.home, so later changes to that property do not move
     * the default.
     */
    private static final String DEFAULT_LOCATION =
            Paths.get(System.getProperty("user.home"), "Documents", REPOSITORY_NAME).toString();
    private static final String DEFAULT_LOGS_FOLDER = "Logs";
    private static final String DEFAULT_REPOSITORY_LANGUAGE = "en_US";
    private static final String DEFAULT_DATASOURCES_FOLDER = "Datasources";
    private static final String DEFAULT_RECOVERED_FLOWS_FOLDER = "Recovered Flows";
    private static final String DEFAULT_CONNECTORS_FOLDER = "Connectors";
    /**
     * Null or empty means no override. The value is shared by every caller in the process.
     */
    private static String CUSTOM_LOCATION = null;

    /** Overrides default location for the repository */
    public static void setLocation(String location) {
        CUSTOM_LOCATION = location;
    }

    /** Gets the location for the repository */
    public static String getLocation() {
        // Precedence: a non-empty setLocation value, then a service_dir containing
        // "flowprocessor", then the decoded loom.repositorypath property, and otherwise
        // DEFAULT_LOCATION.
        String retVal = DEFAULT_LOCATION;
        if (!Strings.isNullOrEmpty(CUSTOM_LOCATION)) {
            retVal = CUSTOM_LOCATION;
        } else {
            String serviceDir = System.getProperty("service_dir");
            if (serviceDir != null && serviceDir.contains("flowprocessor")) {
                retVal = Paths.get(serviceDir, "data", REPOSITORY_NAME).toString();
                logger.debug(
                        "Tableau Server deployment, setting Prep Repo location to data directory: {}", retVal);
            } else {
                String loomRepositoryPath = System.getProperty("loom.repositorypath");
                if (loomRepositoryPath != null) {
                    try {
                        retVal = decode(loomRepositoryPath);
                    } catch (UnsupportedEncodingException e) {
                        logger.warn(
                                "loom.repositorypath could not be decoded. Using default repository path: {}",
                                DEFAULT_LOCATION);
                    }
                }
            }
        }

        return retVal;
    }

    /** Gets the default location for the logs in the repository */
    public static String getLogsLocation() {
        String retVal;
        String logsPath = System.getProperty("loom.repository.logsPath");
        // Concatenate to repository location as default
        String defaultLogsPath = Paths.get(getLocation(), DEFAULT_LOGS_FOLDER).toString();
        // A set property replaces the whole path. It is not joined to the repository location.
        if (logsPath != null) {
            try {
                retVal = decode(logsPath);
            } catch (UnsupportedEncodingException e) {
                logger.warn(
                        "loom.repository.logsPath could not be decoded. Using default logs path: {}",
                        defaultLogsPath);
                retVal = defaultLogsPath;
            }
        } else {
            retVal = defaultLogsPath;
        }

        return retVal;
    }

    /** Gets the default location for connectors in the repository */
    public static String getConnectorsLocation() {
        String retVal;
        String connectorsPath = System.getProperty("loom.repository.connectorsPath");
        // Concatenate to repository location as default
        String defaultConnectorsPath = Paths.get(getLocation(), DEFAULT_CONNECTORS_FOLDER).toString();
        if (connectorsPath != null) {
            try {
                retVal = decode(connectorsPath);
            } catch (UnsupportedEncodingException e) {
                logger.warn(
                        "loom.repository.connectorsPath could not be decoded. Using default logs path: {}",
                        defaultConnectorsPath);
                retVal = defaultConnectorsPath;
            }
        } else {
            retVal = defaultConnectorsPath;
        }

        return retVal;
    }

    public static String getRepositoryLanguage() {
        String loomRepositoryLang = System.getProperty("loom.repository.language");
        // Returned as given, with no decoding, unlike the path properties.
        return loomRepositoryLang != null ? loomRepositoryLang : DEFAULT_REPOSITORY_LANGUAGE;
    }

    /** Gets the default location for the published datasources in the repository */
    public static String getDatasourcesLocation() {
        String retVal;
        String datasourcesPath = System.getProperty("loom.repository.datasourcesPath");
        // Concatenate to repository location as default
        String defaultDatasourcesPath =
                Paths.get(getLocation(), DEFAULT_DATASOURCES_FOLDER).toString();
        if (datasourcesPath != null) {
            try {
                retVal = decode(datasourcesPath);
            } catch (UnsupportedEncodingException e) {
                logger.warn(
                        "loom.repository.datasourcesPath could not be decoded. Using default logs path: {}",
                        defaultDatasourcesPath);
                retVal = defaultDatasourcesPath;
            }
        } else {
            retVal = defaultDatasourcesPath;
        }

        return retVal;
    }

    /** Gets the default location for recovered flows its temp copies in the repository */
    public static String getRecoveredFlowsLocation() {
        String retVal;
        String recoveredFlowsPath = System.getProperty("loom.repository.recoveredFlowsPath");
        // Concatenate to repository location as default
        String defaultRecoveredFlowsPath =
                Paths.get(getLocation(), DEFAULT_RECOVERED_FLOWS_FOLDER).toString();
        if (recoveredFlowsPath != null) {
            try {
                retVal = decode(recoveredFlowsPath);
            } catch (UnsupportedEncodingException e) {
                logger.warn(
                        "loom.repository.recoveredFlowsPath could not be decoded. Using default logs path: {}",
                        defaultRecoveredFlowsPath);
                retVal = defaultRecoveredFlowsPath;
            }
        } else {
            retVal = defaultRecoveredFlowsPath;
        }

        return retVal;
    }

    /**
     * Gets the URL-decoded input string. Expects string to be encoded in UTF-8. Plus signs are
     * kept as plus signs. An example plus substitution might be:
     * a/path/+with+plus/signs/ becomes a/path/%2Bwith%2Bplus/signs/ before decoding
     *
     * @param value
     *            The string to be decoded.
     * @return The decoded string.
     * @throws UnsupportedEncodingException
     */
    private static String decode(String value) throws UnsupportedEncodingException {
        // URLDecoder converts a "+" to a space, but we just want to decode other escaped characters into
        // their expected string form.
        final String delimiter = "%2B";
        // Worked example: "a+b%20c" becomes "a%2Bb%20c", which decodes to "a+b c". A malformed
        // escape such as a lone "%" throws IllegalArgumentException, which propagates out of the
        // getters.
        return URLDecoder.decode(value.replace("+", delimiter), "UTF-8").replace(delimiter, "+");
    }

    /** Do not instantiate. Class should only be used statically. */
    private MaestroRepository() {
    }
}
