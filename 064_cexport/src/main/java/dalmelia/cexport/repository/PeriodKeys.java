package dalmelia.cexport.repository;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

/**
 * 캘린더 세션맵의 periods 파라미터(콤마구분, "YYYY-MM") → 정수키(YYYYMM) 리스트 공통 파서.
 */
public final class PeriodKeys {

    private static final int MAX = 60; // 최대 기간 키 개수

    private PeriodKeys() {}

    /**
     * periods CSV → YYYYMM 정수키. 파싱 실패 항목은 무시, 중복 제거, 최대 {@value #MAX}.
     * 빈 입력이면 빈 리스트를 반환한다(더미 치환은 호출부가 {@link #orDummy}로 수행).
     */
    public static List<Integer> parse(String csv) {
        List<Integer> out = new ArrayList<>();
        if (csv == null || csv.isBlank()) return out;
        for (String raw : csv.split(",")) {
            String t = raw.trim();
            if (t.isEmpty()) continue;
            try {
                // Only the strict "YYYY-MM" form parses; "2024-3" throws and is skipped.
                YearMonth ym = YearMonth.parse(t);
                // "2024-03" becomes 2024 * 100 + 3 = 202403, matching the YEAR*100+MONTH keys in
                // the repository queries.
                int key = ym.getYear() * 100 + ym.getMonthValue();
                if (!out.contains(key)) out.add(key);
            } catch (Exception ignore) {
            }
            // Only added keys grow the list, so parsing stops after 60 distinct valid keys.
            if (out.size() >= MAX) break;
        }
        return out;
    }

    /** 빈 리스트면 존재하지 않는 키(0) 1개로 치환 → Repository의 {@code IN :months} 빈 리스트 우회. */
    public static List<Integer> orDummy(List<Integer> keys) {
        return keys.isEmpty() ? List.of(0) : keys;
    }
}
