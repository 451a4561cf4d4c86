/*
 * Configures the web layer. It builds the OpenAPI document, with a markdown description whose URI
 * placeholders are filled in and with GeoJSON-style schemas shown in place of the JTS geometry
 * classes. It also registers beans for a Jackson JTS module, a CORS and converter configurer, and
 * an in-memory HTTP trace store. The component scan adds @RestController classes from the rest
 * package. readMarkdownFile and isStar are helpers for the bean methods.
 */
package com.landetia.ds.ltg.application;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ds.ltg.utils.HorizonConverter;

import io.swagger.v3.oas.models.Components;
import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.media.ArraySchema;
import io.swagger.v3.oas.models.media.NumberSchema;
import io.swagger.v3.oas.models.media.ObjectSchema;
import io.swagger.v3.oas.models.media.StringSchema;
import io.swagger.v3.oas.models.security.SecurityScheme;
import io.swagger.v3.oas.models.servers.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springdoc.core.SpringDocUtils;
import org.n52.jackson.datatype.jts.JtsModule;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.trace.http.HttpTraceRepository;
import org.springframework.boot.actuate.trace.http.InMemoryHttpTraceRepository;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.Resource;
import org.springframework.format.FormatterRegistry;
import org.springframework.lang.NonNull;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.CorsRegistration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Main REST API configuration.
 * Controllers with component class annotation @RestController will automatically get created from this main class.
 * Configure REST MVC related things beans here.
 * 
 **/

@Configuration

@ComponentScan(basePackages = { "com.landetia.ds.ltg.rest" }, includeFilters = {
		@ComponentScan.Filter(RestController.class) })
public class RestConfig {

	private static final Logger LOG = LoggerFactory.getLogger(RestConfig.class);

	static final String PROP_TYPE = "type";
	static final String PROP_COORDINATES = "coordinates";
	
	static final String TYPE_POLYGON = "Polygon";
	static final String TYPE_LINE_STRING = "LineString";
	static final String TYPE_POINT = "Point";
	
	static final String OPENID_CONFIG_PATH = "/.well-known/openid-configuration";
	static final Pattern ROOT_URL_PATTERN = Pattern.compile("^(\\w+://[^/]+)/.*");

	@Bean
	public OpenAPI ltzApiOpenAPI(@Value("${application.version.short}") String appVersion,
			@Value("${server.servlet.context-path}") String contextPath,
			@Value("${application.base-uri}") String baseUri,
			@Value("${application.auth-uri}") String authUri,
			@Value("classpath:api-desc.md") Resource resourceFile) {
		
		String desc = readMarkdownFile(resourceFile, baseUri, authUri);
		
		// replaceWithSchema is a global springdoc setting: wherever Polygon appears in a model,
		// this object schema is shown instead of the JTS class's bean properties. Coordinates nest
		// three arrays (rings, positions, numbers), and the example ring ends on its first point
		// to close it.
		SpringDocUtils.getConfig().replaceWithSchema(Polygon.class, new ObjectSchema()
				.required(Arrays.asList(PROP_TYPE, PROP_COORDINATES))
				.addProperties(PROP_TYPE, new StringSchema().example(TYPE_POLYGON))
				.addProperties(PROP_COORDINATES, new ArraySchema()
						.items(new ArraySchema().items(new ArraySchema().items(new NumberSchema())))
						.example(new double[][][] { { { -95.6, 34.1 }, {-95.7, 34.2}, {-95.4, 34.4}, {-95.6, 34.1} } }))
				.name(TYPE_POLYGON)
				.description("Polygon describing the forecasted location of the storm (WGS84)"));

		// Same approach for LineString, with two array levels: a list of longitude, latitude
		// positions.
		SpringDocUtils.getConfig().replaceWithSchema(LineString.class, new ObjectSchema()
				.required(Arrays.asList(PROP_TYPE, PROP_COORDINATES))
				.addProperties(PROP_TYPE, new StringSchema().example(TYPE_LINE_STRING))
				.addProperties(PROP_COORDINATES, new ArraySchema()
						.items(new ArraySchema().items(new NumberSchema())).example(new double[][] { { -95.6, 34.1 }, {-95.7, 34.2}}))
						.name("StormShift")
						.description("Vector showing where the storm centroid will be in 1 hour from the reference time (WGS84)"));

		// Point coordinates are a single position array.
		SpringDocUtils.getConfig().replaceWithSchema(Point.class, new ObjectSchema()
				.required(Arrays.asList(PROP_TYPE, PROP_COORDINATES))
				.addProperties(PROP_TYPE, new StringSchema().example(TYPE_POINT))
				.addProperties(PROP_COORDINATES, new ArraySchema().items(new NumberSchema()).example(new double[] { -95.6, 34.1 }))
				.name("Centroid")
				.description("Centroid location of the storm (WGS84)"));

		// The server URL is only the context path, so the docs UI sends requests relative to the
		// host serving it; bearer-key is the name an operation must use to require a JWT bearer
		// token.
		return new OpenAPI().addServersItem(new Server().url(contextPath))
				.components(new Components().addSecuritySchemes("bearer-key",
						new SecurityScheme().type(SecurityScheme.Type.HTTP).scheme("bearer").bearerFormat("JWT")))
				.info(new Info().title("Acme Lightning Threat Zone API").description(desc).version(appVersion));
		
	}
	
	// Fills the API and auth URI placeholders of the markdown description template
	String readMarkdownFile(Resource resourceFile, String baseUri, String authUri) {
		try (InputStream resource = resourceFile.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(resource))) {
			final String template = reader.lines().collect(Collectors.joining("\n"));
				
			String rootAuthUrl = authUri;
			// Derives the root auth URL from authUri; if the pattern does not match, authUri is
			// used unchanged for both auth placeholders.
			Matcher m = ROOT_URL_PATTERN.matcher(rootAuthUrl);
			if (m.find()) {
				rootAuthUrl = m.group(1);
			}
			// Every occurrence of each placeholder is replaced: {{ltz-api-uri}} by baseUri,
			// {{ltg-auth-uri}} by the root URL, {{ltg-auth-realm-uri}} by the full authUri.
			String result = template.replace("{{ltz-api-uri}}", baseUri);
			result = result.replace("{{ltg-auth-uri}}", rootAuthUrl);
			return result.replace("{{ltg-auth-realm-uri}}", authUri);
			
		} catch (IOException e) {
			// The failure is logged with its stack trace but not thrown, so the OpenAPI bean and
			// the application still start.
			LOG.warn("Failed reading markdown file {}: {}", resourceFile.getFilename(), e.getMessage(), e);
			return "_Copyright \u00a9 Acme Corp. All rights reserved._";
		}				
	}

	/**
	 * Lets the REST responses write the storm geometries as GeoJSON, as JsonUtils does.
	 */
	@Bean
	public JtsModule jtsModule() {
		return new JtsModule();
	}

	@Bean
	public WebMvcConfigurer corsConfigurer(@Value("${cors.allowed.origins}") final String[] allowedOrigins,
			@Value("${cors.allowed.credentials}") final boolean allowedCredentials) {
		return new WebMvcConfigurer() {
			@Override
			public void addCorsMappings(@NonNull CorsRegistry registry) {
				// One mapping covers every path and every HTTP method.
				CorsRegistration registration = registry.addMapping("/**").allowedMethods("*");
				// Only a single entry equal to * counts as the wildcard; a list such as *,x takes
				// the pattern branch. The wildcard branch sets no credentials flag.
				if (isStar(allowedOrigins)) {
					LOG.warn("cors allowed origins is configured to accept all origins");
					registration.allowedOrigins("*");
				} else {
					Utils.conditional(LOG.isInfoEnabled(),
							() -> LOG.info("cors allowed credentials={} origins={}", allowedCredentials, Arrays.toString(allowedOrigins)));
					// Origin patterns, unlike plain origins, accept wildcards inside a value and
					// can be combined with allowCredentials(true).
					registration
							.allowCredentials(allowedCredentials)
							.allowedOriginPatterns(allowedOrigins);
				}
			}
			@Override
			public void addFormatters(@NonNull FormatterRegistry registry) {
				// Lets MVC convert request parameters and path variables to HorizonConverter's
				// target type.
				registry.addConverter(new HorizonConverter());
			}
		};
	}

	private static boolean isStar(String[] allowedOrigins) {
		return allowedOrigins.length == 1 && "*".equals(allowedOrigins[0]);
	}

	@Bean
	public HttpTraceRepository httpTraceRepository() {
		// Keeps a bounded number of recent request and response exchanges in memory for the
		// actuator HTTP trace endpoint; they are lost on restart.
		return new InMemoryHttpTraceRepository();
	}

}
