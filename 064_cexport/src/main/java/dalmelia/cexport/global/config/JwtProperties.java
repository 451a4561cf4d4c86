/*
 * Binds the app.jwt settings, a signing secret and two expiration values, into a Spring bean
 * through setters.
 */
package dalmelia.cexport.global.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Getter
@Setter
@ConfigurationProperties(prefix = "app.jwt")
@Component
public class JwtProperties {
    private String secret;
    private long expiration;
    private long refreshExpiration;
}
