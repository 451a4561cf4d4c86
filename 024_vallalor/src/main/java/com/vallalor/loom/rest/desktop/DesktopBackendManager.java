/*
 * Starts a background watcher that reports this server's settings to the parent desktop
 * application and exits the JVM when that watcher reports a problem. The watcher either sees the
 * parent process end, which gives exit status 0, or fails to reach the parent, which gives status
 * 12. Both cases go through shutdown, so the exit path is shared.
 */
package com.vallalor.loom.rest.desktop;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

/**
 * Handles the desktop backend specific tasks for the app:
 * 1) POST the port that Conductor listens on to MaestroUI
 * 2) Poll for the parent process id and shutdown if not alive
 * 3) Shutdown if communication with MaestroUI fails
 */
public class DesktopBackendManager {
    /**
     * Port of the parent desktop application that the watcher posts to. A value of 0 means there
     * is no parent to contact.
     */
    private final int desktopAppPort;
    private final Logger logger;
    /**
     * Process id the watcher polls on macOS. The watcher treats 0 as missing and triggers a normal
     * shutdown straight away.
     */
    private final int desktopAppPid;
    private final AtomicBoolean shuttingDown;
    private final DesktopClientConfig clientConfig;
    private final boolean shouldPollParentPid;
    /**
     * Distinct exit status so a failed handshake with the parent can be told apart from status 0
     * on normal parent exit.
     */
    private final int COMMUNICATE_WITH_PARENT_APP_ERROR_CODE = 12;

    public DesktopBackendManager(int desktopAppPort, DesktopClientConfig clientConfig, Logger logger, int desktopAppPid, boolean shouldPollParentPid) {
        this.desktopAppPort = desktopAppPort;
        this.logger = logger;
        this.desktopAppPid = desktopAppPid;
        this.shuttingDown = new AtomicBoolean(false);
        this.clientConfig = clientConfig;
        this.shouldPollParentPid = shouldPollParentPid;
    }

    public void start() {
        // With no parent port, no thread is started, so nothing will shut this server down
        // automatically.
        if (desktopAppPort == 0) {
            logger.info("Not starting DesktopProcessWatcherThread because desktop app port was set to 0. " +
                    "This indicates we are running without a UI");
            return;
        }
        startParentWatcherThread();
    }

    private void startParentWatcherThread() {
        DesktopProcessWatcherThread thread = new DesktopProcessWatcherThread(
            desktopAppPort,
            desktopAppPid,
            shouldPollParentPid,
            clientConfig,
            this::onProcessExit,
            this::onCommunicationFailure
        );
        thread.start();
    }

    private void shutdown(int status) {
        // Compare-and-set lets only the first caller reach System.exit, even if both callbacks
        // fire from different threads.
        if (shuttingDown.compareAndSet(false, true)) {
            logger.info("Shutting down server.");
            System.exit(status);
        }
    }

    private void onProcessExit() {
        shutdown(0);
    }

    private void onCommunicationFailure() {
        shutdown(COMMUNICATE_WITH_PARENT_APP_ERROR_CODE);
    }
}
