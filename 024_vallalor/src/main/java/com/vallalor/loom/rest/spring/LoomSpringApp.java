/*
 * Starts the Spring Boot servlet application in one of two ways: from main as a standalone
 * process, or through configure when deployed into an external servlet container. main records a
 * startup timing and tags the log context with the process name. It then defaults
 * maestro.bootstrap_servlet to true as a system property, and only after that builds the
 * SpringApplication, so property-gated configuration sees the value. Both paths register
 * PropertySourceInitializer, so either deployment loads the same property sources.
 */
package com.vallalor.loom.rest.spring;

import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.rest.PeriodicForceGcRunner;

import java.lang.management.ManagementFactory;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.annotation.ComponentScan;

/**
 * Executable entry point class for starting the Loom application.
 */
@ComponentScan(basePackages = {"com.vallalor.grpc", "com.vallalor.loom.rest",
    "com.vallalor.loom.floweditor",
    "com.vallalor.loom.common.config",
    "com.vallalor.loom.contentservice",
    "com.vallalor.loom.einsteingpt",
    "com.vallalor.loom.execution.engine",
    "com.vallalor.loom.floworchestration",
    "com.vallalor.loom.grpc",
    "com.vallalor.microservices.context",
    "com.vallalor.flowdocument.library",
    "com.vallalor.loom.common.helpers",
    "com.vallalor.loom.common.resources",
    "com.vallalor.loom.vizportal",
    "com.vallalor.prep.flow"}
)
public class LoomSpringApp extends SpringBootServletInitializer
{
    private static final Logger logger = LoggerFactory.getLogger(LoomSpringApp.class);

    /**
     * Main entry point for the Loom application
     *
     * @param args - command-line arguments.
     */
    public static void main(String[] args)
    {
        // Recorded first so the measured startup includes all of the work below.
        StartupTimingsCollection.getInstance().addTiming(StartupTimings.springAppStarting);
        // MDC values belong to the current thread, so this pid tag applies to log lines written
        // from the main thread.
        MDC.put("pid", ManagementFactory.getRuntimeMXBean().getName());

        PeriodicForceGcRunner.checkForPeriodicGc();

        // The cast passes args as the varargs array, so with one placeholder only the first
        // argument is printed: args ["--a", "--b"] logs "--a".
        logger.debug("Loom web app, with Spring, started to run with {}", (Object[]) args);
        logger.info("os.arch={}", System.getProperty("os.arch"));
        logger.info("java.version={}", System.getProperty("java.version"));
        String AUTOSAVE_KILL_SWITCH = "maestro.bootstrap_servlet";

        // Must run before the SpringApplication starts, so the property is already a system
        // property when ServletConfig's condition on maestro.bootstrap_servlet is evaluated.
        LoomSpringApp.setRequiredDesktopProperties(ImmutableMap.of(AUTOSAVE_KILL_SWITCH, "true"));

        // Register the PropertySourceInitializer before the SpringApplication consumes the properties
        SpringApplication springApp = new SpringApplication(LoomSpringApp.class);
        springApp.setMainApplicationClass(LoomSpringApp.class);
        springApp.addInitializers(new PropertySourceInitializer());
        springApp.setWebApplicationType(WebApplicationType.SERVLET);
        springApp.setBannerMode(Banner.Mode.OFF);
        springApp.run(args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application)
    {
        // Used only in container deployments, where main never runs, so the timing, the MDC tag
        // and the maestro.bootstrap_servlet default are not set there.
        return application.sources(LoomSpringApp.class)
                          .initializers(new PropertySourceInitializer());
    }

    private static void setRequiredDesktopProperties(Map<String, String> properties)
    {
        for(String property : properties.keySet())
        {
            // A value already supplied, for example with -D on the command line, is kept; only
            // missing properties get the default.
            if (System.getProperty(property) == null)
                System.setProperty(property, properties.get(property));
        }
    }
}
