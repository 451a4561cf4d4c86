package dalmelia.cexport.api.fx.dto.response;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * 특정 날짜의 환율 + 그 통화가 자동 환율 입력을 쓰는지.
 *
 * <p>{@code autoOff} 는 "이 날에 값이 없다"의 원인을 화면에 알려 주기 위한 플래그다.
 * 자동 입력 끈 통화는 값이 들어오지 않는데(원칙: 끄면 보이지도 적용되지도 않는다),
 * 그 날 값이 없는 것과 같은 응답이 되면 "아직 안 받음"으로 오해하기 쉽다.</p>
 */
public record FxRateOnResponse(
        String currency,
        @Schema(description = "물어본 날짜") LocalDate date,
        @Schema(description = "그날 쓸 1단위당 원화(수출입은행 매매기준율). 못 받았거나 이 통화 자동 입력이 꺼져 있으면(기본) null — 직접 입력. KRW 는 1") BigDecimal rate,
        @Schema(description = "환율 고시일 — 주말·공휴일이면 직전 영업일. rate 가 null 이면 null") LocalDate rateDate,
        @Schema(description = "이 통화 환율 자동 입력이 꺼져 있어(기본, 설정에서 켜지 않음) 비웠는지 — 화면이 '못 받음'과 안내를 나눈다")
        boolean autoOff
) {

    /**
     * This form always sets autoOff to false. Both a fetched rate and empty() therefore read as
     * "auto input on", and the screen shows a null rate as "not received".
     */
    public FxRateOnResponse(String currency, LocalDate date, BigDecimal rate, LocalDate rateDate) {
        this(currency, date, rate, rateDate, false);
    }

    /** 못 받음 */
    public static FxRateOnResponse empty(String currency, LocalDate date) {
        return new FxRateOnResponse(currency, date, null, null);
    }

    /** 자동 입력을 안 켠 통화 */
    public static FxRateOnResponse autoOff(String currency, LocalDate date) {
        // Only this factory sets autoOff to true. The rate and rateDate stay null here as well.
        return new FxRateOnResponse(currency, date, null, null, true);
    }
}
