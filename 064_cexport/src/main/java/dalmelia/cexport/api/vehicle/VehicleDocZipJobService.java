/*
 * Runs ZIP builds for vehicle documents in the background on a two-thread daemon pool. startJob
 * stores a job under a random UUID and returns at once. Callers then poll getJob and, once the job
 * is DONE, take the file path from getAndRemoveDoneFilePath. Expired jobs are cleared only when a
 * new job starts, and ZIP files go under data/temp, relative to the process working directory.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import jakarta.annotation.PreDestroy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 비동기 ZIP 생성 작업 관리 서비스.
 *
 * <ul>
 *   <li>잡 등록 → ZIP 생성 시작 → 파일 경로 추출 로직을 캡슐화</li>
 *   <li>TTL(1시간) 초과 항목은 작업 등록 시 lazy 제거</li>
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VehicleDocZipJobService {

    /**
     * Measured from the job's creation time, not its completion.
     */
    private static final long TTL_HOURS = 1;
    private static final String TEMP_DIR = "data/temp";

    private final VehicleDocZipService vehicleDocZipService;
    private final ConcurrentHashMap<String, VehicleDocZipJob> jobs = new ConcurrentHashMap<>();
    /**
     * At most two ZIPs are built at once, and later submissions wait in the pool's queue; daemon
     * threads do not keep the JVM alive.
     */
    private final ExecutorService executor =
        Executors.newFixedThreadPool(2, daemonThreadFactory());

    /**
     * ZIP 생성 작업을 등록하고 비동기로 파일 생성을 시작한다.
     *
     * @return 새로 발급된 jobId (UUID)
     */
    public String startJob(Long companyId, List<Long> vehicleIds, String periodLabel) {
        // The only place eviction runs, so expired entries and their files stay until the next job
        // is started.
        evictExpiredJobs();

        String jobId = UUID.randomUUID().toString();
        VehicleDocZipJob job = new VehicleDocZipJob(jobId, companyId, vehicleIds.size(), periodLabel);
        // The job is stored before it is submitted, so a poll that arrives immediately finds it as
        // PENDING.
        jobs.put(jobId, job);

        // The returned future is discarded; runJob catches its own exceptions and records them on
        // the job.
        executor.submit(() -> runJob(job, vehicleIds));

        log.info("[VehicleDocZipJob] 작업 등록 jobId={} companyId={} total={}", jobId, companyId, vehicleIds.size());
        return jobId;
    }

    /**
     * 해당 jobId의 잡을 반환한다.
     *
     * @throws BusinessException 잡 미존재 / 다른 companyId
     */
    public VehicleDocZipJob getJob(String jobId, Long companyId) {
        VehicleDocZipJob job = jobs.get(jobId);
        if (job == null) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "존재하지 않는 작업입니다.");
        }
        // A job from another company gets FORBIDDEN rather than not found.
        if (!job.getCompanyId().equals(companyId)) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "접근 권한이 없는 작업입니다.");
        }
        return job;
    }

    /**
     * DONE 상태 잡의 파일 경로를 반환하고 jobs Map에서 제거한다.
     *
     * @throws BusinessException 잡 미존재 / 다른 companyId
     * @throws IllegalStateException 미완료(PENDING/RUNNING/FAILED)
     */
    public Path getAndRemoveDoneFilePath(String jobId, Long companyId) {
        VehicleDocZipJob job = getJob(jobId, companyId);
        // Throws IllegalStateException for PENDING, RUNNING or FAILED, unlike the
        // BusinessException thrown by getJob.
        if (job.getStatus() != VehicleDocZipJob.Status.DONE) {
            throw new IllegalStateException("아직 완료되지 않은 작업입니다. status=" + job.getStatus());
        }
        Path path = Paths.get(job.getFilePath());
        // Removes only the map entry, not the file; a second call then fails as not found, and
        // eviction no longer sees this file.
        jobs.remove(jobId);
        return path;
    }

    @PreDestroy
    public void shutdown() {
        executor.shutdownNow();
        log.info("[VehicleDocZipJobService] executor shutdown");
    }

    // ─── internal ────────────────────────────────────────────────────────

    private void runJob(VehicleDocZipJob job, List<Long> vehicleIds) {
        // A failure here is only logged; the FileOutputStream below then fails, and the job ends
        // FAILED.
        ensureTempDir();
        // The job id in the name keeps concurrent jobs from writing to the same file.
        String filePath = TEMP_DIR + "/vehicle-docs-" + job.getJobId() + ".zip";
        File zipFile = new File(filePath);

        job.markRunning();
        log.info("[VehicleDocZipJob] ZIP 생성 시작 jobId={} file={}", job.getJobId(), filePath);

        try {
            // The stream is closed before markDone, so the file is complete when its path becomes
            // visible.
            try (OutputStream out = new FileOutputStream(zipFile)) {
                vehicleDocZipService.streamDocZip(
                    job.getCompanyId(), vehicleIds, out, job::incrementProgress);
            }
            job.markDone(filePath);
            log.info("[VehicleDocZipJob] ZIP 생성 완료 jobId={} file={}", job.getJobId(), filePath);
        } catch (BusinessException e) {
            job.markFailed(e.getMessage());
            log.info("[VehicleDocZipJob] ZIP 생성 중단 jobId={} 사유={}", job.getJobId(), e.getMessage());
            deleteQuietly(zipFile);
        } catch (Exception e) {
            job.markFailed("ZIP 생성 중 오류가 발생했습니다: " + e.getMessage());
            log.error("[VehicleDocZipJob] ZIP 생성 실패 jobId={}", job.getJobId(), e);
            deleteQuietly(zipFile);
        }
    }

    private void evictExpiredJobs() {
        Instant threshold = Instant.now().minus(TTL_HOURS, ChronoUnit.HOURS);
        // For example, a job created at 10:00 is removed when a job starts at 11:01, because the
        // threshold is then 10:01; any ZIP file it finished is deleted too.
        jobs.entrySet().removeIf(entry -> {
            VehicleDocZipJob job = entry.getValue();
            if (job.getCreatedAt().isBefore(threshold)) {
                if (job.getFilePath() != null) {
                    deleteQuietly(new File(job.getFilePath()));
                }
                log.debug("[VehicleDocZipJob] TTL 초과 job 제거 jobId={}", job.getJobId());
                return true;
            }
            return false;
        });
    }

    /**
     * Failures are swallowed so that cleanup never changes a job's outcome or stops eviction.
     */
    private void deleteQuietly(File file) {
        try {
            Files.deleteIfExists(file.toPath());
        } catch (Exception ignored) {
            // 삭제 실패는 무시한다
        }
    }

    private void ensureTempDir() {
        try {
            Files.createDirectories(Paths.get(TEMP_DIR));
        } catch (Exception e) {
            log.warn("[VehicleDocZipJobService] temp 디렉토리 생성 실패: {}", e.getMessage());
        }
    }

    /**
     * Every worker gets the same thread name, vehicle-doc-zip-worker.
     */
    private static ThreadFactory daemonThreadFactory() {
        return r -> {
            Thread t = new Thread(r, "vehicle-doc-zip-worker");
            t.setDaemon(true);
            return t;
        };
    }
}
