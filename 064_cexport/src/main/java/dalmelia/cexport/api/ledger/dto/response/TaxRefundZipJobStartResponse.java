/*
 * Carries only the UUID string that identifies a newly started tax refund ZIP job.
 */
package dalmelia.cexport.api.ledger.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "ZIP 생성 작업 시작 응답")
public record TaxRefundZipJobStartResponse(
    @Schema(description = "작업 ID (UUID)", example = "550e8400-e29b-41d4-a716-446655440000")
    String jobId
) {}
