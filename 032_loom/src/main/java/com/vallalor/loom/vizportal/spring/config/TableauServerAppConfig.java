package com.vallalor.loom.vizportal.spring.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * This configuration registers components from the listed package only; classes outside it need
 * another scan.
 */
@SuppressWarnings("SpringFacetCodeInspection")
@Configuration
// scan for components under the specified packages
@ComponentScan({
        "com.vallalor.loom.vizportal.grpc"
        })

// Note:  field package and component classes must be accessible to spring for injection
public class TableauServerAppConfig {

}
