/*
 * Carries one manually entered foreign-currency withdrawal. Date, bank, currency and amount are
 * required; payee and memo are optional. Jackson builds it through the annotated constructor and
 * Bean Validation checks the constrained fields.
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

/** 외화 출금 등록 요청. 수취인(payee)은 선택 입력. */
@Getter
public class ForeignWithdrawalRequest {

    @NotNull private final LocalDate withdrawDate;
    @NotBlank private final String bank;
    @NotBlank private final String currency;

    /**
     * The amount must be non-null and above zero; the type of the request, not the sign, marks it
     * as money going out.
     */
    @NotNull
    @Positive(message = "금액은 0보다 커야 합니다.")
    private final BigDecimal amount;

    /**
     * Payee and memo are unconstrained and may be null.
     */
    private final String payee;
    private final String memo;

    @JsonCreator
    public ForeignWithdrawalRequest(
            @JsonProperty("withdrawDate") LocalDate withdrawDate,
            @JsonProperty("bank") String bank,
            @JsonProperty("currency") String currency,
            @JsonProperty("amount") BigDecimal amount,
            @JsonProperty("payee") String payee,
            @JsonProperty("memo") String memo
    ) {
        this.withdrawDate = withdrawDate;
        this.bank = bank;
        this.currency = currency;
        this.amount = amount;
        this.payee = payee;
        this.memo = memo;
    }
}
