package dalmelia.cexport.api.fx;

import dalmelia.cexport.api.fx.dto.response.FxRateOnResponse;
import dalmelia.cexport.api.fx.dto.response.FxRatesResponse;
import dalmelia.cexport.domain.fx.CompanyFxAutoOn;
import dalmelia.cexport.domain.fx.CompanyFxRate;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.CompanyFxAutoOnRepository;
import dalmelia.cexport.repository.CompanyFxRateRepository;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 통화별 수출입은행 매매기준율 fetch + 회사별 수정값 적용.
 * <p>
 * 라이선스 서버가 주는 기준율({@link FxRateClient#fetchLatest})을 한 번 받아 통화별로 잘라 쓴다.
 * 5분 1회로 중복 호출을 막고(직전 성공값 유지), 동시에 여러 요청이 겹치면 한 번만 외부 호출한다.
 * 외부 호출이 실패해도 직전 값으로 동작해 사용자가 직접 입력할 수 있다.
 */
@Service
@RequiredArgsConstructor
public class FxRateService {

    /** 지원 통화. */
    static final List<String> CURRENCIES = List.of("USD", "EUR", "JPY", "CNY");

    /** 외부 호출 후 다음 외부 호출까지 최소 간격(중복 방지). */
    private static final Duration FETCH_INTERVAL = Duration.ofMinutes(5);

    // 자동 환율의 "오늘"과 만료를 판단하는 기준 시간대.
    private static final ZoneId KST = ZoneId.of("Asia/Seoul");

    /** 자동 적용 환율이 이보다 오래되면 stale 로 보고 미입력으로 처리한다(사용자가 직접 입력). */
    private static final int MAX_AUTO_AGE_DAYS = 10;

    /** 날짜별 환율 조회를 허용하는 최근 기간 — 이보다 오래된 건은 조회 안 한다. */
    private static final int ON_DATE_MAX_YEARS = 3;

    /** 날짜별 원격 조회 결과 캐시 상한 — 넘으면 통째로 비운다. */
    private static final int ON_DATE_CACHE_LIMIT = 200;

    private final FxRateClient client;
    private final CompanyFxRateRepository repository;
    private final CompanyFxAutoOnRepository autoOnRepository;

    private final AtomicBoolean fetching = new AtomicBoolean();
    /**
     * EPOCH makes the first call after startup fetch.
     */
    private volatile Instant nextFetchAt = Instant.EPOCH;
    /** 마지막 성공 자동 환율. null 가능(아직 못 받음). 실패 시 null 로 덮지 않아 직전값 유지. */
    private volatile FxRateClient.Latest latest;

    /**
     * 자동 + 회사 수정 환율, 그리고 회사별 자동 입력 켬/끔(autoApplied)을 함께 돌려준다.
     */
    public FxRatesResponse getRates(Long companyId) {
        FxRateClient.Latest auto = freshAutoRates();
        // toMap assumes at most one custom row per currency for a company; setCustomRate keeps
        // that by updating an existing row.
        Map<String, BigDecimal> custom = repository.findByCompanyId(companyId).stream()
                .collect(Collectors.toMap(CompanyFxRate::getCurrency, CompanyFxRate::getRate));
        Set<String> autoOn = autoOnRepository.findByCompanyId(companyId).stream()
                .map(CompanyFxAutoOn::getCurrency)
                .collect(Collectors.toSet());

        List<FxRatesResponse.Row> rows = CURRENCIES.stream()
                .map(c -> FxRatesResponse.Row.of(
                        c,
                        auto == null ? null : auto.rates().get(c),
                        custom.get(c),
                        autoOn.contains(c)))
                .toList();
        // rateDate is null when no fresh auto rates are held.
        return new FxRatesResponse(auto == null ? null : auto.rateDate(), rows);
    }

    /**
     * 날짜(그날 또는 직전 영업일)의 환율. 적용 순서:
     *   1) KRW = 1, 지원 외 통화 거부
     *   2) date 가 미래거나 ON_DATE_MAX_YEARS(3년)보다 오래전 → 빈 값
     *   3) 회사가 이 통화 자동 입력을 안 켰으면(기본) → 빈 값(직접 입력)
     *   4) 라이선스 서버에서 받은 수출입은행 기준율 중 주어진 날(주말·공휴일이면 직전 영업일) 값.
     *      못 받았거나 이 통화 값이 없으면 빈 값 → 호출부가 사용자 직접 입력으로 처리.
     * 날짜별 환율은 freshAutoRates(오늘 기준 stale 판정)를 거치지 않는다.
     */
    public FxRateOnResponse rateOn(Long companyId, LocalDate date, String currency) {
        // KRW answers 1 before the range and auto-apply checks, so it works for any date and needs
        // no setting.
        if ("KRW".equals(currency)) {
            return new FxRateOnResponse(currency, date, BigDecimal.ONE, date);
        }
        requireSupported(currency);
        LocalDate today = LocalDate.now(KST);
        // Both ends are inclusive: today and the day exactly three years back are allowed.
        // Anything later or earlier gets an empty result without a remote call.
        if (date.isAfter(today) || date.isBefore(today.minusYears(ON_DATE_MAX_YEARS))) {
            return FxRateOnResponse.empty(currency, date);
        }
        // Checked before any remote call, so companies with auto-apply off never reach the license
        // server from here.
        if (!autoOnRepository.existsByCompanyIdAndCurrency(companyId, currency)) {
            // 자동 입력 꺼짐(기본) — 값을 넣지 않고 직접 입력 모드로 둔다.
            return FxRateOnResponse.autoOff(currency, date);
        }
        FxRateClient.Latest auto = autoRatesOn(date, today);
        BigDecimal rate = auto == null ? null : auto.rates().get(currency);
        return rate == null ? FxRateOnResponse.empty(currency, date)
                : new FxRateOnResponse(currency, date, rate, auto.rateDate());
    }

    @Transactional
    public void setCustomRate(Long companyId, String currency, BigDecimal rate) {
        requireSupported(currency);
        repository.findByCompanyIdAndCurrency(companyId, currency)
                .ifPresentOrElse(
                        fx -> fx.changeRate(rate),
                        () -> repository.save(CompanyFxRate.of(companyId, currency, rate)));
    }

    /**
     * 직접 정한 값을 지운다. 자동 입력 켬/끔(autoApplied)은 건드리지 않는다 — 꺼져 있던 통화는 계속 미입력.
     */
    @Transactional
    public void clearCustomRate(Long companyId, String currency) {
        requireSupported(currency);
        repository.deleteByCompanyIdAndCurrency(companyId, currency);
    }

    /**
     * 회사별 자동 입력 켜기/끄기. 켜면 매입매출에서 이 통화를 고를 때 적용 환율을 채우고,
     * 끄면 채우지 않는다. KRW 는 대상 아님.
     */
    @Transactional
    public void setAutoApply(Long companyId, String currency, boolean enabled) {
        requireSupported(currency);
        if (!enabled) {
            autoOnRepository.deleteByCompanyIdAndCurrency(companyId, currency);
        } else if (!autoOnRepository.existsByCompanyIdAndCurrency(companyId, currency)) {
            autoOnRepository.save(CompanyFxAutoOn.of(companyId, currency));
        }
        // 이미 켜져 있으면 차단하지 않고 변화 없이 넘긴다.
    }

    /** stale(오래된) 자동 환율을 미입력으로 걸러낸 뷰. */
    private FxRateClient.Latest freshAutoRates() {
        FxRateClient.Latest auto = autoRates();
        // Rates up to and including 10 days old are kept. With today as day 0, a rateDate of day
        // -10 passes and day -11 reads as no auto rate.
        boolean stale = auto != null && auto.rateDate().isBefore(LocalDate.now(KST).minusDays(MAX_AUTO_AGE_DAYS));
        return stale ? null : auto;
    }

    /** 5분 1회만 외부 호출. 실패해도 직전 캐시 반환. */
    private FxRateClient.Latest autoRates() {
        Instant now = Instant.now();
        // The time check runs first, then a compare-and-set, so only one thread fetches. The
        // others return the current cached value at once, which is null before the first success.
        if (now.isAfter(nextFetchAt) && fetching.compareAndSet(false, true)) {
            try {
                client.fetchLatest().ifPresent(l -> latest = l);
                // This is set even when the fetch came back empty, so after a failure the next
                // attempt also waits five minutes. latest keeps its previous value.
                nextFetchAt = now.plus(FETCH_INTERVAL);
            } finally {
                fetching.set(false);
            }
        }
        return latest;
    }

    /**
     * 날짜별 자동 환율 받기+캐시. 요청 날짜가 오늘 이전인 응답만 캐시하고, 오늘 날짜는 매번 새로 받는다.
     * 못 받으면 캐시 안 하고 null → 호출부 직접 입력 폴백.
     */
    private FxRateClient.Latest autoRatesOn(LocalDate date, LocalDate today) {
        FxRateClient.Latest cached = onDateCache.get(date);
        if (cached != null) {
            return cached;
        }
        FxRateClient.Latest fetched = client.ratesOn(date).orElse(null);
        // Only past dates are cached. Today's date and failed fetches go back to the server on the
        // next request.
        if (fetched != null && date.isBefore(today)) {
            // Clears everything once 200 entries are held, instead of evicting single entries.
            if (onDateCache.size() >= ON_DATE_CACHE_LIMIT) {
                onDateCache.clear(); // 넘치면 비우고 다시 쌓는다.
            }
            onDateCache.put(date, fetched);
        }
        return fetched;
    }

    private final Map<LocalDate, FxRateClient.Latest> onDateCache = new ConcurrentHashMap<>();

    private static void requireSupported(String currency) {
        if (!CURRENCIES.contains(currency)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 통화입니다: " + currency);
        }
    }
}
