/*
 * Holds one exchange rate in won per single unit of foreign currency, read from a JSON body
 * through the @JsonCreator constructor and checked by Bean Validation.
 */
package dalmelia.cexport.api.fx.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.Digits;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;

import lombok.Getter;

@Getter
public class FxRateUpdateRequest {

    /**
     * The value must be present and strictly above zero, with at most 8 integer and 4 fraction
     * digits: 1357.9 passes, while 0 and 1.23456 fail.
     */
    @Schema(description = "외화 1단위당 원화", example = "1357.9")
    @NotNull(message = "환율을 입력해 주세요.")
    @DecimalMin(value = "0", inclusive = false, message = "환율은 0보다 커야 합니다.")
    @Digits(integer = 8, fraction = 4, message = "환율은 정수 8자리, 소수 4자리까지 입력할 수 있습니다.")
    private final BigDecimal rate;

    @JsonCreator
    public FxRateUpdateRequest(@JsonProperty("rate") BigDecimal rate) {
        this.rate = rate;
    }
}
