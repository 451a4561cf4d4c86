/*
 * Carries the deposit amount to set as used on one vehicle.
 */
package dalmelia.cexport.api.partner.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.PositiveOrZero;

import java.math.BigDecimal;

import lombok.Getter;

@Getter
@Schema(description = "차량 디파짓 사용액 설정 요청")
public class DepositUsageRequest {

    @NotNull(message = "사용 금액을 넣어 주세요.")
    @PositiveOrZero(message = "사용 금액은 0 이상이어야 해요.")
    @Schema(description = "사용 금액 (차 매출 통화 기준) — 0 이면 사용 취소", example = "2000")
    private final BigDecimal amount;

    @JsonCreator
    public DepositUsageRequest(@JsonProperty("amount") BigDecimal amount) {
        this.amount = amount;
    }
}
