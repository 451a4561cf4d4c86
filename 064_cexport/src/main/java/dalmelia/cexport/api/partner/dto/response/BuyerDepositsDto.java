/*
 * Pairs a buyer's per-currency balances with the deposit, use and refund lines behind them, as two
 * plain lists.
 */
package dalmelia.cexport.api.partner.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(description = "바이어 디파짓 — 통화별 잔액과 내역")
public record BuyerDepositsDto(
        @Schema(description = "통화별 잔액 — 기록이 있는 통화 전부(0 포함), 통화 코드 순") List<DepositBalanceDto> balances,
        @Schema(description = "입금·사용·환불 내역 — 날짜·id 최신순") List<BuyerDepositEntryDto> entries) {
}
