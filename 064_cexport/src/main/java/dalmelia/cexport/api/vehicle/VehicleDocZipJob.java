/*
 * Holds the progress and outcome of one background ZIP build, shared between the worker thread
 * that updates it and the request threads that read it. Volatile fields and an AtomicInteger let
 * readers poll without locks. Status moves from PENDING to RUNNING and then to DONE or FAILED.
 */
package dalmelia.cexport.api.vehicle;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 비동기 ZIP 생성 작업 상태를 담는 값 객체.
 * VehicleDocZipJobService가 ConcurrentHashMap으로 관리한다.
 */
public class VehicleDocZipJob {

    public enum Status { PENDING, RUNNING, DONE, FAILED }

    private final String jobId;
    private final Long companyId;
    /**
     * Volatile so that a polling thread sees each change made by the worker.
     */
    private volatile Status status;
    /**
     * Atomic because the progress callback adds counts from the worker while other threads read
     * them.
     */
    private final AtomicInteger processed;
    /**
     * Fixed when the job is created, as the number of vehicle ids requested.
     */
    private final int total;
    private volatile String filePath;
    private volatile String error;
    /**
     * Set at construction; TTL eviction compares against it, not against completion time.
     */
    private final Instant createdAt;
    private final String periodLabel;

    public VehicleDocZipJob(String jobId, Long companyId, int total, String periodLabel) {
        this.jobId = jobId;
        this.companyId = companyId;
        this.total = total;
        this.periodLabel = periodLabel;
        this.status = Status.PENDING;
        this.processed = new AtomicInteger(0);
        this.createdAt = Instant.now();
    }

    public void markRunning() { this.status = Status.RUNNING; }
    public void incrementProgress(int n) { this.processed.addAndGet(n); }
    /**
     * The path is written before the volatile status, so a reader that sees DONE also sees the
     * path.
     */
    public void markDone(String filePath) {
        this.filePath = filePath;
        this.status = Status.DONE;
    }
    /**
     * The message is written before the status for the same reason, so FAILED is never seen
     * without its error.
     */
    public void markFailed(String error) {
        this.error = error;
        this.status = Status.FAILED;
    }

    public String getJobId() { return jobId; }
    public Long getCompanyId() { return companyId; }
    public Status getStatus() { return status; }
    public int getProcessed() { return processed.get(); }
    public int getTotal() { return total; }
    public String getFilePath() { return filePath; }
    public String getError() { return error; }
    public Instant getCreatedAt() { return createdAt; }
    public String getPeriodLabel() { return periodLabel; }
}
