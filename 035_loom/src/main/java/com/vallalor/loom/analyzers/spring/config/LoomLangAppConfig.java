package com.vallalor.loom.analyzers.spring.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Spring configuration whose only job is to scan com.vallalor.loom.runtime.sos for components.
 */
@Configuration
@ComponentScan(basePackages = {"com.vallalor.loom.runtime.sos"})
public class LoomLangAppConfig {}
