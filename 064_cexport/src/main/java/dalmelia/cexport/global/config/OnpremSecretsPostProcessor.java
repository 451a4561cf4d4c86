package dalmelia.cexport.global.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermission;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Set;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * 온프레미스 전용 시크릿 자동 생성 + 로딩.
 *
 * 첫 기동 시 `app.jwt.secret` / `app.security.ssn-encryption-key`를 무작위로 생성해 파일에 보존하고,
 * 이후 재기동에서는 그 파일을 읽어 재사용한다. 읽은 값은 가장 높은 우선순위 PropertySource로 등록된다.
 *
 * 저장 위치: `${app.onprem.secrets-file:./data/secrets.properties}` — POSIX 환경에서는 소유자 읽기/쓰기만 허용.
 *
 * 활성 조건: Spring 프로파일 `onprem` 활성 시에만 로딩.
 */
public class OnpremSecretsPostProcessor implements EnvironmentPostProcessor, Ordered {

    private static final String PROPERTY_SOURCE_NAME = "onpremSecrets";
    private static final String DEFAULT_SECRETS_FILE = "./data/secrets.properties";

    private static final String KEY_JWT_SECRET = "app.jwt.secret";
    private static final String KEY_SSN_ENC_KEY = "app.security.ssn-encryption-key";

    private final SecureRandom secureRandom = new SecureRandom();

    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication app) {
        if (!isOnpremProfile(env)) {
            return;
        }

        Path secretsFile = Paths.get(env.getProperty("app.onprem.secrets-file", DEFAULT_SECRETS_FILE))
                .toAbsolutePath().normalize();

        Properties secrets = loadOrGenerate(secretsFile);
        env.getPropertySources().addFirst(new PropertiesPropertySource(PROPERTY_SOURCE_NAME, secrets));

        System.out.println("[OnpremSecrets] active — secrets file: " + secretsFile);
    }

    private boolean isOnpremProfile(ConfigurableEnvironment env) {
        return Arrays.asList(env.getActiveProfiles()).contains("onprem");
    }

    private Properties loadOrGenerate(Path file) {
        if (Files.exists(file)) {
            return loadExisting(file);
        }
        return generateAndStore(file);
    }

    private Properties loadExisting(Path file) {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("온프레미스 시크릿 파일 읽기 실패: " + file, e);
        }

        if (!props.containsKey(KEY_JWT_SECRET) || !props.containsKey(KEY_SSN_ENC_KEY)) {
            throw new IllegalStateException(
                    "온프레미스 시크릿 파일이 손상되었습니다 (필수 키 누락): " + file
                    + "\n복구하려면 백업에서 복원하거나, 데이터 초기화 후 재시작하세요.");
        }
        return props;
    }

    private Properties generateAndStore(Path file) {
        Properties props = new Properties();
        props.setProperty(KEY_JWT_SECRET, generateBase64Key(32));
        props.setProperty(KEY_SSN_ENC_KEY, generateBase64Key(32));

        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file,
                    StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
                props.store(out, "Generated on first run by OnpremSecretsPostProcessor. "
                        + "DO NOT EDIT, DO NOT SHARE. "
                        + "Loss of this file invalidates all JWT tokens and encrypted SSNs.");
            }
            restrictPermissions(file);
            System.out.println("[OnpremSecrets] 첫 실행 — 시크릿 생성 완료: " + file);
            return props;
        } catch (FileAlreadyExistsException ignore) {
            // 다른 프로세스가 먼저 생성한 경우 재로딩
            return loadExisting(file);
        } catch (IOException e) {
            throw new IllegalStateException("온프레미스 시크릿 파일 저장 실패: " + file, e);
        }
    }

    private void restrictPermissions(Path file) {
        try {
            Set<PosixFilePermission> perms = EnumSet.of(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE);
            Files.setPosixFilePermissions(file, perms);
        } catch (UnsupportedOperationException | IOException ignore) {
            // POSIX 미지원 환경(Windows 등)이거나 변경 실패 시 그냥 둠
        }
    }

    private String generateBase64Key(int bytes) {
        byte[] buf = new byte[bytes];
        secureRandom.nextBytes(buf);
        return Base64.getEncoder().encodeToString(buf);
    }
}
