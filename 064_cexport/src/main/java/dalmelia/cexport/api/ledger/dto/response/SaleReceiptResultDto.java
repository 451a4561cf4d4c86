/*
 * Result of applying one payment across several vehicles at once. Each vehicle appears either in
 * applied, with its receipt slot and amount in the sale currency, or in skipped, with a text
 * reason. bankNotes holds notices for vehicles whose sale bank was left as it was, and
 * depositEntryId stays null unless leftover money went into a deposit entry.
 */
package dalmelia.cexport.api.ledger.dto.response;

import dalmelia.cexport.domain.vehicle.SaleReceiptSlot;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.util.List;

@Schema(description = "여러 대 한 번에 입금 결과")
public record SaleReceiptResultDto(
    @Schema(description = "넣은 차 — 어느 수금 칸에 얼마")
    List<Applied> applied,

    @Schema(description = "건너뛴 차 — 수금 칸 3개가 다 찬 차")
    List<Skipped> skipped,

    @Schema(description = "매출 은행이 이미 다른 은행이라 그대로 둔 차 안내")
    List<String> bankNotes,

    @Schema(description = "남는 돈을 넣은 디파짓 입금 기록 ID — 없으면 null", nullable = true)
    Long depositEntryId
) {
    @Schema(description = "넣은 차")
    public record Applied(
        Long vehicleId,
        @Schema(description = "'차량번호 차명'")
        String label,
        @Schema(description = "넣은 수금 칸")
        SaleReceiptSlot slot,
        @Schema(description = "넣은 금액 (매출 통화)")
        BigDecimal amount
    ) {}

    @Schema(description = "건너뛴 차")
    public record Skipped(
        Long vehicleId,
        @Schema(description = "'차량번호 차명'")
        String label,
        @Schema(description = "건너뛴 이유")
        String reason
    ) {}
}
