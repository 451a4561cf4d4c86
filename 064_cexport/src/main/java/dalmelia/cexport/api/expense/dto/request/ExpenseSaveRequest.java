/*
 * Holds one expense or income entry sent for create or update, built by Jackson through the
 * annotated constructor and checked by Bean Validation. Price is always positive and the income
 * flag gives its direction. The handler is either a user id or, for the free-text option, a typed
 * name.
 */
package dalmelia.cexport.api.expense.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;

@Getter
@Schema(description = "경비 등록/수정 요청")
public class ExpenseSaveRequest {

    @NotNull(message = "지출 날짜는 필수입니다.")
    @Schema(description = "지출 날짜")
    private final LocalDate expenseDate;

    @Size(max = 50)
    @Schema(description = "은행명 (계정설정 은행 목록 중 선택)")
    private final String bank;

    @Size(max = 500)
    @Schema(description = "내용")
    private final String content;

    /**
     * Zero or below fails validation. For example, an expense of 10000 is sent as price 10000 with
     * income false, not as -10000.
     */
    @NotNull(message = "가격을 입력해주세요.")
    @Positive(message = "가격은 0보다 커야 합니다.")
    @Schema(description = "가격 (원) — 양수로 입력, 방향은 income 으로 구분")
    private final BigDecimal price;

    /**
     * These are primitive booleans, so if the JSON omits them Jackson leaves them false: a missing
     * income flag means an expense, and a missing vatIncluded means no VAT.
     */
    @Schema(description = "구분 — 수입(true) / 지출(false)")
    private final boolean income;

    @Schema(description = "부가세 포함 여부")
    private final boolean vatIncluded;

    /**
     * This is null when the free-text option is chosen, and etcName then carries the name.
     */
    @Schema(description = "담당 직원 user id ('기타' 선택 시 null)")
    private final Long staffUserId;

    @Size(max = 100)
    @Schema(description = "'기타' 선택 시 직접 입력한 담당자 이름")
    private final String etcName;

    @JsonCreator
    public ExpenseSaveRequest(
            @JsonProperty("expenseDate") LocalDate expenseDate,
            @JsonProperty("bank") String bank,
            @JsonProperty("content") String content,
            @JsonProperty("price") BigDecimal price,
            @JsonProperty("income") boolean income,
            @JsonProperty("vatIncluded") boolean vatIncluded,
            @JsonProperty("staffUserId") Long staffUserId,
            @JsonProperty("etcName") String etcName
    ) {
        this.expenseDate = expenseDate;
        this.bank = bank;
        this.content = content;
        this.price = price;
        this.income = income;
        this.vatIncluded = vatIncluded;
        this.staffUserId = staffUserId;
        this.etcName = etcName;
    }
}
