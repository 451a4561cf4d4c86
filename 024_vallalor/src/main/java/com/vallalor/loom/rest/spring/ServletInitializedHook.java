/*
 * When the embedded web server comes up in desktop mode, records a startup timing and starts a
 * DesktopBackendManager. The manager gets the parent desktop app's port and pid and the actual
 * server port. The listener is registered only when DesktopCondition matches.
 */
package com.vallalor.loom.rest.spring;

import com.vallalor.loom.rest.desktop.DesktopBackendManager;
import com.vallalor.loom.rest.desktop.DesktopClientConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.context.WebServerInitializedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

// only active in desktop environments
@Component
@Conditional(DesktopCondition.class)
public class ServletInitializedHook implements ApplicationListener<WebServerInitializedEvent>
{
    private static final Logger logger = LoggerFactory.getLogger(ServletInitializedHook.class);

    /**
     * Has no default, so the property must be present; a value of 0 makes onApplicationEvent
     * return before starting the manager.
     */
    @Value("${maestro.desktop.app.port}")
    private int desktopAppPort;

    @Value("${maestro.desktop.poll_parent_pid:true}")
    private boolean shouldPollParentPid;

    @Value("${maestro.desktop.app.pid}")
    private int desktopAppPid;

    @Autowired
    StartupTimingsCollection startupTimings;

    @Override
    public void onApplicationEvent(final WebServerInitializedEvent event)
    {
        startupTimings.addTiming(StartupTimings.springServletInitialized);
        // Read from the event rather than from server.port, so it holds the bound port even when
        // the configured port was 0.
        int applicationPort = event.getWebServer().getPort();
        logger.info("Loom web app started on port {}", applicationPort);

        if (desktopAppPort == 0)
        {
            logger.warn("we appear to be running in Desktop mode, but no desktopAppPort was specified. " +
                            "This will result in the product failing to start up");
            return;
        }

        DesktopClientConfig clientConfig = new DesktopClientConfig(applicationPort);

        DesktopBackendManager desktopManager = new DesktopBackendManager(desktopAppPort, clientConfig, logger,
                                                                         desktopAppPid, shouldPollParentPid);

        desktopManager.start();
    }
}
