/*
 * Progress snapshot of a vehicle-document ZIP job, read from the job's getters. It gives the
 * status, the counts of processed and total vehicles, and an error text meant for the FAILED state
 * only.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.api.vehicle.VehicleDocZipJob;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "차량 서류 백업 ZIP 생성 작업 상태")
public record VehicleDocZipJobStatusResponse(
        @Schema(description = "작업 상태 (PENDING / RUNNING / DONE / FAILED)")
        VehicleDocZipJob.Status status,

        @Schema(description = "처리 완료된 차량 수", example = "15")
        int processed,

        @Schema(description = "전체 차량 수", example = "50")
        int total,

        @Schema(description = "실패 사유 (FAILED 상태일 때만 값 있음)", nullable = true)
        String error
) {
    /**
     * The client works out progress from the counts, for example processed 15 of total 50 is 30
     * percent.
     */
    public static VehicleDocZipJobStatusResponse from(VehicleDocZipJob job) {
        return new VehicleDocZipJobStatusResponse(
                job.getStatus(),
                job.getProcessed(),
                job.getTotal(),
                job.getError()
        );
    }
}
