package dalmelia.cexport;

import dalmelia.cexport.global.config.JwtProperties;
import dalmelia.cexport.global.network.SelfSignedCertGenerator;

import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableConfigurationProperties(JwtProperties.class)
@EnableScheduling
@EnableAsync
public class CexportApplication {

    // 프로세스 종료 전까지 GC 되지 않도록 전역 보관 (락 유효 범위 = 프로세스 수명)
    private static FileLock instanceLock;

    public static void main(String[] args) {
        // onprem 프로파일에서만 단일 인스턴스 잠금·HTTPS 인증서 준비 적용
        List<String> profiles = Arrays.asList(args);
        // "onprem" matches as a substring of any argument, so
        // "--spring.profiles.active=dev,onprem" counts. The system property and environment
        // variable are read as comma lists, so "onprem" counts when it is one of the entries
        // there, as in "dev,onprem".
        boolean isOnprem = profiles.stream().anyMatch(a -> a.contains("onprem"))
                || listsOnprem(System.getProperty("spring.profiles.active"))
                || listsOnprem(System.getenv("SPRING_PROFILES_ACTIVE"));

        if (isOnprem) {
            // 단일 인스턴스 보장 — 이미 실행 중이면 안내 후 종료
            acquireSingleInstanceLockOrExit();

            // headless 비활성
            System.setProperty("java.awt.headless", "false");

            // self-signed HTTPS 인증서. 준비 실패 시 HTTP 로 폴백.
            if (!SelfSignedCertGenerator.ensureCertExists(Path.of("./data/keys"))) {
                // This must be set before run(). As a system property it outranks values from
                // application config files.
                System.setProperty("server.ssl.enabled", "false");
                System.err.println("[Cert] 인증서를 준비하지 못해 HTTP 모드로 기동합니다.");
            }
        }

        SpringApplication.run(CexportApplication.class, args);
    }

    private static boolean listsOnprem(String value) {
        return value != null
                && Arrays.stream(value.split(",")).anyMatch(p -> "onprem".equals(p.trim()));
    }

    /**
     * 인스턴스 잠금을 획득한다. 이미 다른 인스턴스가 보유 중이면 안내 메시지를 콘솔에 띄우고
     * 즉시 종료(exit 0)한다.
     */
    private static void acquireSingleInstanceLockOrExit() {
        try {
            Path dataDir = Path.of("./data");
            Files.createDirectories(dataDir);
            // The channel is deliberately never closed, because closing it would release the lock
            // it holds.
            FileChannel ch = FileChannel.open(dataDir.resolve(".instance.lock"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            // This returns null when another process holds the lock. If this JVM already holds it,
            // an exception is thrown and the catch below lets startup continue.
            FileLock lock = ch.tryLock(); // OS 단위 단독 잠금 (프로세스 종료 시 자동 해제)
            if (lock == null) {
                System.out.println("[SingleInstance] Dalmelia 가 이미 실행 중입니다 — 이 인스턴스를 종료합니다(기존 창/브라우저 사용).");
                // Exit code 0 means a second launch ends as a normal exit, not an error.
                System.exit(0);
            }
            instanceLock = lock; // 종료 시까지 전역 참조 유지
        } catch (Exception e) {
            // 잠금 파일 접근 실패는 부팅을 막지 않음 (그대로 진행)
            System.err.println("[SingleInstance] 인스턴스 잠금 처리 실패(계속 진행): " + e.getMessage());
        }
    }
}
