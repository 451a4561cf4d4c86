/*
 * Registers the edit guard interceptor with Spring MVC so it runs on every request under /api/,
 * including nested paths; requests on other paths never reach it.
 */
package dalmelia.cexport.global.config;

import dalmelia.cexport.global.editlock.EditGuardInterceptor;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 편집권 인터셉터를 /api/** 에 등록.
 */
@Configuration
@RequiredArgsConstructor
public class EditGuardWebConfig implements WebMvcConfigurer {

    private final EditGuardInterceptor editGuardInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(editGuardInterceptor).addPathPatterns("/api/**");
    }
}
