/*
 * Builds a diagnostic zip directly into a stream supplied by the caller. writeBundle always writes
 * a system-info text entry first. It then optionally adds config yaml files and recent log files,
 * both passed through PiiMasker.mask, and raw H2 database files from ./data. Each section helper
 * catches its own IOExceptions and only logs a warning, and putEntry does the same for each entry,
 * so one unreadable file leaves a smaller zip rather than a failed one. buildFilename works
 * independently and stamps the current local time into the download name.
 */
package dalmelia.cexport.global.diagnostics;

import dalmelia.cexport.global.errorreport.PiiMasker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.info.BuildProperties;
import org.springframework.stereotype.Service;

/**
 * DiagnosticsService — 디버깅용 진단 zip 생성.
 *
 * <p>zip 한 장에 묶이는 항목:
 * <ul>
 *   <li>{@code system-info.txt} — 앱 버전 / OS / Java 버전 / 메모리 / 디스크</li>
 *   <li>{@code config/{원본파일명}.yaml} — 마스킹된 application*.yaml 들</li>
 *   <li>{@code logs/{원본파일명}} — 로그 디렉토리의 최근 7일 로그 (마스킹 적용)</li>
 *   <li>{@code db/*.mv.db} (옵션) — {@code ./data} 의 H2 파일 그대로 복사</li>
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class DiagnosticsService {

    /**
     * Hours, minutes and seconds have no separators, which keeps colons out of the generated file
     * name.
     */
    private static final DateTimeFormatter TIMESTAMP_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HHmmss");
    /**
     * Size of the log window in days; appendRecentLogs converts it to milliseconds.
     */
    private static final int LOG_RECENT_DAYS = 7;

    /**
     * ObjectProvider lets the service start without a BuildProperties bean; buildSystemInfo then
     * writes "unknown" as the version.
     */
    private final ObjectProvider<BuildProperties> buildPropertiesProvider;

    /**
     * zip 스트림 생성 — controller 가 ResponseBody 로 그대로 내려줌.
     *
     * @param out         zip 을 쓸 출력 스트림 (HTTP response body)
     * @param includeLogs 로그 포함 여부
     * @param includeYaml 설정 yaml 포함 여부
     * @param includeDb   H2 파일 포함 여부
     * @param logsDir     로그 디렉토리 (기본 {@code ./logs})
     * @param resourcesDir yaml 원본 위치 (기본 {@code ./})
     */
    public void writeBundle(OutputStream out,
                            boolean includeLogs,
                            boolean includeYaml,
                            boolean includeDb,
                            Path logsDir,
                            Path resourcesDir) throws IOException {
        // Closing the ZipOutputStream writes the zip's central directory and also closes out;
        // without it the archive cannot be opened.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // getBytes() encodes with the platform default charset, the same as every other text
            // entry here.
            putEntry(zip, "system-info.txt", buildSystemInfo().getBytes());

            // Entries are appended in a fixed order: config, then logs, then db, each only if its
            // flag is true.
            if (includeYaml) {
                appendMaskedYaml(zip, resourcesDir);
            }
            if (includeLogs) {
                appendRecentLogs(zip, logsDir);
            }
            if (includeDb) {
                appendDbSnapshot(zip);
            }
        }
    }

    // ── 시스템 정보 ──────────────────────────────────────────────────

    private String buildSystemInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("Dalmelia Export — Diagnostic Bundle\n");
        sb.append("Generated at: ").append(LocalDateTime.now()).append("\n\n");

        // getIfAvailable returns null when no BuildProperties bean exists, hence the null check
        // below.
        BuildProperties bp = buildPropertiesProvider.getIfAvailable();
        sb.append("[App]\n");
        sb.append("version: ").append(bp != null ? bp.getVersion() : "unknown").append("\n");

        sb.append("\n[Java]\n");
        sb.append("version: ").append(System.getProperty("java.version")).append("\n");
        sb.append("vendor: ").append(System.getProperty("java.vendor")).append("\n");
        sb.append("home: ").append(System.getProperty("java.home")).append("\n");

        sb.append("\n[OS]\n");
        sb.append("name: ").append(System.getProperty("os.name")).append("\n");
        sb.append("version: ").append(System.getProperty("os.version")).append("\n");
        sb.append("arch: ").append(System.getProperty("os.arch")).append("\n");

        sb.append("\n[Memory (JVM)]\n");
        Runtime rt = Runtime.getRuntime();
        // Integer division truncates: a max of 805306368 bytes shows as 768 MB.
        sb.append("max:   ").append(rt.maxMemory() / 1024 / 1024).append(" MB\n");
        sb.append("total: ").append(rt.totalMemory() / 1024 / 1024).append(" MB\n");
        sb.append("free:  ").append(rt.freeMemory() / 1024 / 1024).append(" MB\n");

        sb.append("\n[Disk (app working dir)]\n");
        File pwd = new File(".");
        sb.append("path:  ").append(pwd.getAbsolutePath()).append("\n");
        // Truncation to whole GB means, for example, 500 MB of free space is reported as 0 GB.
        sb.append("total: ").append(pwd.getTotalSpace() / 1024 / 1024 / 1024).append(" GB\n");
        sb.append("free:  ").append(pwd.getFreeSpace() / 1024 / 1024 / 1024).append(" GB\n");

        return sb.toString();
    }

    // ── 설정 파일 (마스킹) ───────────────────────────────────────────

    private void appendMaskedYaml(ZipOutputStream zip, Path resourcesDir) {
        // Only these four fixed names are looked up. Files for other profiles are ignored, and any
        // name missing on disk is skipped silently.
        List<String> candidates = List.of(
            "application.yaml",
            "application-onprem.yaml",
            "application-dev.yaml",
            "application-prod.yaml"
        );
        for (String name : candidates) {
            Path file = resourcesDir.resolve(name);
            if (!Files.exists(file)) continue;
            try {
                // readString decodes as UTF-8 and throws on malformed bytes; such a file is logged
                // and left out.
                String content = Files.readString(file);
                String masked = PiiMasker.mask(content);
                putEntry(zip, "config/" + name, masked.getBytes());
            } catch (IOException e) {
                log.warn("[Diagnostics] yaml 읽기 실패 {}: {}", name, e.getMessage());
            }
        }
    }

    // ── 로그 파일 (마스킹 + 최근 7일) ────────────────────────────────

    private void appendRecentLogs(ZipOutputStream zip, Path logsDir) {
        if (!Files.isDirectory(logsDir)) return;

        // 7 * 24L * 60 * 60 * 1000 = 604,800,000 ms; the L literal keeps the product in long
        // arithmetic.
        long cutoffMillis = System.currentTimeMillis() - (LOG_RECENT_DAYS * 24L * 60 * 60 * 1000);

        // The glob matches any name containing ".log" followed by anything, such as app.log and
        // app.log.1.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(logsDir, "*.log*")) {
            for (Path logFile : stream) {
                try {
                    // Selection is by last-modified time; a file modified exactly at the cutoff is
                    // kept.
                    if (Files.getLastModifiedTime(logFile).toMillis() < cutoffMillis) continue;
                    String content = Files.readString(logFile);
                    String masked = PiiMasker.mask(content);
                    // Entries use only the file name, so all logs sit flat under logs/.
                    putEntry(zip, "logs/" + logFile.getFileName().toString(), masked.getBytes());
                } catch (IOException e) {
                    log.warn("[Diagnostics] log 읽기 실패 {}: {}", logFile, e.getMessage());
                }
            }
        } catch (IOException e) {
            log.warn("[Diagnostics] logs 디렉토리 조회 실패: {}", e.getMessage());
        }
    }

    // ── DB 파일 (H2 .mv.db) ──────────────────────────────────────────

    private void appendDbSnapshot(ZipOutputStream zip) {
        // ./data 바로 아래의 .mv.db 파일만 대상
        Path dataDir = Paths.get("./data").toAbsolutePath().normalize();
        // No data directory means no db entries; the zip still completes.
        if (!Files.isDirectory(dataDir)) return;

        // Depth 1 limits the walk to dataDir itself and its direct children; only names ending in
        // .mv.db pass the filter.
        try (Stream<Path> walk = Files.walk(dataDir, 1)) {
            walk.filter(p -> p.getFileName().toString().endsWith(".mv.db"))
                .forEach(p -> {
                    try {
                        // The whole file is read into memory as it is at this moment and added
                        // without masking.
                        byte[] bytes = Files.readAllBytes(p);
                        putEntry(zip, "db/" + p.getFileName().toString(), bytes);
                    } catch (IOException e) {
                        log.warn("[Diagnostics] DB 파일 읽기 실패 {}: {}", p, e.getMessage());
                    }
                });
        } catch (IOException e) {
            log.warn("[Diagnostics] DB 스냅샷 실패: {}", e.getMessage());
        }
    }

    // ── ZIP 헬퍼 ────────────────────────────────────────────────────

    private void putEntry(ZipOutputStream zip, String name, byte[] bytes) {
        try {
            // Each entry is closed before the next one opens; a write failure is logged and the
            // bundle continues.
            zip.putNextEntry(new ZipEntry(name));
            zip.write(bytes);
            zip.closeEntry();
        } catch (IOException e) {
            log.warn("[Diagnostics] ZIP entry 작성 실패 {}: {}", name, e.getMessage());
        }
    }

    /** 다운로드 파일명 빌더. 클라이언트 다운로드 이름에 사용. */
    public String buildFilename() {
        // The time is taken when the controller builds the response headers, not when streaming
        // finishes.
        return "dalmelia-diag-" + LocalDateTime.now().format(TIMESTAMP_FMT) + ".zip";
    }
}
