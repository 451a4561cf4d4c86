/*
 * Reports the buyer deposit left in one currency; the balance stays in that currency and is never
 * converted.
 */
package dalmelia.cexport.api.partner.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

@Schema(description = "디파짓 통화별 잔액")
public record DepositBalanceDto(
        @Schema(description = "통화", example = "EUR") String currency,
        @Schema(description = "잔액 (원통화) — 입금 − 사용 − 환불", example = "2000") BigDecimal balance) {
}
