package dalmelia.cexport.api.customs;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 통관 통화 정규화·지원 범위 산정·항목 통화 검증.
 *
 * <p>통관 가능 통화는 USD/EUR/KRW 기본 세트와 브로커의 {@code extraCurrencies} 중
 * 허용된 추가 통화를 합집합한 것이다.
 */
public final class CustomsCurrencies {

    /** 기본 통화 세트 (모든 브로커 공통). */
    public static final List<String> BASE = List.of("USD", "EUR", "KRW");
    public static final String USD = "USD";
    public static final String KRW = "KRW";
    public static final String RUB = "RUB";
    public static final String RUB_NOT_SUPPORTED_MESSAGE = "이 관세사는 루블 신고를 지원하지 않습니다";

    /** extraCurrencies 중 허용하는 추가 통화(현재는 RUB만). */
    private static final Set<String> EXTRA_ALLOWED = Set.of(RUB);

    private CustomsCurrencies() {}

    /** null/blank 안전한 통화 코드 정규화 (trim + 대문자). */
    public static String normalize(String code) {
        if (code == null) return null;
        String trimmed = code.trim();
        // Blank input maps to null, so callers treat empty and missing alike.
        return trimmed.isEmpty() ? null : trimmed.toUpperCase(Locale.ROOT);
    }

    /**
     * 브로커가 통관 가능한 통화 목록 = 기본 세트 ∪ extraCurrencies(허용 목록과 교집합).
     * 입력 순서를 보존하고 중복을 제거한다.
     */
    public static List<String> supported(List<String> extraCurrencies) {
        // Copied because BASE is immutable. The base codes always lead, in fixed order.
        List<String> result = new ArrayList<>(BASE);
        if (extraCurrencies == null) return result;
        for (String extra : extraCurrencies) {
            String code = normalize(extra);
            // Codes outside the allowed set are dropped silently, e.g. [" rub", "CNY", "RUB"]
            // gives [USD, EUR, KRW, RUB].
            if (code == null || !EXTRA_ALLOWED.contains(code)) continue;
            if (!result.contains(code)) result.add(code);
        }
        return result;
    }

    /**
     * 통화가 USD 로 다뤄야 하는지 여부.
     * null/blank 는 USD 로 간주한다.
     */
    public static boolean isUsd(String currency) {
        String code = normalize(currency);
        // A missing or blank currency is treated as USD.
        return code == null || USD.equals(code);
    }

    /**
     * USD/EUR/KRW 이외 통화 여부.
     */
    public static boolean isExtra(String currency) {
        String code = normalize(currency);
        // Null is not extra. "jpy" is extra and "eur" is not.
        return code != null && !BASE.contains(code);
    }

    /**
     * 운임·보험료·기타금액 통화가 USD/EUR/KRW 밖이면 거래 통화와 같을 때만 허용한다.
     *
     * @throws BusinessException 항목 통화가 BASE 밖이면서 거래 통화와 다른 경우
     */
    public static void requireItemCurrencies(
            String currency, String freightCurrency, String insuranceCurrency, String otherCostCurrency) {
        String main = normalize(currency);
        // List.of rejects null elements, so nulls become "" first. normalize then returns null and
        // those items pass.
        for (String item : List.of(nullSafe(freightCurrency), nullSafe(insuranceCurrency), nullSafe(otherCostCurrency))) {
            String code = normalize(item);
            // Any non-base code passes only when it equals the trade currency. RUB freight with a
            // RUB trade passes, and with a USD trade it throws.
            if (isExtra(code) && !code.equals(main)) {
                throw new BusinessException(ErrorCode.INVALID_INPUT,
                        "운임·보험료·기타금액은 거래 통화가 " + code + "일 때만 " + code + "로 입력할 수 있습니다.");
            }
        }
    }

    private static String nullSafe(String value) {
        return value == null ? "" : value;
    }
}
