package dalmelia.cexport.api.process.print;

import dalmelia.cexport.domain.vehicle.Vehicle;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 차량 서류 인쇄 시 HS 코드와 CBM 값을 결정하는 유틸.
 *
 * <p> HS 코드 우선순위] </p>
 * <ol>
 *   <li>차량에 저장된 값 ({@code Vehicle.hsCode})</li>
 *   <li>연료, 배기량, 승차정원 기반 계산</li>
 *   <li>실패 → null</li>
 * </ol>
 */
public final class VehicleHsCbmUtil {

    private VehicleHsCbmUtil() {}

    /** mm³ → m³ 변환 계수. */
    private static final BigDecimal MM3_PER_M3 = BigDecimal.valueOf(1_000_000_000L);

    // ─────────────────────────────────────────────
    // HS Code 결정
    // ─────────────────────────────────────────────

    /**
     * 우선순위대로 HS Code 10자리를 반환. 모두 실패 시 null.
     *
     * <p> ¹⁾ 차량에 저장된 HS 코드 : vehicle.hsCode (숫자만 추출) </p>
     * <p> ²⁾ 연료 + 배기량 + 승차정원 기반 계산 </p>
     */
    public static String resolveHs10(Vehicle v) {
        if (v == null) return null;

        // 1) 명시적 저장값
        String override = v.getHsCode();
        if (!isBlank(override)){
            // Only digits are kept and their count is not checked. A stored value with no digits
            // falls through to the computed fallback.
            String digits = override
                    .replaceAll("[^0-9]", ""); // 숫자만 추출
            if (!digits.isEmpty()) return digits;
        }

        // 2) 규격 기반 추정
        return computeHs10(v.getFuelType(), v.getDisplacement(), v.getSeating());
    }

    /**
     * 연료, 배기량, 승차정원 기반 HS10 추정 (승용차 한정).
     * <p>
     * - 전기 : 8703802000
     * - 플러그인하이브리드(PHEV) : 8703602000 (디젤 외), 8703702000 (디젤)
     * - 하이브리드(HEV) : 8703402000 (디젤 외), 8703502000 (디젤)
     * - 디젤 : 배기량 구간별 코드
     * - 그 외(휘발유, LPG, CNG 등) : 배기량 구간별 코드
     * <p> seating 참고] </p>
     * - 10인승 이상은 승용차(8703호) 대상이 아니므로 null
     * <p> 연료와 배기량이 모두 없으면 null </p>
     */
    public static String computeHs10(String fuel, Integer cc, Integer seating) {
        if (isBlank(fuel) && cc == null) return null;
        // 10인승 이상은 승합차 범주 → 본 로직의 승용차 HS(8703) 대상 아님
        if (seating != null && seating >= 10){
            return null;
        }

        String f = normalize(fuel);
        boolean plugin =containsAny(f, "플러그인", "plug-in", "plugin", "phev");
        boolean diesel = containsAny(f, "디젤", "diesel", "경유");
        boolean electricMotor = containsAny(f, "전기", "electric", "ev", "bev");
        boolean engineFuel = diesel || containsAny(f, "휘발유", "가솔린", "gasoline", "petrol", "lpg", "lpi", "엘피지", "cng");
        boolean hybrid = containsAny(f, "하이브리드", "hybrid", "hev") || (engineFuel && electricMotor);
        // "ev" also matches inside "hev" and "phev", so a plain electric result requires neither
        // hybrid nor plug-in. An electric keyword together with an engine fuel keyword counts as
        // hybrid.
        boolean electric = electricMotor && !hybrid && !plugin;

        // 전기자동차: cc 무관 고정
        if (electric){
            return "8703802000";
        }

        // 플러그인하이브리드: cc 무관 고정
        if (plugin){
            return diesel ? "8703702000" : "8703602000";
        }

        // 하이브리드(HEV): cc 무관 고정
        if (hybrid){
            return diesel ? "8703502000" : "8703402000";
        }

        // 디젤
        if (diesel){
            if (cc == null) {
                return "8703321020"; // 배기량 미상 시 1,500cc 초과 2,000cc 이하 디젤로 간주
            }
            // Bracket upper bounds are inclusive, so exactly 1500cc falls in the 1,500cc-or-less
            // code.
            if (cc <= 1500){
                return "8703318000"; // 1,500cc 이하 디젤
            }
            if (cc <= 2000){
                return "8703321020"; // 디젤 1500cc 초과 2,000cc 이하
            }
            if (cc <= 2500){
                return "8703329020"; // 디젤 2,000cc 초과 2,500cc 이하
            }
            return "8703338000"; // 디젤 2,500cc 초과
        }

        // 휘발유/가솔린(+LPG, CNG 등)
        if (cc == null){
            return "8703231020"; // 배기량 미상 시 1,500 ~ 2,000cc 가솔린으로 간주
        }
        if (cc <= 1000) {
            return "8703218000"; // 1,000cc 이하 가솔린
        }
        if (cc <= 1500) {
            return "8703228000"; // 1,000 ~ 1,500cc 가솔린
        }
        if (cc <= 2000) {
            return "8703231020"; // 1,500 ~ 2,000cc 가솔린
        }
        if (cc <= 3000) {
            return "8703239020"; // 2,000 ~ 3,000cc 가솔린
        }
        if (cc <= 4000) {
            return "8703241020"; // 3,000 ~ 4,000cc 가솔린
        }
        return "8703249020";     // 4,000cc 초과 가솔린
    }

    // ─────────────────────────────────────────────
    // CBM 계산
    // ─────────────────────────────────────────────

    /**
     * CBM 계산 = 길이 × 넓이 × 높이(mm) → m³ 변환 (소수 셋째 자리 반올림).
     * 입력값은 mm 단위라는 가정.
     * 치수 중 하나라도 없거나 0 이하이면 null 반환.
     */
    public static BigDecimal calculateCbm(Vehicle v) {
        // Example: 4500 × 1800 × 1500 mm = 12,150,000,000 mm³. That overflows int, so the product
        // is built in BigDecimal. Dividing by 10⁹ and rounding half-up to 3 places gives 12.150.
        if (v == null) return null;
        Integer lengthMm = v.getLengthMm();
        Integer widthMm = v.getWidthMm();
        Integer heightMm = v.getHeightMm();
        if (lengthMm == null || widthMm == null || heightMm == null){
            return null;
        }
        if (lengthMm <= 0 || widthMm <= 0 || heightMm <= 0){
            return null;
        }

        return BigDecimal.valueOf(lengthMm)
                .multiply(BigDecimal.valueOf(widthMm))
                .multiply(BigDecimal.valueOf(heightMm))
                .divide(MM3_PER_M3, 3, RoundingMode.HALF_UP);
    }

    // ─────────────────────────────────────────────
    // helpers
    // ─────────────────────────────────────────────

    private static String normalize(String s) {
        return (s == null) ? "" : s.trim().toLowerCase();
    }

    private static boolean containsAny(String haystack, String... needles) {
        if (haystack == null || haystack.isEmpty()){
            return false;
        }

        for (String n : needles){
            if (n != null && haystack.contains(n)){
                return true;
            }
        }
        return false;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
