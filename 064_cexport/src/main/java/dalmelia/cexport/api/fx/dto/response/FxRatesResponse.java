/*
 * Lists each currency's bank rate, the company's own rate and its auto-fill flag under one shared
 * notice date. Row.of derives the rate actually applied from those three values.
 */
package dalmelia.cexport.api.fx.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

public record FxRatesResponse(
        @Schema(description = "자동 환율 고시일. 못 받았으면 null") LocalDate rateDate,
        List<Row> rates
) {

    public record Row(
            String currency,
            @Schema(description = "수출입은행 매매기준율. 못 받았으면 null") BigDecimal autoRate,
            @Schema(description = "회사가 직접 정한 환율. 없으면 null") BigDecimal customRate,
            @Schema(description = "매입매출에서 이 통화를 고를 때 환율을 자동으로 넣는지. 기본 false(설정에서 켠 통화만 true)") boolean autoApply,
            @Schema(description = "실제 적용 환율(직접 정한 값 우선). 자동 입력이 꺼져 있거나 둘 다 없으면 null") BigDecimal rate
    ) {
        /**
         * With autoApply true the custom rate wins: custom 1350 and auto 1357.9 give 1350, and
         * custom null gives 1357.9. With autoApply false the rate is null even when both values
         * exist.
         */
        public static Row of(String currency, BigDecimal autoRate, BigDecimal customRate, boolean autoApply) {
            // 자동 입력을 끈 통화는 적용 환율을 비운다. 켜져 있으면 직접 정한 값이 우선이다
            BigDecimal rate = !autoApply ? null : (customRate != null ? customRate : autoRate);
            return new Row(currency, autoRate, customRate, autoApply, rate);
        }
    }
}
