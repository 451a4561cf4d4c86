/*
 * Snapshot of a tax refund ZIP job's progress, built from the job through from.
 */
package dalmelia.cexport.api.ledger.dto.response;

import dalmelia.cexport.api.ledger.TaxRefundZipJob;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "ZIP 생성 작업 상태")
public record TaxRefundZipJobStatusResponse(
    @Schema(description = "작업 상태 (PENDING / RUNNING / DONE / FAILED)")
    TaxRefundZipJob.Status status,
    @Schema(description = "처리 완료된 차량 수", example = "15")
    int processed,
    @Schema(description = "전체 차량 수", example = "50")
    int total,
    @Schema(description = "실패 사유 (FAILED 상태일 때만 값 있음)", nullable = true)
    String error
) {
    /**
     * Copies status, the processed and total counts, and the error as they stand at call time.
     * Processed over total, such as 15 of 50, gives progress.
     */
    public static TaxRefundZipJobStatusResponse from(TaxRefundZipJob job) {
        return new TaxRefundZipJobStatusResponse(
            job.getStatus(), job.getProcessed(), job.getTotal(), job.getError()
        );
    }
}
