/*
 * Returns the result of setting how much deposit one vehicle uses: the amount now applied to that
 * car, and the buyer's balance left afterwards in the car's sale currency.
 */
package dalmelia.cexport.api.partner.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

@Schema(description = "차량 디파짓 사용액 설정 결과")
public record DepositUsageDto(
        @Schema(description = "차량 ID") Long vehicleId,
        @Schema(description = "바이어 ID — 사용을 지웠고 차에 바이어도 없으면 null", nullable = true) Long buyerId,
        @Schema(description = "통화 (차 매출 통화, 없으면 KRW)", example = "EUR") String currency,
        @Schema(description = "이 차의 사용액 — 안 쓰면 0") BigDecimal applied,
        @Schema(description = "그 바이어·통화의 남은 잔액") BigDecimal balance) {
}
