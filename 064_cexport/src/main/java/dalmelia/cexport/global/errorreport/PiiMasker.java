package dalmelia.cexport.global.errorreport;

import java.util.regex.Pattern;

/**
 * 전송 직전 텍스트의 주민번호 패턴을 마스킹한다.
 * <p>
 * 정규식은 {@code Pattern.compile(...)} 로 한 번 컴파일해 재사용한다.
 */
public final class PiiMasker {

    // 주민등록번호: 앞 6자리만 남기고 뒤 7자리를 '*' 로 가림
    private static final Pattern RRN = Pattern.compile("(\\d{6})-\\d{7}");

    private PiiMasker() {
    }

    public static String mask(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // Keeps the first six digits and the hyphen, e.g. 123456-1234567 becomes 123456-*******.
        return RRN.matcher(s).replaceAll("$1-*******");
    }
}
