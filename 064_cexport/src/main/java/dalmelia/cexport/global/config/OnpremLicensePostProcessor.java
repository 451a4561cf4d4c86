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
 * 온프레미스 프로파일 전용 — {@code license.properties} 를 부팅 시 자동 로드.
 *
 * <p>라이선스 정보는 `./data/license.properties` 에 분리 저장되며, 이 훅이 부팅 시점에 해당 파일을 환경에 주입한다.
 *
 * <h3>동작 조건</h3>
 * <ul>
 *   <li>활성 프로파일에 {@code onprem} 포함</li>
 *   <li>{@code app.setup.license-file} (기본 {@code ./data/license.properties}) 파일 존재</li>
 * </ul>
 *
 * <p>PropertySource 우선순위는 가장 낮게 (addLast) — OS 환경변수/명령줄 인자로 override 가능.
 * Ordered.LOWEST_PRECEDENCE — 다른 EnvironmentPostProcessor보다 나중에 실행.
 */
public class OnpremLicensePostProcessor implements EnvironmentPostProcessor, Ordered {

    private static final String SOURCE_NAME = "onpremLicense";
    private static final String DEFAULT_FILE = "./data/license.properties";

    /**
     * This processor runs after the backup processor, whose order is LOWEST_PRECEDENCE - 100.
     */
    @Override
    public int getOrder() {
        // 가장 나중에 실행
        return Ordered.LOWEST_PRECEDENCE;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication app) {
        if (!isOnpremProfile(env)) return;

        // The default path is relative, so it resolves against the process working directory.
        Path file = Paths.get(env.getProperty("app.setup.license-file", DEFAULT_FILE))
                .toAbsolutePath().normalize();
        if (!Files.exists(file)) return;

        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            System.err.println("[OnpremLicense] license.properties 읽기 실패: " + e.getMessage());
            // If the file can't be read, nothing is added and boot continues without license
            // properties.
            return;
        }

        // The source goes at the end of the list, so any source already in the environment,
        // including application config, wins on the same key.
        env.getPropertySources().addLast(new PropertiesPropertySource(SOURCE_NAME, props));
        System.out.println("[OnpremLicense] 라이선스 정보 주입 완료 (" + file + ")");
    }

    private boolean isOnpremProfile(ConfigurableEnvironment env) {
        return Arrays.asList(env.getActiveProfiles()).contains("onprem");
    }
}
