/*
 * Provides a shared JDK HttpClient that follows redirects except HTTPS to HTTP. Its connect
 * timeout comes from the customs-sync push setting.
 */
package dalmelia.cexport.global.config;

import java.net.http.HttpClient;
import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HttpClientConfig {

    @Value("${app.customs-sync.push.timeout-ms:7000}")
    private long timeoutMs;

    @Bean
    public HttpClient httpClient() {
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(Math.max(1000, timeoutMs)))
                .followRedirects(HttpClient.Redirect.NORMAL)
                .build();
    }
}
