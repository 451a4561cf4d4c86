package dalmelia.cexport.global.usage;

import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 차량 수출 통계.
 *
 * <ul>
 *   <li>monthly  — 최근 12개월
 *   <li>daily    — 최근 90일 × 송부처(화주사) 일별 실적
 *   <li>byCountry / byModel / byModelCountry — 분류별 분석
 *   <li>leadTimeDays — 말소 → 인증 → 수출 평균 일수
 *   <li>totalCount / totalValueKrw — 누적
 *   <li>byModelYear — 모델×연식 가격 분포 (중위값 포함)
 *   <li>mileageInputRate — 주행거리 입력률
 *   <li>shipperCount / byShipper — 송부처(화주사)별 집계
 * </ul>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class VehicleStatsService {

    /** 월별 차트 길이 — 최근 12개월. */
    private static final int MONTHLY_WINDOW = 12;
    /** 일별 차트 길이 — 최근 90일. */
    private static final int DAILY_WINDOW = 90;
    /** 일별 시리즈 행 수 상한. */
    private static final int MAX_DAILY_ROWS = 3000;

    private final VehicleRepository vehicleRepository;
    private final ShipperRepository shipperRepository;

    /** 한 회사의 전체 통계. */
    @Transactional(readOnly = true)
    public Map<String, Object> buildStats(Long companyId) {
        // LinkedHashMap — JSON 키 순서 보존.
        Map<String, Object> stats = new LinkedHashMap<>();
        // Insertion order here is the key order of the JSON response.
        stats.put("monthly", buildMonthly(companyId));
        stats.put("byCountry", toCountRows(
                vehicleRepository.findCountryStats(companyId), "country"));
        stats.put("byModel", toCountRows(
                vehicleRepository.findModelStats(companyId), "model"));
        stats.put("byModelCountry", toModelCountryRows(
                vehicleRepository.findModelCountryStats(companyId)));
        stats.put("leadTimeDays", buildLeadTime(companyId));
        // 합계 KPI는 수출완료(COMPLETED) 차량 기준.
        stats.put("totalCount", vehicleRepository.countByCompanyIdAndStageIn(
                companyId, List.of(VehicleStage.COMPLETED)));
        // A sum over no completed vehicles can come back null, so it is reported as 0.
        stats.put("totalValueKrw", nullToZero(vehicleRepository.sumCompletedSaleAmount(companyId)));
        stats.put("byModelYear", buildByModelYear(companyId));
        stats.put("mileageInputRate", buildMileageInputRate(companyId));
        // 송부처(화주사) 수와 송부처별 집계.
        stats.put("shipperCount", shipperRepository.countByCompanyIdAndActiveTrue(companyId));
        stats.put("byShipper", buildByShipper(companyId));
        stats.put("daily", buildDaily(companyId));
        return stats;
    }

    /** 최근 {@value #MONTHLY_WINDOW}개월 — 빈 달은 0으로 채움. 시리즈 길이 보장. */
    private List<Map<String, Object>> buildMonthly(Long companyId) {
        YearMonth nowYm = YearMonth.now();
        // nowYm - 11개월 ~ nowYm 까지 12개월
        YearMonth startYm = nowYm.minusMonths(MONTHLY_WINDOW - 1L);
        LocalDate fromDate = startYm.atDay(1);

        // yearMonth별 집계 — 빈 달은 아래에서 0으로 채움
        // TreeMap → 키(yearMonth 문자열) 오름차순 정렬 보장
        Map<String, long[]> countByYm = new TreeMap<>();
        Map<String, BigDecimal> valueByYm = new LinkedHashMap<>();
        for (Object[] row : vehicleRepository.findMonthlyStatsRows(companyId, fromDate)) {
            // 수출일·판매금액 행을 받아 Java에서 월별 집계
            LocalDate exportedAt = (LocalDate) row[0];
            BigDecimal saleAmount = (BigDecimal) row[1];
            String ym = YearMonth.from(exportedAt).toString();   // "YYYY-MM" 형태
            // A one-element long[] serves as a mutable counter, so each row increments in place
            // without re-putting a boxed Long.
            countByYm.computeIfAbsent(ym, k -> new long[]{0})[0]++;
            // A vehicle with no sale amount still counts toward count but adds zero to valueKrw.
            valueByYm.merge(ym, nullToZero(saleAmount), BigDecimal::add);
        }

        List<Map<String, Object>> result = new ArrayList<>(MONTHLY_WINDOW);
        // Iterating the window, not the maps, keeps the series exactly 12 entries. Missing months
        // become 0, and any month outside the window is ignored.
        for (int i = 0; i < MONTHLY_WINDOW; i++) {
            String ym = startYm.plusMonths(i).toString();
            long count = countByYm.containsKey(ym) ? countByYm.get(ym)[0] : 0L;
            BigDecimal value = valueByYm.getOrDefault(ym, BigDecimal.ZERO);
            Map<String, Object> bucket = new LinkedHashMap<>();   // JSON 키 순서 보존 ym→count→valueKrw
            bucket.put("ym", ym);
            bucket.put("count", count);
            bucket.put("valueKrw", value);
            result.add(bucket);
        }
        return result;
    }

    /**
     * 송부처(화주사)별 최근 {@value #DAILY_WINDOW}일 일별 실적 시리즈.
     *
     * <p>각 행은 [송부처 인덱스, 일자, 등록 건수, 수출 건수]. 행 수가
     * {@value #MAX_DAILY_ROWS}개에 이르면 잘라내고 {@code truncated}를 표시한다.
     */
    private Map<String, Object> buildDaily(Long companyId) {
        LocalDate today = LocalDate.now();
        // 90 days including today: the window runs from today minus 89 days through today.
        LocalDate startDate = today.minusDays(DAILY_WINDOW - 1L);

        // 등록 건수 (slot 0)
        Map<String, Map<LocalDate, long[]>> byShipper = new TreeMap<>();
        // atStartOfDay makes the lower bound cover the whole first day.
        for (Object[] row : vehicleRepository.findDailyShipperRegisteredRows(companyId, startDate.atStartOfDay())) {
            LocalDateTime createdAt = (LocalDateTime) row[1];
            // Must skip here, because bump compares the day and would fail on null.
            if (createdAt == null) continue;
            bump(byShipper, (String) row[0], createdAt.toLocalDate(), startDate, today, 0);
        }

        // 수출 건수 (slot 1)
        for (Object[] row : vehicleRepository.findDailyShipperExportedRows(companyId, startDate)) {
            LocalDate exportedAt = (LocalDate) row[1];
            if (exportedAt == null) continue;
            bump(byShipper, (String) row[0], exportedAt, startDate, today, 1);
        }

        // TreeMap keys come out in name order, so a shipper's position here is the si value
        // written into each row. Shippers whose rows were cut still appear.
        List<String> shippers = new ArrayList<>(byShipper.keySet());

        // shipperIndex + date + (registered, exported) 행
        List<List<Object>> rows = new ArrayList<>();
        boolean truncated = false;
        outer:
        for (int si = 0; si < shippers.size(); si++) {
            Map<LocalDate, long[]> days = byShipper.get(shippers.get(si));
            // 날짜 오름차순 정렬 (TreeMap)
            for (Map.Entry<LocalDate, long[]> e : new TreeMap<>(days).entrySet()) {
                // Checked before adding, so rows never exceed MAX_DAILY_ROWS, and truncated is set
                // only when at least one more row existed. The shippers list stays complete, so
                // indices in the kept rows still point at the right names.
                if (rows.size() >= MAX_DAILY_ROWS) {
                    truncated = true;
                    break outer;
                }
                rows.add(List.of(
                        si,
                        e.getKey().toString(),     // "YYYY-MM-DD"
                        e.getValue()[0],           // registered
                        e.getValue()[1]));         // exported
            }
        }

        if (truncated) {
            log.warn("[VehicleStats] \uc77c\ubcc4 \uc9d1\uacc4\uac00 {}\ud589\uc744 \ub118\uc5b4 \uc798\ub790\uc2b5\ub2c8\ub2e4 \u2014 companyId={}", MAX_DAILY_ROWS, companyId);
        }

        Map<String, Object> daily = new LinkedHashMap<>();   // JSON 키 순서 보존 from→to→shippers→rows
        daily.put("from", startDate.toString());
        daily.put("to", today.toString());
        daily.put("shippers", shippers);
        daily.put("rows", rows);
        daily.put("truncated", truncated);
        return daily;
    }

    /** buildDaily 누적기 — 기간(90일) 내 유효 일자에만 송부처→날짜 [등록,수출] 카운트를 +1. */
    private void bump(Map<String, Map<LocalDate, long[]>> byShipper, String shipperName, LocalDate day,
                      LocalDate from, LocalDate to, int slot) {
        // Rows with no shipper name are dropped. Both bounds are inclusive, so days after today
        // are ignored as well as days before the window.
        if (shipperName == null || day.isBefore(from) || day.isAfter(to)) return;
        byShipper.computeIfAbsent(shipperName, k -> new HashMap<>())
                .computeIfAbsent(day, k -> new long[]{0, 0})[slot]++;
    }

    /** 모델×국가 교차 집계 → {@code [{model, country, count, valueKrw}]}. */
    private List<Map<String, Object>> toModelCountryRows(List<Object[]> rows) {
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("model",    row[0]);
            item.put("country",  row[1]);
            item.put("count",    row[2]);
            // Only valueKrw is null-checked. count is passed through as the query returned it.
            item.put("valueKrw", nullToZero((BigDecimal) row[3]));
            result.add(item);
        }
        return result;
    }

    /** 화주사별 — {@code [{shipper, total, active}]}. active가 없으면 0. */
    private List<Map<String, Object>> buildByShipper(Long companyId) {
        List<Object[]> rows = vehicleRepository.findShipperStats(companyId);
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("shipper", row[0]);
            item.put("total",   ((Number) row[1]).longValue());
            // A missing active count becomes 0. total is read as a Number, so any numeric type the
            // query returns converts to long.
            item.put("active",  row[2] == null ? 0L : ((Number) row[2]).longValue());
            result.add(item);
        }
        return result;
    }

    /** country/model 공통 — JSON 키 이름만 다르니 keyName으로 분기. */
    private List<Map<String, Object>> toCountRows(List<Object[]> rows, String keyName) {
        List<Map<String, Object>> result = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put(keyName, row[0]);
            item.put("count", row[1]);
            item.put("valueKrw", nullToZero((BigDecimal) row[2]));
            result.add(item);
        }
        return result;
    }

    /**
     * 리드타임 — 말소→인증, 인증→수출, 말소→수출 평균 일수.
     * <p>각 차량의 (말소일, 인증일, 수출일)을 받아 애플리케이션에서 평균 계산.
     */
    private Map<String, Object> buildLeadTime(Long companyId) {
        List<Object[]> rows = vehicleRepository.findLeadTimeDates(companyId);
        long deregToCertSum = 0, certToExportSum = 0, deregToExportSum = 0;
        // All three averages share this divisor, the number of rows.
        int sampleSize = rows.size();

        for (Object[] row : rows) {
            LocalDate regDate     = (LocalDate) row[0];
            LocalDate certDate    = (LocalDate) row[1];
            LocalDate exportedAt  = (LocalDate) row[2];
            // ChronoUnit.DAYS.between(from, to) — from → to 순서로 (정=to가 나중)
            deregToCertSum   += ChronoUnit.DAYS.between(regDate, certDate);
            certToExportSum  += ChronoUnit.DAYS.between(certDate, exportedAt);
            deregToExportSum += ChronoUnit.DAYS.between(regDate, exportedAt);
        }

        Map<String, Object> leadTime = new LinkedHashMap<>();
        leadTime.put("deregToCert",   average(deregToCertSum,   sampleSize));
        leadTime.put("certToExport",  average(certToExportSum,  sampleSize));
        leadTime.put("deregToExport", average(deregToExportSum, sampleSize));
        leadTime.put("sampleSize", sampleSize);
        return leadTime;
    }

    /**
     * 모델×연식별 가격 분포 — {@code [{model, year, count, valueKrw, medianKrw}]}.
     *
     * <p>같은 (model,year)의 대수 + 합계 + 가격 중위값. 차량 단위 행을 받아 자바에서 그룹화 + median.
     *
     * <p>정렬: 대수 DESC.
     */
    private List<Map<String, Object>> buildByModelYear(Long companyId) {
        List<Object[]> rows = vehicleRepository.findModelYearPriceRows(companyId);

        // (model\t year) → [count, valueSum, prices] aggregation
        // LinkedHashMap → 조회 순서 보존 후 아래에서 대수 DESC 재정렬
        Map<String, long[]> countMap = new LinkedHashMap<>();
        Map<String, BigDecimal> valueMap = new LinkedHashMap<>();
        Map<String, List<BigDecimal>> priceMap = new LinkedHashMap<>();
        Map<String, Object[]> metaMap = new LinkedHashMap<>();   // key → [model, year]

        for (Object[] row : rows) {
            String model = (String) row[0];
            Integer year = (Integer) row[1];
            BigDecimal price = (BigDecimal) row[2];
            // The tab separator keeps the pair distinct from a plain concatenation of model and
            // year text.
            String key = model + "\t" + year;

            // count and valueKrw include vehicles with no price (value as zero), but the median
            // skips them.
            countMap.computeIfAbsent(key, k -> new long[]{0})[0]++;
            valueMap.merge(key, nullToZero(price), BigDecimal::add);
            priceMap.computeIfAbsent(key, k -> new ArrayList<>()).add(price);
            metaMap.putIfAbsent(key, new Object[]{model, year});
        }

        List<Map<String, Object>> result = new ArrayList<>(countMap.size());
        for (var entry : countMap.entrySet()) {
            String key = entry.getKey();
            // model and year come from the first row seen for the key.
            Object[] meta = metaMap.get(key);
            long count = entry.getValue()[0];
            BigDecimal valueKrw = valueMap.getOrDefault(key, BigDecimal.ZERO);
            BigDecimal medianKrw = computeMedian(priceMap.getOrDefault(key, Collections.emptyList()));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("model", meta[0]);
            item.put("year",  meta[1]);
            item.put("count", count);
            item.put("valueKrw", valueKrw);
            item.put("medianKrw", medianKrw);
            result.add(item);
        }
        // 대수 DESC 정렬
        result.sort((a, b) -> Long.compare((Long) b.get("count"), (Long) a.get("count")));
        return result;
    }

    /** 중위값 = 가격을 오름차순 정렬했을 때의 중간 값. 짝수일 때는 가운데 두 값의 평균. */
    private static BigDecimal computeMedian(List<BigDecimal> prices) {
        // null 가격 제거 — 결측 차량은 중위 계산에서 제외
        List<BigDecimal> valid = new ArrayList<>();
        for (BigDecimal p : prices) if (p != null) valid.add(p);
        // 0 is returned when every price is missing, so a median of 0 can mean no data.
        if (valid.isEmpty()) return BigDecimal.ZERO;

        Collections.sort(valid);   // BigDecimal natural ordering
        int size = valid.size();
        // Example: [100,200,300] gives 200. [100,200,300,400] gives mid=2, so (200+300)/2 = 250.
        // [100,201] gives 301/2 = 150.5, which rounds to 151.
        int mid  = size / 2;
        if (size % 2 == 1) return valid.get(mid);
        // 짝수: 가운데 두 값의 평균 (소수점 없이 반올림)
        return valid.get(mid - 1).add(valid.get(mid))
                .divide(BigDecimal.valueOf(2), 0, RoundingMode.HALF_UP);
    }

    /** 주행거리 입력률(%) — 소수 첫째 자리. */
    private double buildMileageInputRate(Long companyId) {
        // [0]=총 차량수, [1]=주행거리 입력 차량수 — 빈 리스트는 0.0
        List<Object[]> rows = vehicleRepository.findMileageInputCounts(companyId);
        Object[] row = rows.isEmpty() ? null : rows.get(0);
        // Only the first row is read. A row with fewer than two columns yields 0.0.
        if (row == null || row.length < 2) return 0.0;

        // Number 캐스팅 — 숫자가 아니면 0
        long total    = row[0] instanceof Number n ? n.longValue() : 0L;
        long nonNull  = row[1] instanceof Number n ? n.longValue() : 0L;
        // Guards the division. No vehicles gives 0.0 rather than NaN.
        if (total == 0) return 0.0;
        // 소수 첫째 자리 반올림 (예: 75.3%)
        return Math.round((double) nonNull / total * 100.0 * 10.0) / 10.0;
    }

    /** 평균 일수 — 소수 점 1자리 (예: 7.3일). 빈 표본은 0.0. */
    private static double average(long sum, int sampleSize) {
        if (sampleSize == 0) {
            return 0.0;
        }
        // Example: sum 22 over 3 samples is 7.333, times 10 is 73.33, rounded to 73, so 7.3.
        return Math.round((double) sum / sampleSize * 10.0) / 10.0;
    }

    private static BigDecimal nullToZero(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }
}
