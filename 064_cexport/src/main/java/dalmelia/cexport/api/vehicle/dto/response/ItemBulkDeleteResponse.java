/*
 * Reports the outcome of a bulk delete as two lists: the IDs that were removed, and one failure
 * entry for each item that was not. A single request can therefore partly succeed.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "여러 개 삭제 결과")
public record ItemBulkDeleteResponse(
        @Schema(description = "지운 ID 목록", example = "[1, 2]")
        List<Long> deleted,
        @Schema(description = "지우지 못한 항목")
        List<Failure> failed
) {
    /**
     * Pairs the failed ID with a display label, which the schema says is null for items that were
     * not found, and a human-readable reason.
     */
    @Schema(description = "지우지 못한 항목 하나")
    public record Failure(
            @Schema(description = "ID", example = "3")
            Long id,
            @Schema(description = "화면 표시용 이름 — 차량번호(없으면 차대번호) 또는 파츠 품목. 찾지 못한 항목은 null", example = "12가3456")
            String label,
            @Schema(description = "지우지 못한 이유", example = "찾을 수 없어요. 이미 지워졌을 수 있어요.")
            String reason
    ) {}
}
