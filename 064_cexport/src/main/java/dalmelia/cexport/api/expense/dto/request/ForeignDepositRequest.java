/*
 * Carries one manually entered foreign-currency deposit with date, bank, currency and a positive
 * amount; buyer and memo are optional. Jackson fills the final fields through the annotated
 * constructor and Bean Validation checks them.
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

/** 외화 입금 등록 요청. 거래처(buyerId/buyerName)는 선택 입력. */
@Getter
public class ForeignDepositRequest {

    @NotNull private final LocalDate depositDate;
    @NotBlank private final String bank;
    @NotBlank private final String currency;

    @NotNull
    @Positive(message = "금액은 0보다 커야 합니다.")
    private final BigDecimal amount;

    /**
     * The buyer may be given by id, by name, or not at all. Nothing here requires the id and the
     * name to agree.
     */
    private final Long buyerId;
    private final String buyerName;
    private final String memo;

    @JsonCreator
    public ForeignDepositRequest(
            @JsonProperty("depositDate") LocalDate depositDate,
            @JsonProperty("bank") String bank,
            @JsonProperty("currency") String currency,
            @JsonProperty("amount") BigDecimal amount,
            @JsonProperty("buyerId") Long buyerId,
            @JsonProperty("buyerName") String buyerName,
            @JsonProperty("memo") String memo
    ) {
        this.depositDate = depositDate;
        this.bank = bank;
        this.currency = currency;
        this.amount = amount;
        this.buyerId = buyerId;
        this.buyerName = buyerName;
        this.memo = memo;
    }
}
