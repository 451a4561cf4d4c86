/*
 * Sets up STOMP messaging over WebSocket, with a SockJS fallback, at the /rx-websocket endpoint.
 * Clients subscribe to /topic destinations handled by Spring's in-memory simple broker. They send
 * messages to destinations under the configured prefix, which go to application message handlers.
 * UserHandshakeHandler, built with the authentication repository, decides the session user, and
 * connect and disconnect events are logged with that user.
 */
package com.cyralor.onerx.service.config;

import com.cyralor.onerx.service.interceptors.UserHandshakeHandler;
import com.cyralor.onerx.service.repository.AuthenticationRepository;

import javax.annotation.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.messaging.SessionConnectEvent;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;

@Configuration
@EnableWebSocketMessageBroker
public class WebSocketConfig implements WebSocketMessageBrokerConfigurer {
	private static final Logger log = LogManager.getLogger(WebSocketConfig.class);

	@Value("${onerx.basepath}")
	private String basePath;

	@Value("${onerx.websocket.prefix}")
	private String prefix;

	@Resource(name = "authenticationRepository")
	private AuthenticationRepository authenticationRepository;

	@Override
	public void configureMessageBroker(final MessageBrokerRegistry registry) {
		// The simple broker keeps subscriptions in this process's memory, so they are not shared
		// with other instances.
		registry.enableSimpleBroker("/topic");
		// Messages whose destination starts with onerx.websocket.prefix go to application
		// handlers; /topic messages go straight to the broker.
		registry.setApplicationDestinationPrefixes(prefix);
	}

	@Override
	public void registerStompEndpoints(final StompEndpointRegistry registry) {
		// Only the origin given by onerx.basepath may open a connection. The handshake handler
		// sets the session principal that the event listeners below read.
		registry.addEndpoint("/rx-websocket").setHandshakeHandler(new UserHandshakeHandler(authenticationRepository))
		.setAllowedOrigins(basePath).withSockJS();
	}

	@EventListener
	public void onDisconnectEvent(final SessionDisconnectEvent event) {
		// getUser returns the principal set during the handshake, or null if none was set.
		log.info("Doctor with username {} disconnected", event.getUser());
	}

	@EventListener
	public void onConnectEvent(final SessionConnectEvent event) {
		log.error("Doctor with username {} connected", event.getUser());
	}	
}
