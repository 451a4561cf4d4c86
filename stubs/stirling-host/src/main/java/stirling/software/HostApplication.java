package stirling.software;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

import stirling.software.common.model.ApplicationProperties;

/**
 * Stand-in for the host PDF application's Boot start: scans stirling.software, which takes in the
 * plug-in on the class path, and publishes the host settings.
 */
@SpringBootApplication
@EnableConfigurationProperties(ApplicationProperties.class)
public class HostApplication {

    public static void main(String[] args) {
        SpringApplication.run(HostApplication.class, args);
    }

    @Bean
    ApplicationProperties.Security securityProperties(ApplicationProperties properties) {
        return properties.getSecurity();
    }
}
