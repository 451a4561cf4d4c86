/*
 * Starts the service as a Spring Boot application, either on its own through main or inside a
 * servlet container through configure. Its annotations turn on aspect proxies, Swagger
 * documentation, async execution, retries, scheduling and the project's authorization setup. They
 * also limit JPA entity and repository scanning to three packages each.
 */
package com.cyralor.onerx;

import com.cyralor.onerx.auth.annotations.EnableAuthorization;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * Application class to start the application.
 *
 */
@SpringBootApplication
@EnableAspectJAutoProxy
@EnableSwagger2
@EntityScan(basePackages = {"com.cyralor.onerx.service.entity", "com.cyralor.onerx.service.chemist.entity", "com.cyralor.onerx.service.fitness.entity"})
@EnableJpaRepositories({ "com.cyralor.onerx.service.repository","com.cyralor.onerx.service.chemist.repository","com.cyralor.onerx.service.fitness.repository" })
@EnableAsync
@EnableAutoConfiguration
@EnableAuthorization
@EnableRetry
@EnableScheduling
public class Application extends SpringBootServletInitializer {
    /**
     * Main method for the application.
     *
     * @param args the input arguments.
     */
    public static void main(final String[] args) {
        // Standalone start: runs the embedded context with this annotated class as its
        // configuration source.
        SpringApplication.run(Application.class, args);
    }

    @Override
    protected SpringApplicationBuilder configure(final SpringApplicationBuilder builder) {
        // Container start: naming this class as the source lets a deployed archive load the same
        // annotated configuration that main uses.
        return builder.sources(Application.class);
    }
}
