/*
 * At startup, registers JVM handlers for the USR1 and USR2 operating-system signals. These set the
 * health-check status held in HealthCheckResource.CURRENT_RESPONSE: USR1 sets it to 502 Bad
 * Gateway and USR2 sets it back to 200 OK.
 */
package com.vallalor.loom.floweditor.config;

import com.vallalor.loom.floweditor.resources.HealthCheckResource;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;

import sun.misc.Signal;

@Conditional(FlowEditorMode.class)
@Configuration
public class SignalConfig {
    public static final Logger LOGGER = LoggerFactory.getLogger(SignalConfig.class);

    @PostConstruct
    public void postInit() {
        LOGGER.info("registering USR1 signal handlers");
        // Both registrations share one try, so when USR1 fails, USR2 is never attempted. Signal
        // throws IllegalArgumentException, a RuntimeException, for a signal the platform does not
        // know or the JVM reserves, and the catch only logs, so startup goes on.
        try {
            Signal.handle(new Signal("USR1"), signal -> {
                LOGGER.warn(signal.getName() + " (" + signal.getNumber() + ")");
                HealthCheckResource.CURRENT_RESPONSE.set(HttpStatus.BAD_GATEWAY.value());
            });
            LOGGER.info("USR1 signal handler registered");

            Signal.handle(new Signal("USR2"), signal -> {
                LOGGER.warn(signal.getName() + " (" + signal.getNumber() + ")");
                HealthCheckResource.CURRENT_RESPONSE.set(HttpStatus.OK.value());
            });
            LOGGER.info("USR2 signal handler registered");
        } catch (RuntimeException rex) {
            LOGGER.warn("unable to register signal processors. graceful shutdown may be impossibe", rex);
        }
    }
}
