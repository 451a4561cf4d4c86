package dalmelia.cexport.api.process.print;

import java.util.Locale;

import org.springframework.util.StringUtils;

/**
 * 국가 코드(ISO-3166 alpha-2, "KR" 등) → 영문(대문자) 국가명 변환.
 * Java 표준 Locale 기반. 실패 시 코드를 대문자로 반환.
 */
public final class CountryNameEn {

    private CountryNameEn() {}

    /**
     * A blank code gives "". Any exception falls back to the code in upper case, so a caller
     * always gets a non-null string. For example, "kr" becomes "SOUTH KOREA".
     */
    public static String of(String isoCode) {
        if (!StringUtils.hasText(isoCode)) return "";
        try {
            Locale en = new Locale("en");
            String name = new Locale("", isoCode).getDisplayCountry(en);
            return StringUtils.hasText(name) ? name.toUpperCase() : isoCode.toUpperCase();
        } catch (Exception e) {
            return isoCode.toUpperCase();
        }
    }
}
