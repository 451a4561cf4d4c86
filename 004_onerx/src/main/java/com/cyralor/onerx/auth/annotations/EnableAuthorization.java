package com.cyralor.onerx.auth.annotations;

import com.cyralor.onerx.auth.config.AuthorizationConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Annotation to configure and enable authorization for the service.
 */
@Retention(RetentionPolicy.RUNTIME)
@Configuration
@EnableCaching
@Import(AuthorizationConfig.class)
public @interface EnableAuthorization {

}
