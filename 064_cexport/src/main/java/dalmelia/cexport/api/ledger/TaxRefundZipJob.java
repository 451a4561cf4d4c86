/*
 * Tracks one background ZIP-building job for a company while other threads poll it. Status begins
 * at PENDING, and the mark methods set RUNNING, DONE or FAILED. incrementProgress adds to the
 * processed count against a fixed total. Volatile fields and an atomic counter let readers see
 * updates without locking.
 */
package dalmelia.cexport.api.ledger;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

public class TaxRefundZipJob {

    public enum Status { PENDING, RUNNING, DONE, FAILED }

    private final String jobId;
    private final Long companyId;
    private volatile Status status;
    private final AtomicInteger processed;
    private final int total;
    private volatile String filePath;
    private volatile String error;
    private final Instant createdAt;

    public TaxRefundZipJob(String jobId, Long companyId, int total) {
        this.jobId = jobId;
        this.companyId = companyId;
        this.total = total;
        this.status = Status.PENDING;
        this.processed = new AtomicInteger(0);
        this.createdAt = Instant.now();
    }

    public void markRunning() { this.status = Status.RUNNING; }

    public void incrementProgress(int n) { processed.addAndGet(n); }

    /**
     * The path is written before the volatile status, so a reader that sees DONE also sees the
     * path. markFailed orders its error and status the same way.
     */
    public void markDone(String filePath) {
        this.filePath = filePath;
        this.status = Status.DONE;
    }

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
}
