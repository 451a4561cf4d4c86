/*
 * Runs as a daemon thread that first POSTs the client config as JSON to the parent application on
 * the loopback address, making up to five attempts. Then, only on macOS and only when polling is
 * enabled, it checks the parent pid every second with `ps -p`. Results leave through the two
 * callbacks passed in: onCommunicationFailure when the POST cannot be delivered, and onProcessExit
 * when the parent is gone or no pid was supplied. The HTTP client lives only for the POST and is
 * closed before polling starts. On other systems the thread simply ends after the POST, with no
 * callback.
 */
package com.vallalor.loom.rest.desktop;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vallalor.loom.common.OsUtils;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.ConnectionConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DesktopProcessWatcherThread is responsible for checking for mac processes and posting the conductor port to MaestroUI.
 */
public class DesktopProcessWatcherThread extends Thread {
    /**
     * Both timeouts apply to each attempt separately, so one stalled attempt can take about 10 s
     * to connect and another 10 s waiting for data.
     */
    private static final int CONNECTION_TIMEOUT_TIME = 10_000;
    private static final int SOCKET_TIMEOUT_TIME = 10_000;
    /**
     * Counts total attempts, including the first. Attempts 1 to 4 each fail, log and sleep 1 s;
     * the 5th failure rethrows.
     */
    private static final int DESKTOP_BACKEND_CONFIG_RETRY_LIMIT = 5;

    private static final int DESKTOP_HEALTH_CHECK_PERIOD = 20_000;
    private static final int DESKTOP_HEALTH_CHECK_RETRY_LIMIT = 5;
    private static final int DESKTOP_HEALTH_CHECK_TIME_TO_DUMP_STACKS = 2;

    private final int parentAppPort;
    private final int desktopAppPid;
    private final DesktopClientConfig clientConfig;
    private final Runnable onProcessExit;
    private final Runnable onCommunicationFailure;
    private final boolean shouldPollParentId;

    private Logger logger = LoggerFactory.getLogger(DesktopProcessWatcherThread.class);

    public DesktopProcessWatcherThread(int parentAppPort, int desktopAppPid, boolean shouldPollParentId, DesktopClientConfig clientConfig, Runnable onProcessExit, Runnable onCommunicationFailure) {
        super("DesktopProcessWatcherThread");
        this.parentAppPort = parentAppPort;
        this.desktopAppPid = desktopAppPid;
        this.clientConfig = clientConfig;
        this.onProcessExit = onProcessExit;
        this.shouldPollParentId = shouldPollParentId;
        this.onCommunicationFailure = onCommunicationFailure;
        // Daemon status lets the JVM exit without waiting for this thread, which may poll forever.
        this.setDaemon(true);
    }

    @Override
    public void run() {
        logger.info("Connecting to desktop client on port {}", parentAppPort);
        PoolingHttpClientConnectionManagerBuilder connectionManagerBuilder = PoolingHttpClientConnectionManagerBuilder.create();
        ConnectionConfig.Builder connectionConfigBuilder = ConnectionConfig.custom();
        connectionConfigBuilder.setConnectTimeout(Timeout.ofMilliseconds(CONNECTION_TIMEOUT_TIME));
        connectionConfigBuilder.setSocketTimeout(Timeout.ofMilliseconds(SOCKET_TIMEOUT_TIME));
        // Setting the timeouts as the pool's default connection config applies them to every
        // connection the client opens.
        connectionManagerBuilder.setDefaultConnectionConfig(connectionConfigBuilder.build());
        CloseableHttpClient client = HttpClientBuilder.create()
            .setConnectionManager(connectionManagerBuilder.build())
            .build();

        // Once sendBackendConfig has used all its attempts, the failure callback runs and the
        // thread returns without polling. The finally block closes the client on both paths, and
        // close errors are ignored because the client is not reused.
        try {
            // Tell MaestroUI which port we are listening on
            sendBackendConfig(client);
        } catch (IOException | URISyntaxException e) {
            onCommunicationFailure.run();
            return;
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }

        // With polling disabled, or on any other OS, the server keeps running after the POST even
        // if the parent dies.
        if (OsUtils.isOsx && shouldPollParentId) {
            // On mac, shut down once the parent process is gone
            periodicallyPollParentProcessExistenceMac();
        }
    }

    /**
     * Only an IOException leads to a retry. A URISyntaxException from getUri propagates on the
     * first attempt.
     */
    private void sendBackendConfig(HttpClient client) throws IOException, URISyntaxException {
        int attempt = 0;
        while (true) {
            // A new request is built on every pass because the previous one was reset in the
            // finally block.
            HttpPost post = new HttpPost(String.format("http://127.0.0.1:%s/backendConfig", parentAppPort));
            try {
                post.setEntity(
                    new StringEntity(
                        new ObjectMapper().writeValueAsString(clientConfig),
                        ContentType.APPLICATION_JSON
                    )
                );

                URI postUri = post.getUri();
                logger.info("Sending POST request to {}", postUri);
                // A non-200 reply is logged but still counts as delivered. The break below ends
                // the loop, so it neither retries nor shuts down.
                client.execute(post, response -> {
                    if (response.getCode() != 200) {
                        logger.error("Got unexpected response from the parent application, NOT shutting down: {}", response.getReasonPhrase());
                    } else {
                        logger.info("Received response from POST request to {}", postUri);
                        // The body is drained only on success, so a 200 reply leaves no unread
                        // content on the connection.
                        EntityUtils.consumeQuietly(response.getEntity());
                    }
                    return response.getCode();
                });
                break;
            } catch (IOException ex) {
                attempt++;
                // Example: failures on attempts 1, 2, 3 and 4 each sleep 1 s; when attempt reaches
                // 5 the exception goes up to run().
                if (attempt == DESKTOP_BACKEND_CONFIG_RETRY_LIMIT) {
                    logger.error("Error communicating with the parent application after {} attempts. Giving up: {}",
                        attempt, ex);
                    throw ex;
                }
                logger.error("Error communicating with the parent application after {} attempts. Retrying: {}",
                    attempt, ex);
                try {
                    // An interrupted sleep is swallowed, and the loop goes straight to the next
                    // attempt.
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }
            } finally {
                // Resetting the request after every outcome, success or failure, releases anything
                // it still holds before the next pass or the return.
                post.reset();
            }
        }
    }

    private void periodicallyPollParentProcessExistenceMac() {
        // A pid of 0 is treated as not provided. Rather than run unwatched, the server shuts down
        // with status 0 through onProcessExit.
        if (desktopAppPid == 0) {
            logger.error("You must provide the pid of the desktop as the jar argument `maestro.desktop.app.pid` so we can shut ourselves down when it dies");
            onProcessExit.run();
            return;
        }

        // The outer loop restarts polling after any exception, such as an interrupted sleep or a
        // failed ps run. Only a non-zero accepted exit from ps ends it.
        while (true) {
            try {
                int exitValue;
                do {
                    // The one-second sleep comes before each check, so the first check happens one
                    // second after polling starts.
                    sleep(1000);
                    // `ps -p` exits with 0 while the process exists and 1 once it is gone
                    CommandLine cmdLine = CommandLine.parse("ps -p " + desktopAppPid);
                    DefaultExecutor executor = new DefaultExecutor();
                    executor.setStreamHandler(new PumpStreamHandler(null, null, null));
                    // Accepting both 0 and 1 stops a missing process from raising an exception.
                    // Any other exit value throws and is caught below.
                    executor.setExitValues(new int[]{0, 1});
                    // A ps call that hangs is killed after 5 s. The resulting failure is logged
                    // and polling continues.
                    executor.setWatchdog(new ExecuteWatchdog(5000));
                    exitValue = executor.execute(cmdLine);
                } while (exitValue == 0);
                logger.warn("Parent process appears to be no longer running. Exiting now.");
                break;
            } catch(Exception ex) {
                logger.warn("Poll check failed to see if the desktop process is running because {}", ex);
            }
        }

        // Reached after ps reports the pid missing, or never if the parent keeps running.
        onProcessExit.run();
    }

    private void logStackTrace() {
        ThreadMXBean tb = ManagementFactory.getThreadMXBean();
        for (ThreadInfo threadInfo : tb.dumpAllThreads(true, true)) {
            logger.warn(threadInfo.toString());
        }
    }

}
