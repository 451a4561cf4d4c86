package dalmelia.cexport.global.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;

/**
 * 온프레미스 프로파일 전용 — H2 DB 부팅 시 자동 백업.
 *
 * <p>환경 프로퍼티 평가 단계에서 실행 — H2 JDBC가 파일을 Lock 걸기 전에 복사해야 한다.
 *
 * <h3>전략</h3>
 * <ul>
 *   <li><b>매 부팅 시 1회 백업</b> — 같은 날 재시작해도 시각 차이로 쌓임 (재시작 시점 보존)</li>
 *   <li><b>최근 N개만 유지</b> — 기본 14개</li>
 * </ul>
 *
 * <h3>백업 파일명</h3>
 * {@code cexport-yyyyMMdd-HHmmss.mv.db} — {@code backups/} 서브디렉터리에 누적
 *
 * <h3>비활성화</h3>
 * <ul>
 *   <li>{@code onprem} 이외의 프로파일</li>
 *   <li>{@code app.onprem.backup.keep-count=0} — 백업 자체 비활성</li>
 * </ul>
 */
public class OnpremBackupPostProcessor implements EnvironmentPostProcessor, Ordered {

    private static final String H2_FILE_PREFIX = "jdbc:h2:file:";
    private static final Pattern BACKUP_NAME_PATTERN =
            Pattern.compile("cexport-\\d{8}-\\d{6}\\.mv\\.db");
    private static final DateTimeFormatter STAMP_FMT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    private static final int DEFAULT_KEEP_COUNT = 14;

    @Override
    public int getOrder() {
        // OnpremLicensePostProcessor(LOWEST) 보다 먼저 실행
        return Ordered.LOWEST_PRECEDENCE - 100;
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment env, SpringApplication app) {
        if (!isOnpremProfile(env)) return;

        // keep-count=0 → 백업 비활성
        int keepCount = parseKeepCount(env.getProperty("app.onprem.backup.keep-count"));
        if (keepCount <= 0) return;

        String jdbcUrl = env.getProperty("spring.datasource.url", "");
        Path dbFile = extractH2DbFile(jdbcUrl);
        if (dbFile == null) return;
        if (!Files.exists(dbFile)) return;   // 초기 부팅 — 복사할 게 없음

        try {
            // dbFile is absolute and normalized, so it always has a parent.
            Path backupDir = dbFile.getParent().resolve("backups");
            Files.createDirectories(backupDir);

            // 매 부팅 시 1회 — 현재 시각 포함
            String stamp = LocalDateTime.now().format(STAMP_FMT);
            Path target = backupDir.resolve("cexport-" + stamp + ".mv.db");
            // Two boots within the same second produce the same name, so the later copy overwrites
            // the earlier one.
            Files.copy(dbFile, target, StandardCopyOption.REPLACE_EXISTING);

            // 콘솔 로그 — logback 초기화 전이라 System.out 사용
            System.out.println("[OnpremBackup] DB 백업 완료: " + target
                    + " (" + Files.size(target) / 1024 + " KB)");

            // Cleanup runs only after a successful copy, so the new backup is counted among the
            // kept files.
            cleanupOld(backupDir, keepCount);
        } catch (IOException e) {
            // 백업 실패는 치명적이지 않음 — 로그만 남기고 부팅 계속
            System.err.println("[OnpremBackup] 백업 실패 (앱은 계속 진행): " + e.getMessage());
        }
    }

    // ── 헬퍼 ───────────────────────────────────────────────────────────────

    private boolean isOnpremProfile(ConfigurableEnvironment env) {
        return Arrays.asList(env.getActiveProfiles()).contains("onprem");
    }

    /**
     * jdbc:h2:file:/absolute/path/to/dbfile 에서 파일 경로만 추출.
     * H2 URL 옵션(;MODE=...) 제거하고 .mv.db 확장자 보장.
     */
    private Path extractH2DbFile(String url) {
        // Only file-based H2 URLs qualify. In-memory or other databases skip the backup.
        if (url == null || !url.startsWith(H2_FILE_PREFIX)) return null;
        String path = url.substring(H2_FILE_PREFIX.length());
        int semi = path.indexOf(';');
        // Example: "jdbc:h2:file:./data/cexport;MODE=MySQL" becomes "./data/cexport", which
        // resolves to an absolute ".../data/cexport.mv.db".
        if (semi >= 0) path = path.substring(0, semi);
        if (path.isBlank()) return null;
        return Paths.get(path + ".mv.db").toAbsolutePath().normalize();
    }

    private int parseKeepCount(String raw) {
        // A blank or non-numeric value falls back to 14. An explicit zero or negative value turns
        // backup off.
        if (raw == null || raw.isBlank()) return DEFAULT_KEEP_COUNT;
        try { return Integer.parseInt(raw.trim()); }
        catch (NumberFormatException e) { return DEFAULT_KEEP_COUNT; }
    }

    /**
     * backups/cexport-*.mv.db 중 최신 keepCount 개만 유지하고 나머지는 삭제.
     * 파일명 사전순 = 타임스탬프 순 (yyyyMMdd-HHmmss).
     */
    private void cleanupOld(Path backupDir, int keepCount) {
        try (Stream<Path> stream = Files.list(backupDir)) {
            List<Path> sorted = stream
                    .filter(p -> BACKUP_NAME_PATTERN.matcher(p.getFileName().toString()).matches())
                    .sorted(Comparator.comparing((Path p) -> p.getFileName().toString()).reversed())
                    .collect(Collectors.toList());

            if (sorted.size() <= keepCount) return;

            // Example: with keepCount 14 and 20 backups, indexes 14 to 19 (the six oldest) are
            // removed.
            List<Path> toDelete = sorted.subList(keepCount, sorted.size());
            for (Path old : toDelete) {
                // A failed delete is logged and the loop goes on with the remaining files.
                try {
                    Files.deleteIfExists(old);
                    System.out.println("[OnpremBackup] 오래된 백업 삭제: " + old.getFileName());
                } catch (IOException e) {
                    System.err.println("[OnpremBackup] 백업 삭제 실패: " + old + " — " + e.getMessage());
                }
            }
        } catch (IOException e) {
            System.err.println("[OnpremBackup] 백업 폴더 조회 실패: " + e.getMessage());
        }
    }
}
