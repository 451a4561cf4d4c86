package com.cyralor.onerx.service.config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * The shared outbound HTTP clients: OkHttp for the messaging, calling, search and webhook
 * repositories, and the Apache request factory the webhook adapter builds its RestTemplate on.
 */
@Configuration
public class HttpClientConfig {

	@Bean
	public OkHttpClient okHttpClient() {
		return new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS).build();
	}

	@Bean
	public HttpComponentsClientHttpRequestFactory httpComponentsClientHttpRequestFactory() {
		final HttpComponentsClientHttpRequestFactory factory = new HttpComponentsClientHttpRequestFactory();
		factory.setConnectTimeout(30000);
		factory.setReadTimeout(60000);
		return factory;
	}
}
