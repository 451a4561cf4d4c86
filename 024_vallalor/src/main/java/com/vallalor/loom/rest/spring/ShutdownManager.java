package com.vallalor.loom.rest.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * A shutdown manager service that is used to
 * perform a proper and clean shutdown of a Spring APP,
 * that closes the Spring Application Context.
 * <p>
 * It can be used in place of direct calls to System.exit().
 *
 */
@Component
public class ShutdownManager
{
    @Autowired
    private ApplicationContext appContext;
    private static final Logger s_logger = LoggerFactory.getLogger(ShutdownManager.class);


    /**
     * Terminates the process with proper shutdown and clean up,
     * including Spring ApplicationContext closure.
     *
     * @param returnCode Must be between 0 and 255.
     */
    public void initiateShutdown(int returnCode)
    {
        s_logger.info("Closing the Spring Application Context");
        // The exit code returned by SpringApplication.exit is ignored. The process exits with
        // returnCode as given.
        SpringApplication.exit(appContext, (ExitCodeGenerator) () -> returnCode);
        s_logger.info(String.format("Calling System.exit() with return code: %d", returnCode));
        System.exit(returnCode);
    }

}
