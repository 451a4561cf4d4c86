package dalmelia.cexport.api.vehicle.lookup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * 차량번호 / 차대번호 → 차량 정보 통합 조회.
 *
 * 소스 2개:
 *   - AutoUp(모델/등급/트림/VIN)
 *   - KOTSA(국토부 원부 — 저당/압류/말소/검사기간 등) — 원부 연동이 켜져 있고 lookup-url 이 있을 때만 호출
 * 차량번호 조회는 두 소스를 병렬 호출 (CompletableFuture) 한다.
 *
 * 두 소스 모두 외부 장애 시 null 로 degrade — 어느 한쪽 실패가 전체 조회 실패로 번지지 않는다.
 * KOTSA 는 READ_TIMEOUT 을 넉넉히(20s) 둔다.
 */
@Slf4j
@Service
public class VehicleLookupService {

    /**
     * The connect timeout is shared by both sources; only the read timeout differs.
     */
    private static final int CONNECT_TIMEOUT_MS     =  3_000;   // 3s — 연결 실패 빠른 감지
    private static final int READ_TIMEOUT_MS        =  5_000;   // 5s — AutoUp
    private static final int KOTSA_READ_TIMEOUT_MS  = 20_000;   // 20s — KOTSA

    @Value("${app.autoup.base-url:https://interface.autoup.autos/ForwardMax.aspx}")
    private String baseUrl;

    /** X-License-Key 헤더값. 비어 있으면 헤더 생략 */
    @Value("${app.autoup.license-key:}")
    private String licenseKey;

    /** KOTSA(국토부 원부) 활성 토글. 기본 off → AutoUp 단독 */
    @Value("${app.kotsa.enabled:false}")
    private boolean kotsaEnabled;

    /** KOTSA 브릿지 endpoint. car_no / vin 쿼리 2종 지원. 비워두면 KOTSA 호출 생략 */
    @Value("${app.kotsa.lookup-url:}")
    private String kotsaLookupUrl;

    /**
     * The read timeout is set per request factory, so each timeout needs its own RestTemplate.
     */
    private final RestTemplate restTemplate = buildRestTemplate(READ_TIMEOUT_MS);
    private final RestTemplate kotsaRestTemplate = buildRestTemplate(KOTSA_READ_TIMEOUT_MS);
    private final ObjectMapper objectMapper = new ObjectMapper();

    /** 병렬 fetch 용 daemon cached pool */
    private final ExecutorService lookupPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vehicle-lookup");
        t.setDaemon(true);
        return t;
    });

    /** X-License-Key 헤더값을 런타임에 교체 */
    public void applyLicenseKey(String key) {
        // Later requests send the new key. A null or blank key omits the header for both sources.
        this.licenseKey = key;
    }

    /**
     * 차량번호로 단일 조회. null/공백 입력 시 notFound.
     * AutoUp(차량번호) 와 KOTSA(차량번호) 를 병렬 호출한 뒤 결과를 합성한다.
     */
    public VehicleLookupResponse lookup(String plateNo) {
        if (plateNo == null || plateNo.isBlank()) {
            return notFound("차량번호가 비어 있습니다.");
        }
        String plate  = plateNo.trim();
        String masked = maskPlate(plate);

        CompletableFuture<JsonNode> autoUpF = CompletableFuture.supplyAsync(() -> fetchAutoUp(plate, masked), lookupPool);
        CompletableFuture<JsonNode> kotsaF  = CompletableFuture.supplyAsync(() -> fetchKotsa(plate, masked), lookupPool);
        // Both tasks are already submitted, so the two calls overlap and the wait is about the
        // slower one (up to 5s AutoUp, 20s KOTSA). Errors inside either fetch's try block come
        // back as null, not as an exception here.
        JsonNode autoUp = autoUpF.join();
        JsonNode kotsa  = kotsaF.join();

        VehicleLookupResponse merged = merge(autoUp, kotsa, masked);
        log.info("[VehicleLookup] plate={} found={} (autoup={}, kotsa={})",
                masked, merged.isFound(), autoUp != null,
                kotsa != null && kotsa.path("found").asBoolean(false));
        return merged;
    }

    /** 차대번호(VIN)로 단일 조회 — KOTSA(국토부 원부) 필요. null/공백 입력 시 notFound */
    public VehicleLookupResponse lookupByVin(String vin) {
        if (vin == null || vin.isBlank()) {
            return notFound("차대번호가 비어 있습니다.");
        }
        // The VIN is uppercased before both the KOTSA query and the masking.
        String v      = vin.trim().toUpperCase();
        String masked = maskVin(v);

        // VIN 단독 조회는 국토부 원부 전용 — KOTSA 미구성/비활성 시 조회 불가
        if (!kotsaEnabled || !StringUtils.hasText(kotsaLookupUrl)) {
            return notFound("차대번호 조회는 원부 연동이 켜져 있어야 합니다. 차량번호로 조회해 주세요.");
        }
        // The VIN path runs one call after the other, because the AutoUp lookup needs the plate
        // that KOTSA returns.
        JsonNode kotsa = fetchKotsa(v, true, masked);
        if (kotsa == null) {
            return notFound("해당 차대번호로 등록된 원부가 없습니다. 차량번호로 조회해 주세요.");
        }
        // VIN 으로 잡힌 차량의 plate 로 제원(AutoUp) 보강
        String plate = textOrNull(kotsa, "plate");
        // If the record has no plate, AutoUp is skipped and every spec field stays null.
        JsonNode autoUp = StringUtils.hasText(plate) ? fetchAutoUp(plate, maskPlate(plate)) : null;
        VehicleLookupResponse merged = merge(autoUp, kotsa, masked);
        log.info("[VehicleLookup] vin={} found={} (kotsa=true, autoup={})",
                masked, merged.isFound(), autoUp != null);
        return merged;
    }

    /** AutoUp 단일 호출. 실패/미매칭 시 null (throw 안 함 — KOTSA 단독 응답 보장) */
    private JsonNode fetchAutoUp(String plate, String masked) {
        URI uri = UriComponentsBuilder.fromHttpUrl(baseUrl)
                .queryParam("car_no", plate)
                .encode()
                .build()
                .toUri();

        HttpHeaders headers = new HttpHeaders();
        if (StringUtils.hasText(licenseKey)) {
            headers.set("X-License-Key", licenseKey);
        }
        try {
            ResponseEntity<String> res = restTemplate.exchange(
                    uri, HttpMethod.GET, new HttpEntity<>(headers), String.class);
            String body = res.getBody();
            if (body == null || body.isBlank()) return null;

            JsonNode root = objectMapper.readTree(body);
            JsonNode baseInfo = root.path("BaseInfo");
            if (!baseInfo.isArray() || baseInfo.isEmpty()) return null;
            // Only the first BaseInfo entry is used; any others are ignored.
            JsonNode b = baseInfo.get(0);
            // return_code 가 명시적으로 1 이 아니면 미매칭 처리. 필드 누락이면 첫 번째 BaseInfo 채택
            String rc = textOrNull(b, "return_code");
            // Only an explicit "1" counts as a match. Any other code rejects the result, and a
            // missing code accepts the first entry.
            if (rc != null && !"1".equals(rc)) return null;
            return b;
        } catch (Exception e) {
            log.warn("[VehicleLookup] AutoUp 실패 plate={} reason={}", masked, e.getMessage());
            return null;
        }
    }

    /** KOTSA(국토부 원부) 호출 — 기본(차량번호) */
    private JsonNode fetchKotsa(String plate, String masked) {
        return fetchKotsa(plate, false, masked);
    }

    /** KOTSA(국토부 원부) 호출. byVin=true 면 vin 파라미터로, 아니면 car_no 로 조회 */
    private JsonNode fetchKotsa(String query, boolean byVin, String masked) {
        // When KOTSA is disabled or has no URL, this returns null without any network call, so
        // plate lookup falls back to AutoUp alone.
        if (!kotsaEnabled || !StringUtils.hasText(kotsaLookupUrl)) return null;

        URI uri = UriComponentsBuilder.fromHttpUrl(kotsaLookupUrl)
                .queryParam(byVin ? "vin" : "car_no", query)
                .encode()
                .build()
                .toUri();

        HttpHeaders headers = new HttpHeaders();
        if (StringUtils.hasText(licenseKey)) {
            headers.set("X-License-Key", licenseKey);
        }
        try {
            ResponseEntity<String> res = kotsaRestTemplate.exchange(
                    uri, HttpMethod.GET, new HttpEntity<>(headers), String.class);
            String body = res.getBody();
            if (body == null || body.isBlank()) return null;

            JsonNode node = objectMapper.readTree(body);
            // found 플래그가 명시적으로 true 가 아니면 미수록 처리
            return node.path("found").asBoolean(false) ? node : null;
        } catch (Exception e) {
            log.warn("[VehicleLookup] KOTSA 실패 plate={} reason={}", masked, e.getMessage());
            return null;
        }
    }

    /**
     * 두 응답을 하나의 조회 응답으로 합성.
     * 제원은 AutoUp 우선 (CompanyName/ModelName 등). KOTSA 보강: 원부 정보(저당/압류/말소/검사기간 등).
     * 두 소스가 모두 없으면 notFound, 한쪽만 있으면 그쪽 필드로 채움. 경고 항목은 warnings 로 노출.
     */
    private VehicleLookupResponse merge(JsonNode au, JsonNode ko, String masked) {
        boolean auOk = au != null;
        boolean koOk = ko != null;
        if (!auOk && !koOk) {
            // Reachable only from plate lookup, because lookupByVin returns early when KOTSA is
            // null.
            return notFound("해당 차량번호로 등록된 정보가 없습니다.");
        }

        // VIN 교차 비교 — 둘 다 있을 때만
        String auVin = auOk ? textOrNull(au, "Vin") : null;
        String koVin = koOk ? textOrNull(ko, "vin") : null;
        // The VINs are compared ignoring case, and only when both sources supplied one. One
        // missing VIN never counts as a mismatch.
        boolean vinMismatch = auVin != null && koVin != null && !auVin.equalsIgnoreCase(koVin);

        // 수출 차단 사유 — KOTSA 저당/압류 카운트
        Integer mortgage = koOk ? intOrNull(ko, "mortgageCount") : null;
        Integer seizure  = koOk ? intOrNull(ko, "seizureCount") : null;
        // Either count above zero blocks export. A null or unparsable count counts as none.
        boolean exportBlocked = (mortgage != null && mortgage > 0) || (seizure != null && seizure > 0);

        // The KOTSA year wins. AutoUp PrdtYear is used only when the KOTSA year is absent or not
        // an integer.
        Integer year = koOk ? parseInt(textOrNull(ko, "year")) : null;
        if (year == null && auOk) year = parseInt(textOrNull(au, "PrdtYear"));

        List<String> warnings = new ArrayList<>();
        if (vinMismatch) warnings.add("차대번호 불일치 — AutoUp(" + auVin + ") ↔ 원부(" + koVin + "). 확인 필요");
        if (exportBlocked) warnings.add("저당/압류 있음 — 말소·수출 전 해소 필요");
        if (koOk && "말소차량".equals(textOrNull(ko, "status"))) warnings.add("이미 말소된 차량입니다");

        return VehicleLookupResponse.builder()
                .found(true)
                // 제원 — AutoUp 우선 (없으면 null)
                .make(auOk        ? textOrNull(au, "CompanyName")  : null)
                .model(auOk       ? textOrNull(au, "ModelName") :
                       (koOk      ? textOrNull(ko, "model") : null))
                .subModel(auOk    ? textOrNull(au, "SubModelName") : null)
                .grade(auOk       ? textOrNull(au, "GradeName") : null)
                .subGrade(auOk    ? textOrNull(au, "SubGradeName") : null)
                .fuelType(auOk    ? textOrNull(au, "Fuel") : null)
                .displacement(auOk ? parseInt(stripCommas(textOrNull(au, "Displacement"))) : null)
                .transmission(auOk ? textOrNull(au, "Mission") : null)
                .vin(koVin != null ? koVin : auVin)
                // 원부 정보 (KOTSA 전용)
                .plateNo(koOk ? textOrNull(ko, "plate") : null)
                .year(year)
                .mileage(koOk ? intOrNull(ko, "mileage") : null)
                .color(koOk ? textOrNull(ko, "color") : null)
                .vehicleType(koOk ? textOrNull(ko, "vehicleType") : null)
                .status(koOk ? textOrNull(ko, "status") : null)
                .firstRegDate(koOk ? textOrNull(ko, "firstRegDate") : null)
                .deregDate(koOk    ? textOrNull(ko, "deregDate") : null)
                .deregType(koOk    ? textOrNull(ko, "deregType") : null)
                .inspectFrom(koOk  ? textOrNull(ko, "inspectFrom") : null)
                .inspectTo(koOk    ? textOrNull(ko, "inspectTo") : null)
                .mortgageCount(mortgage).seizureCount(seizure)
                .kotsaVin(koVin)
                .vinMismatch(vinMismatch ? Boolean.TRUE : null)
                .exportBlocked(exportBlocked ? Boolean.TRUE : null)
                .warnings(warnings.isEmpty() ? null : warnings)
                .build();
    }

    private static VehicleLookupResponse notFound(String message) {
        return VehicleLookupResponse.builder().found(false).message(message).build();
    }

    // ── JSON 헬퍼 ─────────────────────────────────────────────────────────────

    private static String textOrNull(JsonNode n, String field) {
        JsonNode v = n.get(field);
        if (v == null || v.isNull()) return null;
        // Blank text, and container nodes (whose asText is empty), become null.
        String s = v.asText().trim();
        return s.isEmpty() ? null : s;
    }

    private static Integer intOrNull(JsonNode n, String field) {
        JsonNode v = n.get(field);
        if (v == null || v.isNull()) return null;
        // asInt truncates a fractional number, e.g. 3.7 gives 3.
        if (v.isNumber()) return v.asInt();
        // Everything except digits and '-' is dropped, e.g. "12,345km" gives 12345. A lone "-" or
        // an empty result gives null.
        return parseInt(v.asText().replaceAll("[^0-9-]", ""));
    }

    private static Integer parseInt(String s) {
        if (s == null || s.isBlank()) return null;
        // Non-numeric or out-of-range input such as "99999999999" gives null instead of throwing.
        try { return Integer.valueOf(s); } catch (NumberFormatException e) { return null; }
    }

    private static String stripCommas(String s) { return s == null ? null : s.replace(",", ""); }

    /** 로그용 VIN 마스킹 — 식별성은 유지하면서 끝 6자는 가림 */
    private static String maskVin(String vin) {
        if (vin == null || vin.length() < 6) return "***";
        // A 17-character VIN keeps its first 11 characters. A VIN of exactly 6 characters is fully
        // masked, and a shorter one gives "***".
        return vin.substring(0, vin.length() - 6) + "******";
    }

    /** 로그용 plate 마스킹 — 끝 4자리를 가림 */
    static String maskPlate(String plate) {
        if (plate == null || plate.length() < 4) return "***";
        // A plate of exactly 4 characters becomes "****", and a shorter one gives "***".
        return plate.substring(0, plate.length() - 4) + "****";
    }

    /** 타임아웃별 RestTemplate 생성 — AutoUp(5s) / KOTSA(20s) */
    private RestTemplate buildRestTemplate(int readTimeoutMs) {
        SimpleClientHttpRequestFactory f = new SimpleClientHttpRequestFactory();
        f.setConnectTimeout(CONNECT_TIMEOUT_MS);
        f.setReadTimeout(readTimeoutMs);
        return new RestTemplate(f);
    }

}
