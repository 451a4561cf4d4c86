package dalmelia.cexport.global.storage;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 로컬 파일 저장소 구현.
 *
 * <p>base-dir 아래에 key 와 동일한 상대 경로로 파일을 저장한다.</p>
 *
 * <p>settle 패턴: 저장 실패 시 예외를 던져 호출부(@Transactional) 가 settle 을 중단하게 한다.</p>
 *
 * <p>활성화: {@code app.storage.type=local} 일 때만 빈 등록. 미설정/s3 값이면 이 빈은
 * 등록되지 않으며 S3FileStorage 가 사용된다.</p>
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "app.storage.type", havingValue = "local")
public class LocalFileStorage implements FileStorage {

    /** 파일 저장 루트. 기본 ./data/files (설정 누락 시에도 기동 가능). */
    @Value("${app.storage.local.base-dir:./data/files}")
    private String baseDirRaw;

    private Path baseDir;

    /**
     * 빈 초기화 시 base-dir 을 절대경로로 정규화하고 디렉토리를 생성한다.
     * 생성 실패여도 예외를 던지지 않는다 — isAvailable()=false 로 노출되어
     * put()/get()/delete() 는 스킵된다 (기동 자체를 막지 않기 위함).
     */
    @PostConstruct
    void init() {
        // A relative base-dir resolves against the working directory at startup. It is normalized
        // so that startsWith in resolveSafe compares paths of the same form.
        this.baseDir = Paths.get(baseDirRaw).toAbsolutePath().normalize();
        try {
            Files.createDirectories(baseDir);
            log.info("[LocalFileStorage] base-dir={}", baseDir);
        } catch (IOException e) {
            log.error("[LocalFileStorage] base-dir 생성 실패: {}", baseDir, e);
        }
    }

    @Override
    public void put(String key, byte[] bytes, String contentType) {
        if (!isAvailable() || !StringUtils.hasText(key)) {
            log.warn("[LocalFileStorage] 저장 불가 — base-dir 또는 key 미설정 (key={})", key);
            return;
        }
        Path target = resolveSafe(key);
        // A key that escapes base-dir is dropped without an exception, just like a blank key.
        if (target == null) return;

        Path tmp = Paths.get(target.toString() + ".tmp");
        try {
            Files.createDirectories(target.getParent());
            // 임시 파일에 먼저 기록 후 원자적 rename.
            // 부분 기록 파일이 노출되지 않도록 한다.
            Files.write(tmp, bytes);
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING,
                       StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            log.error("[LocalFileStorage] 저장 실패 key={}: {}", key, e.getMessage(), e);
            try {
                Files.deleteIfExists(tmp);
            } catch (IOException cleanupError) {
                e.addSuppressed(cleanupError);
            }
            // settle 패턴 보존: 예외 전파 → 호출부 트랜잭션 중단.
            throw new RuntimeException("로컬 파일 저장 실패: " + key, e);
        }
    }

    @Override
    public byte[] get(String key) {
        if (!isAvailable() || !StringUtils.hasText(key)) return null;
        Path target = resolveSafe(key);
        // A missing file and a read failure both return null, so callers cannot tell them apart.
        if (target == null || !Files.exists(target)) return null;
        try {
            return Files.readAllBytes(target);
        } catch (IOException e) {
            log.warn("[LocalFileStorage] 읽기 실패 key={}: {}", key, e.getMessage());
            return null;
        }
    }

    @Override
    public void delete(String key) {
        if (!isAvailable() || !StringUtils.hasText(key)) return;
        Path target = resolveSafe(key);
        if (target == null) return;
        try {
            // A file that is already gone is not an error, and the completion log is written
            // either way.
            Files.deleteIfExists(target);
            log.info("[LocalFileStorage] 삭제 완료 key={}", key);
        } catch (IOException e) {
            log.warn("[LocalFileStorage] 삭제 실패 key={}: {}", key, e.getMessage());
        }
    }

    @Override
    public boolean isAvailable() {
        // This is checked on every call, so a base-dir created or removed after startup changes
        // availability.
        return baseDir != null && Files.isDirectory(baseDir);
    }

    /**
     * key 를 base-dir 하위 절대경로로 해석하되, base-dir 탈출(경로 트래버설) 시도를 차단한다.
     * normalize 후 base 하위 여부를 검증하고, 벗어나면 null 을 반환한다.
     */
    private Path resolveSafe(String key) {
        Path candidate = baseDir.resolve(key).normalize();
        // startsWith compares path components, not strings. With base /data/files, the key
        // "../files2/x" becomes /data/files2/x and is rejected. An absolute key replaces the base
        // and is rejected unless it lies under it.
        if (!candidate.startsWith(baseDir)) {
            log.warn("[LocalFileStorage] 경로 탈출 시도 차단 key={}", key);
            return null;
        }
        return candidate;
    }
}
