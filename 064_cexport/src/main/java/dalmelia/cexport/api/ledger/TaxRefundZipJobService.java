/*
 * Runs tax-refund ZIP builds on a two-thread background pool and tracks each build in an in-memory
 * map keyed by a random job id. startJob registers a job and submits runJob, which streams the ZIP
 * from LedgerService into a file under data/temp and records progress, success or failure on that
 * job. Callers poll with getJob, then fetch the finished path once with getAndRemoveDoneFilePath,
 * which drops the job from the map. Jobs older than the TTL are purged along with their files, but
 * only when a new job is started.
 */
package dalmelia.cexport.api.ledger;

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

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 세금환급 ZIP 비동기 작업 관리 서비스 (인메모리).
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TaxRefundZipJobService {

    private static final String TEMP_DIR = "data/temp";

    /** 생성 후 job 을 메모리에서 제거하기까지의 TTL (시간) */
    private static final long TTL_HOURS = 1L;

    private final LedgerService ledgerService;

    /**
     * Shared between request threads and worker threads, so it is a concurrent map; entries leave
     * it only through the one-time download or TTL eviction.
     */
    private final ConcurrentHashMap<String, TaxRefundZipJob> jobs = new ConcurrentHashMap<>();

    // 동시 최대 2개 ZIP 생성
    private final ExecutorService executor = Executors.newFixedThreadPool(2, daemonThreadFactory());

    // ──────────────────────────────── 작업 등록 ────────────────────────────────

    /**
     * 새 ZIP 생성 작업을 등록하고 비동기 처리를 시작한다.
     *
     * @return 생성된 jobId
     */
    public String startJob(Long companyId, List<Long> ids, String section,
                           String period, String columns) {
        // Eviction runs only here, on job creation, so stale jobs and their files stay until the
        // next startJob call.
        evictExpiredJobs();

        String jobId = UUID.randomUUID().toString();
        // The progress total is the number of ids, so ids must not be null.
        TaxRefundZipJob job = new TaxRefundZipJob(jobId, companyId, ids.size());
        // The job is stored before it is submitted, so a caller polling right after this method
        // returns finds it even if no worker has picked it up yet.
        jobs.put(jobId, job);

        executor.submit(() -> runJob(job, ids, section, period, columns));

        log.info("[TaxRefundZipJob] 작업 등록 jobId={} companyId={} total={} section={}",
                jobId, companyId, ids.size(), section);

        return jobId;
    }

    // ──────────────────────────────── 작업 조회 ────────────────────────────────

    /**
     * jobId 로 작업을 조회한다. companyId 가 일치하지 않으면 예외를 던진다.
     */
    public TaxRefundZipJob getJob(String jobId, Long companyId) {
        TaxRefundZipJob job = jobs.get(jobId);
        if (job == null) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "존재하지 않는 작업입니다.");
        }
        // A null companyId argument fails this comparison and yields FORBIDDEN rather than an
        // exception.
        if (!job.getCompanyId().equals(companyId)) {
            throw new BusinessException(ErrorCode.FORBIDDEN, "접근 권한이 없는 작업입니다.");
        }
        return job;
    }

    /**
     * DONE 상태인 job 의 파일 경로를 반환하고
     * job 을 메모리에서 제거한다 (1회 다운로드 제한).
     *
     * @return 완료된 ZIP 파일 경로
     * @throws IllegalStateException DONE 상태가 아닌 경우
     */
    public Path getAndRemoveDoneFilePath(String jobId, Long companyId) {
        TaxRefundZipJob job = getJob(jobId, companyId);   // 권한 확인 포함

        if (job.getStatus() != TaxRefundZipJob.Status.DONE) {
            throw new IllegalStateException(
                    "아직 완료되지 않은 작업입니다. status=" + job.getStatus());
        }

        Path path = Paths.get(job.getFilePath());
        // The two-argument remove succeeds only while the id still maps to this same job; if a
        // concurrent download or eviction removed it first, this caller gets not-found, so at most
        // one caller receives the path.
        if (!jobs.remove(jobId, job)) {   // 메모리에서 제거
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "존재하지 않는 작업입니다.");
        }
        return path;
    }

    // ──────────────────────────────── 내부 구현 ────────────────────────────────

    @PreDestroy
    public void shutdown() {
        // Interrupts running workers; since they are daemon threads they would not block JVM exit
        // anyway.
        executor.shutdownNow();
        log.info("[TaxRefundZipJobService] executor shutdown");
    }

    private void runJob(TaxRefundZipJob job, List<Long> ids, String section,
                        String period, String columns) {
        ensureTempDir();

        // The name comes from the UUID jobId, giving data/temp/taxrefund-<jobId>.zip, so
        // concurrent jobs never share a file.
        String filePath = TEMP_DIR + "/taxrefund-" + job.getJobId() + ".zip";
        File zipFile = new File(filePath);

        job.markRunning();
        log.info("[TaxRefundZipJob] ZIP 생성 시작 jobId={} file={}", job.getJobId(), filePath);

        try (OutputStream out = new FileOutputStream(zipFile)) {
            // The callback forwards each count to the job, letting pollers see progress advance
            // toward the total set in startJob.
            ledgerService.streamTaxRefundZip(
                    job.getCompanyId(), ids, section, period, columns, out,
                    n -> job.incrementProgress(n));

            job.markDone(filePath);
            log.info("[TaxRefundZipJob] ZIP 생성 완료 jobId={} file={}", job.getJobId(), filePath);

        } catch (Exception e) {
            String msg = "ZIP 생성 중 오류가 발생했습니다: " + e.getMessage();
            job.markFailed(msg);
            log.error("[TaxRefundZipJob] ZIP 생성 실패 jobId={}", job.getJobId(), e);
            // The partial file is removed; a deletion failure is ignored so the job still ends as
            // failed.
            try { Files.deleteIfExists(zipFile.toPath()); } catch (Exception ignored) {}
        }
    }

    /** TTL 초과 job 을 메모리에서 제거한다. */
    private void evictExpiredJobs() {
        // With a one-hour TTL and now at 11:30, threshold is 10:30: a job created at 10:00 is
        // evicted, one created at 10:45 is kept.
        Instant threshold = Instant.now().minus(TTL_HOURS, ChronoUnit.HOURS);
        jobs.entrySet().removeIf(entry -> {
            TaxRefundZipJob job = entry.getValue();
            if (job.getCreatedAt().isBefore(threshold)) {
                deleteFileIfExists(job.getFilePath());
                log.debug("[TaxRefundZipJob] TTL 초과 job 제거 jobId={}", job.getJobId());
                return true;
            }
            return false;
        });
    }

    private void deleteFileIfExists(String filePath) {
        // Jobs that never reached DONE may have no file path, so null is skipped.
        if (filePath == null) return;
        try { Files.deleteIfExists(Paths.get(filePath)); } catch (Exception ignored) {}
    }

    private void ensureTempDir() {
        try {
            Files.createDirectories(Paths.get(TEMP_DIR));
        } catch (Exception e) {
            // Failure is only logged; the FileOutputStream in runJob then fails and the job is
            // marked failed.
            log.warn("[TaxRefundZipJobService] temp 디렉토리 생성 실패: {}", e.getMessage());
        }
    }

    private static java.util.concurrent.ThreadFactory daemonThreadFactory() {
        return r -> {
            // Every worker gets the same thread name.
            Thread t = new Thread(r, "taxrefund-zip-worker");
            t.setDaemon(true);
            return t;
        };
    }
}
