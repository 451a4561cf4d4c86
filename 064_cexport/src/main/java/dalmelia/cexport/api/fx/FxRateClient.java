package dalmelia.cexport.api.fx;

import dalmelia.cexport.global.relay.RelayProperties;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * 통화별 최신 자동 환율 조회 — 라이선스 서버({@code GET /api/fx/latest})에서 데이터를 받아온다.
 * <p>
 * 설치는 라이선스 키를 {@code X-License-Key} 헤더로 보내 본인을 식별한다. 호출 실패 시 빈 {@link Optional}을 돌려
 * 사용자가 직접 입력한 값으로 동작(graceful degrade).
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class FxRateClient {

    /**
     * The connect timeout is shared by both templates; only the read timeout differs.
     */
    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final int READ_TIMEOUT_MS = 3000;
    // 날짜별 조회는 최신 조회보다 읽기 제한 시간을 길게 둔다.
    private static final int ON_DATE_READ_TIMEOUT_MS = 15000;

    private final RelayProperties relayProperties;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Separate templates so the 15-second on-date read timeout never slows latest calls, which
     * give up reading after 3 seconds.
     */
    private final RestTemplate restTemplate = buildRestTemplate(READ_TIMEOUT_MS);
    private final RestTemplate onDateRestTemplate = buildRestTemplate(ON_DATE_READ_TIMEOUT_MS);

    /** 서버가 돌려준 최신 자동 환율 — 기준 영업일 + 통화별 매매기준율. */
    public record Latest(LocalDate rateDate, Map<String, BigDecimal> rates) {
    }

    /**
     * 라이선스 서버의 최신 자동 환율. URL 미설정/호출 실패 시 {@link Optional#empty()}.
     */
    public Optional<Latest> fetchLatest() {
        if (!StringUtils.hasText(relayProperties.getLicenseServerUrl())) {
            return Optional.empty();
        }
        try {
            // Trailing slashes are stripped first, so a base URL ending in one or more '/' still
            // yields a single '/' before the path.
            String url = relayProperties.getLicenseServerUrl().replaceAll("/+$", "") + "/api/fx/latest";
            ResponseEntity<String> res = restTemplate.exchange(url, HttpMethod.GET, licenseRequest(), String.class);
            // A body that is not valid JSON fails here and ends up in the catch below as an empty
            // result.
            return Optional.of(parse(objectMapper.readTree(res.getBody())));
        } catch (Exception e) {
            // 사용자가 직접 입력한 값으로 계속 동작하므로 warn 으로 남기고 비워 둔다.
            log.warn("[Fx] 라이선스 서버 환율 조회 실패: {}", e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    /**
     * 라이선스 서버의 날짜별 자동 환율({@code GET /api/fx/on?date=}). 공휴일/주말이면 서버가 "그 전의 가장
     * 가까운 영업일" 값을 주고 응답의 rateDate 로 알린다. 못 가져왔으면 빈 Optional —
     * 호출부가 사용자 직접 입력으로 폴백한다(graceful degrade). 구버전 서버(엔드포인트 없음)에 붙으면
     * 404 라 그것도 degrade 로 보고 직접 입력 유도한다.
     */
    public Optional<Latest> ratesOn(LocalDate date) {
        if (!StringUtils.hasText(relayProperties.getLicenseServerUrl())) {
            return Optional.empty();
        }
        try {
            String url = relayProperties.getLicenseServerUrl().replaceAll("/+$", "") + "/api/fx/on?date=" + date;
            ResponseEntity<String> res = onDateRestTemplate.exchange(url, HttpMethod.GET, licenseRequest(), String.class);
            return Optional.of(parse(objectMapper.readTree(res.getBody())));
        } catch (HttpClientErrorException.NotFound e) {
            // 구버전 서버(/on 미지원) — 직접 입력으로 동작하니 네트워크 오류처럼 보지 않고 정보로만 남긴다.
            log.info("[Fx] 라이선스 서버가 날짜별 환율을 지원하지 않음(옛 버전) — 직접 입력으로 둔다");
            return Optional.empty();
        } catch (Exception e) {
            log.warn("[Fx] 라이선스 서버 날짜별 환율 조회 실패 date={}: {}", date, e.getClass().getSimpleName());
            return Optional.empty();
        }
    }

    /** 라이선스 키를 X-License-Key 헤더로 실은 요청(미설정이면 빈 헤더). */
    private HttpEntity<Void> licenseRequest() {
        HttpHeaders headers = new HttpHeaders();
        // With no key configured, the header is left off entirely rather than sent blank.
        if (StringUtils.hasText(relayProperties.getLicenseKey())) {
            headers.set("X-License-Key", relayProperties.getLicenseKey());
        }
        return new HttpEntity<>(headers);
    }

    /** {rateDate, rates{CCY:rate}} → Latest. */
    static Latest parse(JsonNode node) {
        Map<String, BigDecimal> rates = new HashMap<>();
        node.path("rates").fields().forEachRemaining(e -> rates.put(e.getKey(), e.getValue().decimalValue()));
        // A malformed rateDate makes this throw, and the callers' catch turns that into an empty
        // result. A body without rates gives an empty map.
        return new Latest(LocalDate.parse(node.path("rateDate").asText()), rates);
    }

    private static RestTemplate buildRestTemplate(int readTimeoutMs) {
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(CONNECT_TIMEOUT_MS);
        factory.setReadTimeout(readTimeoutMs);
        return new RestTemplate(factory);
    }
}
