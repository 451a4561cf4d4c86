/*
 * Returns the id of a newly started vehicle-document backup ZIP job.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "차량 서류 백업 ZIP 생성 작업 시작 응답")
public record VehicleDocZipJobStartResponse(
        @Schema(description = "작업 ID (UUID)", example = "550e8400-e29b-41d4-a716-446655440000")
        String jobId
) {}
