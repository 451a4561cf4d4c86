/*
 * Carries one currency exchange as JSON: an amount sent from one bank in one currency and an
 * amount received at another bank in another currency, plus an optional rate and memo. Jackson
 * builds it through the annotated constructor, so the fields can stay final and the JSON keys must
 * match the property names. Bean Validation then checks the annotated fields.
 */
package dalmelia.cexport.api.expense.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;

// 환전 요청 (보낸 은행/통화/금액 → 받은 은행/통화/금액, 환율)
@Getter
public class CurrencyExchangeRequest {

    @NotNull private final LocalDate exchangeDate;

    @NotBlank private final String fromBank;
    @NotBlank private final String fromCurrency;
    /**
     * Both amounts must be present and strictly positive, so zero is rejected as well as negative
     * values.
     */
    @NotNull @Positive(message = "보낸 금액은 0보다 커야 합니다.")
    private final BigDecimal fromAmount;                // 보낸 금액

    @NotBlank private final String toBank;
    @NotBlank private final String toCurrency;
    @NotNull @Positive(message = "받은 금액은 0보다 커야 합니다.")
    private final BigDecimal toAmount;                  // 받은 금액

    /**
     * Rate and memo have no constraints and may be null. Nothing here compares rate with toAmount
     * divided by fromAmount.
     */
    private final BigDecimal rate;
    private final String memo;

    @JsonCreator
    public CurrencyExchangeRequest(
            @JsonProperty("exchangeDate") LocalDate exchangeDate,
            @JsonProperty("fromBank") String fromBank,
            @JsonProperty("fromCurrency") String fromCurrency,
            @JsonProperty("fromAmount") BigDecimal fromAmount,
            @JsonProperty("toBank") String toBank,
            @JsonProperty("toCurrency") String toCurrency,
            @JsonProperty("toAmount") BigDecimal toAmount,
            @JsonProperty("rate") BigDecimal rate,
            @JsonProperty("memo") String memo
    ) {
        this.exchangeDate = exchangeDate;
        this.fromBank = fromBank;
        this.fromCurrency = fromCurrency;
        this.fromAmount = fromAmount;
        this.toBank = toBank;
        this.toCurrency = toCurrency;
        this.toAmount = toAmount;
        this.rate = rate;
        this.memo = memo;
    }
}
