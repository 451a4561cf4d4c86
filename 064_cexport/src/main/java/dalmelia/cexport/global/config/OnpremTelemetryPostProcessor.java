/*
 * Loads a telemetry-consent properties file into the Spring Environment while the environment is
 * being prepared. It acts only when the onprem profile is active and only if the file exists and
 * can be read. The loaded values are added behind every other property source, so they act only as
 * fallbacks.
 */
package dalmelia.cexport.global.config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * 온프레미스 원격 로깅 동의 상태 로딩.
 *
 * `app.telemetry.consent-file`(기본 `./data/telemetry.properties`) 파일이 있으면 그 내용을
 * 가장 낮은 우선순위 PropertySource로 Spring Environment에 추가한다.
 *
 * 활성 조건: Spring 프로파일 `onprem` 활성 시만 동작.
 */
public class OnpremTelemetryPostProcessor implements EnvironmentPostProcessor, Ordered {

    private static final String SOURCE_NAME = "onpremTelemetry";
    private static final String DEFAULT_FILE = "./data/telemetry.properties";

    @Override
    public int getOrder() {
        // Lowest precedence makes this processor run after higher-precedence ones such as Spring
        // Boot's config-data loading, so an app.telemetry.consent-file value from application
        // configuration is already visible.
        return Ordered.LOWEST_PRECEDENCE;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication app) {
        if (!isOnpremProfile(env)) {
            return;
        }
        // A relative path, including the default, resolves against the process working directory.
        Path file = Paths.get(env.getProperty("app.telemetry.consent-file", DEFAULT_FILE))
                .toAbsolutePath().normalize();
        if (!Files.exists(file)) {
            return; // 동의 파일 없음 — 아무것도 로딩 안 함.
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            System.err.println("[OnpremTelemetry] consent 파일 읽기 실패: " + e.getMessage());
            // On a read failure the problem goes to stderr, no source is added, and startup
            // continues.
            return;
        }
        // Added last: a key also defined in any other source keeps that other value.
        env.getPropertySources().addLast(new PropertiesPropertySource(SOURCE_NAME, props));
    }

    private boolean isOnpremProfile(ConfigurableEnvironment env) {
        return Arrays.asList(env.getActiveProfiles()).contains("onprem");
    }
}
