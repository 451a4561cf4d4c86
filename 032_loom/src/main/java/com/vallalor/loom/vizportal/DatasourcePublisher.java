/*
 * Publishes an extract and its tds file to a server as a datasource for a user, and authenticates
 * users against that server. publish first rewrites the server URL: to an https scheme when an
 * encrypted channel is required and not disabled, then to the configured port in a hyperforce
 * environment. It then authenticates, measures the extract size, attaches the retry count, auth
 * info and REST client to the parameters, and hands them to DatasourcePublishUtil. Every call that
 * passes the enabled check ends with one structured log event carrying timing, size and status
 * code. The REST client exists only when the publisher is enabled.
 */
package com.vallalor.loom.vizportal;

import com.google.common.base.Stopwatch;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.loom.vizportal.exceptions.VizportalPublishDatasourceException;
import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.TableauServerAuthUtil;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.structuredlogging.EventType;
import com.vallalor.structuredlogging.StructuredLogAttributeMap;
import com.vallalor.structuredlogging.StructuredLogger;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatasourcePublisher {
    private static final Logger logger = LoggerFactory.getLogger(DatasourcePublisher.class);
    private static final StructuredLogger structuredLogger = StructuredLogger.getLogger(DatasourcePublisher.class);
    /**
     * Status written to the structured log unless a VizportalApiException supplies its own code;
     * any other outcome, including other exceptions, keeps this value.
     */
    private static final String DEFAULT_PUBLISH_DATASOURCE_STATUS_CODE = "200";
    private final VizportalRestApiClientV23 vizportalRestApiClientV23;
    private final TableauServerAuthUtil tableauServerAuthUtil;
    /**
     * Copied into the publish parameters on each call, so it becomes the retryTimes that
     * DatasourcePublishUtil receives and the log event reports.
     */
    private final int publishDatasourceRetryTimes;
    private final boolean enabled;
    private final boolean isHyperforceEnvironment;
    /**
     * Read only when isHyperforceEnvironment is true; it then replaces whatever port the server
     * URL carried.
     */
    private final int publishPort;
    private static final boolean DEFAULT_HYPERFORCE_ENABLED = false;
    private static final int DEFAULT_PUBLISH_PORT = 80;

    /**
     * URLs are rewritten to https only when this is true and prepengineEncryptedChannelDisabled is
     * false.
     */
    private final boolean encryptedChannelRequired;
    private final boolean prepengineEncryptedChannelDisabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public DatasourcePublisher(boolean enabled,
                               int publishDatasourceRetryTimes,
                               TableauServerAuthUtil tableauServerAuthUtil,
                               boolean encryptedChannelRequired,
                               boolean prepengineEncryptedChannelDisabled,
                               boolean isHyperforceEnvironment,
                               int publishPort) {
        this.enabled = enabled;
        // Only an enabled publisher gets a REST client; publish refuses to run when disabled, so
        // the null client is never handed on.
        if (enabled) {
            this.vizportalRestApiClientV23 = new VizportalRestApiClientV23();
        } else {
            this.vizportalRestApiClientV23 = null;
        }
        this.tableauServerAuthUtil = tableauServerAuthUtil;
        this.publishDatasourceRetryTimes = publishDatasourceRetryTimes;
        this.encryptedChannelRequired = encryptedChannelRequired;
        this.prepengineEncryptedChannelDisabled = prepengineEncryptedChannelDisabled;
        this.isHyperforceEnvironment = isHyperforceEnvironment;
        this.publishPort = publishPort;
    }

    public DatasourcePublisher(boolean enabled,
                               int publishDatasourceRetryTimes,
                               TableauServerAuthUtil tableauServerAuthUtil,
                               boolean encryptedChannelRequired,
                               boolean prepengineEncryptedChannelDisabled) {
        // The defaults leave hyperforce rewriting off, so the default port of 80 is never applied
        // to a URL.
        this(enabled, publishDatasourceRetryTimes, tableauServerAuthUtil,
             encryptedChannelRequired, prepengineEncryptedChannelDisabled,
             DEFAULT_HYPERFORCE_ENABLED, DEFAULT_PUBLISH_PORT);
    }

    /** Modify the server URL to use an HTTPS endpoint for authentication.
     *
     * @return the modified URL string, or an empty string if the input is malformed
     */
    private String updateUrlToEncryptedEndpoint(String urlToEncrypt) {
        logger.info("Updating server URL {} to encrypted endpoint for authentication", urlToEncrypt);

        String newUrlString = "";

        try {
            URL urlOriginal = new URL(urlToEncrypt);
            URL urlNew = new URL("https",
                    urlOriginal.getHost(),
                    80,
                    urlOriginal.getFile());

            newUrlString = urlNew.toString();

            logger.info("Updated server URL to encrypted endpoint for authentication: {}", newUrlString);
        } catch (Exception e) {
            // Log the malformed input and return an empty string
            logger.error("Malformed publishServerUrl passed to DatasourcePublisher: old url {}, new url {}",
                    urlToEncrypt, newUrlString);
        }

        // On a malformed input the empty string is returned; publish passes it to the hyperforce
        // rewrite, which fails to parse it again and also yields an empty string.
        return newUrlString;
    }

    private String updateUrlForHyperforceEnvironment(String url) {
        logger.info("Updating server URL {} for hyperforce environment", url);

        String newUrlString = "";

        try {
            URL urlOriginal = new URL(url);
            URL urlNew = new URL(urlOriginal.getProtocol(),
                    urlOriginal.getHost(),
                    this.publishPort,
                    urlOriginal.getFile());

            newUrlString = urlNew.toString();

            logger.info("Updated server URL for hyperforce environment: {}", newUrlString);
        } catch (Exception e) {
            // Log the malformed input and return an empty string
            logger.error("Malformed publishServerUrl passed to DatasourcePublisher: old url {}, new url {}",
                    url, newUrlString);
        }

        return newUrlString;
    }

    @Instrumented("microservices.maestro.vizportal.publisher.publishDataSource")
    public DatasourceMetadata publish(DatasourcePublishParameters publishParameters, long userId, String publishServerUrl)
                                      throws VizportalAuthenticationException, FileNotFoundException,
                                             VizportalPublishDatasourceException, VizportalQueryException {
        // Thrown before the stopwatch and the try block, so a disabled publisher emits no
        // structured log event.
        if (!enabled) {
            logger.error("Cannot publish datasource as DatasourcePublisher is disabled");
            throw new UnsupportedOperationException();
        }

        // The https rewrite runs first, so the hyperforce step keeps the https scheme and only
        // swaps the port; the final URL is what gets authenticated and logged.
        if (encryptedChannelRequired && !prepengineEncryptedChannelDisabled) {
            publishServerUrl = updateUrlToEncryptedEndpoint(publishServerUrl);
        }

        if (isHyperforceEnvironment) {
            publishServerUrl = updateUrlForHyperforceEnvironment(publishServerUrl);
        }

        Stopwatch stopwatch = Stopwatch.createStarted();
        String httpStatusCode = DEFAULT_PUBLISH_DATASOURCE_STATUS_CODE;
        long fileSize = 0;

        try {
            logger.info("Publishing extract file {} to project {} as datasource named {} for user {}", publishParameters.extractFilePath, publishParameters.projectName,
                        publishParameters.datasourceName, userId);

            // Authenticating inside the try means a failure here still reaches the finally block
            // and is logged with its elapsed time.
            VizportalAuthInfo authInfo = tableauServerAuthUtil.authenticate(userId, publishServerUrl);

            File tdsFile = new File(publishParameters.tdsFilePath);
            // A missing tds file is only logged; publishing continues, and any resulting failure
            // surfaces from the publish call.
            if (!tdsFile.exists()) {
                logger.error("The tds file {} does not exist!", publishParameters.tdsFilePath);
            } else {
                logger.info("The tds file {} exists on file system.", publishParameters.tdsFilePath);
            }

            // fileSize stays 0 when no extract path is given or when the resolved file does not
            // exist.
            if (!StringUtils.isEmpty(publishParameters.extractFilePath)) {
                File extractFile = new File(LoomFileUtils.resolveSampleTflOutputPath(publishParameters.extractFilePath));
                if (extractFile.exists()) {
                    fileSize = extractFile.length();
                }
            }

            // Reassigning publishParameters lets the finally block log the applied retry count; if
            // an exception occurs before this line, the caller's original retryTimes is logged
            // instead.
            publishParameters = publishParameters.withRetryTimes(publishDatasourceRetryTimes)
                                                 .withAuthInfo(authInfo)
                                                 .withVizportalRestApiClient(vizportalRestApiClientV23);
            return DatasourcePublishUtil.publish(publishParameters);
        } catch (VizportalApiException e) {
            // Rethrown unchanged after its status code has been recorded for the log event.
            httpStatusCode = e.getHttpStatusCode();
            throw e;
        } finally {
            StructuredLogAttributeMap attrMap = StructuredLogAttributeMap.of("project-luid", publishParameters.projectLuid,
                                                                             "project-name", publishParameters.projectName,
                                                                             "datasource-name", publishParameters.datasourceName,
                                                                             "publish-server-url", publishServerUrl,
                                                                             "extract-file-path", publishParameters.extractFilePath);
            attrMap.put("user-id", userId);
            // Milliseconds are divided as a double, so 1530 ms is logged as 1.53 seconds.
            attrMap.put("elapsed", stopwatch.elapsed(TimeUnit.MILLISECONDS) / 1000D);
            attrMap.put("retry-times", publishParameters.retryTimes);
            attrMap.put("datasource-size", fileSize);
            attrMap.put("http-status-code", httpStatusCode);
            structuredLogger.info(EventType.fromString("flow-publish-datasource"), attrMap);
        }
    }

    public VizportalAuthInfo authenticate(long userId, String serverUrl) throws VizportalAuthenticationException {
        // Only the https rewrite applies here; unlike publish, the hyperforce port rewrite is not
        // done before authenticating.
        if (encryptedChannelRequired && !prepengineEncryptedChannelDisabled) {
            serverUrl = updateUrlToEncryptedEndpoint(serverUrl);
        }
        return tableauServerAuthUtil.authenticate(userId, serverUrl);
    }
}
