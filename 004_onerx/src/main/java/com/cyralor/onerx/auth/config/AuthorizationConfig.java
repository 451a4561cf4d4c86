package com.cyralor.onerx.auth.config;

import com.cyralor.onerx.auth.component.AuthorizationHeaderUserApiKeyResolver;
import com.cyralor.onerx.auth.component.AuthorizationHeaderUserAuthTokenResolver;
import com.cyralor.onerx.auth.component.AuthorizationHeaderUserResolver;
import com.cyralor.onerx.auth.component.UserApiKeyResolver;
import com.cyralor.onerx.auth.component.UserAuthTokenResolver;
import com.cyralor.onerx.auth.component.UserResolver;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * AuthorizationConfig class
 */
@ComponentScan(value = "com.cyralor.onerx.link.auth.authorization")
@Configuration
public class AuthorizationConfig {

	/**
	 * Method to return rest template bean
	 * 
	 * @return
	 */
	@Bean(name = "authorizationRestTemplate")
	public RestTemplate buildRestTemplate() {
		return new RestTemplate();
	}

	/**
	 * Method to return UserResolver implementation class Object
	 * 
	 * @return the Object of AuthorizationHeaderUserResolver.
	 * 
	 */
	@Bean
	public UserResolver buildUserResolver() {
		return new AuthorizationHeaderUserResolver();
	}

	/**
	 * Method to return UserAuthTokenResolver implementation class Object
	 * 
	 * @return the Object of AuthorizationHeaderUserAuthTokenResolver.
	 * 
	 */
	@Bean
	public UserAuthTokenResolver buildUserAuthTokenResolver() {
		return new AuthorizationHeaderUserAuthTokenResolver();
	}

	/**
	 * Method to return UserApiKeyResolver implementation class Object
	 * 
	 * @return the Object of AuthorizationHeaderUserApiKeyResolver.
	 * 
	 */
	@Bean
	public UserApiKeyResolver buildUserApiKeyResolver() {
		return new AuthorizationHeaderUserApiKeyResolver();
	}

}
