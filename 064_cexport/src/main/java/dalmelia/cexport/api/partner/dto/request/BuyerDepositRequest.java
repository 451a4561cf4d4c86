/*
 * Carries one deposit or refund entry for a buyer. Currency, a positive amount and a date are
 * required, while the rate, bank and memo may be left out. Jackson fills the final fields through
 * the annotated constructor. Nothing in the fields marks whether an entry is a deposit or a
 * refund.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;

@Getter
@Schema(description = "바이어 디파짓 입금·환불 요청")
public class BuyerDepositRequest {

    /**
     * Length is capped at 8 characters, but the code is not checked against any currency list
     * here.
     */
    @NotBlank(message = "통화를 골라 주세요.")
    @Size(max = 8)
    @Schema(description = "통화 (ISO 4217)", example = "EUR")
    private final String currency;

    @NotNull(message = "금액을 넣어 주세요.")
    @Positive(message = "금액은 0보다 커야 해요.")
    @Schema(description = "금액 (원통화)", example = "2000")
    private final BigDecimal amount;

    @NotNull(message = "날짜를 넣어 주세요.")
    @Schema(description = "입금일·환불일 (yyyy-MM-dd)", example = "2026-11-13")
    private final LocalDate entryDate;

    @Positive(message = "환율은 0보다 커야 해요.")
    @Schema(description = "적용 환율 (외화 1단위당 원화) — 원화는 무시하고 1. 외화인데 비우면 통장 원화 환산에서 빠진다", example = "1620", nullable = true)
    private final BigDecimal fxRate;

    @Size(max = 50)
    @Schema(description = "입금받은·환불한 통장 이름 (선택) — 고르면 지출관리 통장 잔액에 들어간다", nullable = true)
    private final String bank;

    @Size(max = 200)
    @Schema(description = "메모 (선택)", nullable = true)
    private final String memo;

    @JsonCreator
    public BuyerDepositRequest(@JsonProperty("currency") String currency,
                               @JsonProperty("amount") BigDecimal amount,
                               @JsonProperty("entryDate") LocalDate entryDate,
                               @JsonProperty("fxRate") BigDecimal fxRate,
                               @JsonProperty("bank") String bank,
                               @JsonProperty("memo") String memo) {
        this.currency = currency;
        this.amount = amount;
        this.entryDate = entryDate;
        this.fxRate = fxRate;
        this.bank = bank;
        this.memo = memo;
    }
}
