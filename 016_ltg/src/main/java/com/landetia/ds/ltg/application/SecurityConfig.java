/*
 * Sets up Spring Security as an OAuth2 resource server that accepts JWT bearer tokens decoded by
 * customDecoder. Path rules are applied only when application.security.enabled is true, which is
 * the default when the property is unset.
 */
package com.landetia.ds.ltg.application;

import com.landetia.ds.ltg.auth.AuthzInfoSubClaimAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.security.oauth2.resource.OAuth2ResourceServerProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.JwtValidators;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;

@Configuration
@EnableWebSecurity
public class SecurityConfig extends WebSecurityConfigurerAdapter {

	private static final Logger log = LoggerFactory.getLogger(SecurityConfig.class);

	@Value("${application.security.enabled:true}")
	private boolean securityEnabled;

	@Override
	protected void configure(HttpSecurity http) throws Exception {
		// When security is disabled, this method adds no rules to http.
		if (securityEnabled) {
			http   
				.cors().and()
					.authorizeRequests()
						.antMatchers(HttpMethod.GET, "/user/info", "/api/v1/**").hasAuthority("SCOPE_read")
						.antMatchers(HttpMethod.GET, "/", "/api-docs", "/api-docs/**", "/v3/**", "/swagger-ui/**", "/manage/**").anonymous()
						.anyRequest().authenticated()
					.and()
				.oauth2ResourceServer()
					.jwt();
		}
	}
	
	@Bean
	public JwtDecoder customDecoder(OAuth2ResourceServerProperties properties) {
		log.info("{\"enabled\":{},\"issuer-uri\":\"{}\",\"jwk-set-uri\":\"{}\"}", securityEnabled, properties.getJwt().getIssuerUri(), properties.getJwt().getJwkSetUri());
		// Signatures are checked against keys from the JWK set URI. When an issuer-uri is configured,
		// the token's issuer claim must match it.
		NimbusJwtDecoder jwtDecoder = NimbusJwtDecoder.withJwkSetUri(properties.getJwt().getJwkSetUri()).build();
		// Without an issuer-uri the decoder keeps its default validators, which check the token's
		// timestamps.
		String issuerUri = properties.getJwt().getIssuerUri();
		if (issuerUri != null) {
			jwtDecoder.setJwtValidator(JwtValidators.createDefaultWithIssuer(issuerUri));
		}
		// Claims pass through AuthzInfoSubClaimAdapter before validation, so the validators and
		// the authorities mapping see the converted claim set.
		jwtDecoder.setClaimSetConverter(new AuthzInfoSubClaimAdapter());
		
		return jwtDecoder;
	}
	
}
