/*
 * Configures Spring MVC to serve a single-page web client. Files under /static come from the
 * location in maestro.static_assets_path, while the root and every path whose first segment is not
 * reserved render the view named by maestro.static_assets_index. Path matching is pinned to
 * AntPathMatcher, the syntax in which the mid-path ** resource patterns are written. The message
 * converters are replaced with byte array, string, resource and Jackson JSON converters, the last
 * using the application's ObjectMapper.
 */
package com.vallalor.loom.rest.spring;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.CacheControl;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@EnableWebMvc
public class StaticAssetsConfig implements WebMvcConfigurer {
  @Value("${maestro.static_assets_path}")
  private String staticAssetsPath;

  @Value("${maestro.static_assets_index}")
  private String index;

  @Autowired
  private ObjectMapper objectMapper;

  /**
   * The unnamed variable's regex rejects a first segment only when it equals a reserved word
   * exactly. For example, /flows/12 and /apis/x match, because "apis" is not followed by the end
   * anchor right after "api", while /api/x and /static/a.js do not match.
   */
  public static final String indexUrlPathPattern = "/{:^(?!api$|static$|check_status$|diagnostics$|testResources$|public$).*}/**";

  @Override
  public void configurePathMatch(PathMatchConfigurer configurer) {
    configurer.setPathMatcher(new AntPathMatcher());
  }

  @Override
  public void addResourceHandlers(ResourceHandlerRegistry registry) {
    // Media, script, image and font files are sent with a one-year max-age, so browsers reuse them
    // without asking the server again.
    registry
        .addResourceHandler(
            "/static/**/*.mp4", "/static/**/*.png", "/static/**/*.js", "/static/**/*.gif", "/static/**/*.woff2", "/static/**/*.svg")
        .addResourceLocations(getStaticAssetsPaths())
        .setCacheControl(CacheControl.maxAge(365, TimeUnit.DAYS));
    // HTML and source-map files get no explicit cache header, so a changed page is picked up
    // without waiting for a year-long cache to expire.
    registry
        .addResourceHandler("/static/**/*.html", "/static/**/*.map")
        .addResourceLocations(getStaticAssetsPaths());
  }

  private String[] getStaticAssetsPaths() {
    return new String[] {
      staticAssetsPath
    };
  }

  @Override
  public void addViewControllers(ViewControllerRegistry registry) {
    // The root has no first segment for the pattern below to test, so it is mapped on its own.
    registry.addViewController("/").setViewName(index);

    // Every path except the excluded top-level segments is served the index page
    registry
        .addViewController(indexUrlPathPattern)
        .setViewName(index);
  }

  /**
   * Because converters are added here, Spring MVC's default converters are not registered.
   * Converters are consulted in list order, so a controller returning a String is written as plain
   * text by StringHttpMessageConverter rather than as a JSON-quoted string by Jackson.
   */
  @Override
  public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
    converters.add(new ByteArrayHttpMessageConverter());
    converters.add(new StringHttpMessageConverter());
    converters.add(new ResourceHttpMessageConverter());
    converters.add(new MappingJackson2HttpMessageConverter(objectMapper));
  }
}
