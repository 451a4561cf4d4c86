/*
 * Copies one repository balance row (a buyer, a currency and its balance) into the response, field
 * for field.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.repository.BuyerDepositBalanceRow;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

@Schema(description = "바이어 한 명의 통화별 디파짓 잔액 (매입/매출 화면용)")
public record BuyerDepositBalanceDto(
        @Schema(description = "바이어 ID") Long buyerId,
        @Schema(description = "통화", example = "EUR") String currency,
        @Schema(description = "잔액 (원통화)") BigDecimal balance) {

    /**
     * The balance stays in the row's own currency, and nothing is converted to won here.
     */
    public static BuyerDepositBalanceDto from(BuyerDepositBalanceRow row) {
        return new BuyerDepositBalanceDto(row.buyerId(), row.currency(), row.balance());
    }
}
