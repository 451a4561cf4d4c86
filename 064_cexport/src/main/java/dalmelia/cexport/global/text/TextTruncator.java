package dalmelia.cexport.global.text;

import java.util.function.IntUnaryOperator;

/**
 * 글자 폭 한도 기준 텍스트 절단 유틸
 *
 * <p>한도는 "글자 폭 단위"로 측정한다. 측정 단위는 호출부가 글자별로 지정한다
 * ({@link #truncateChars} — 모든 글자 1단위, {@link #truncate} — 호출부 지정 폭).</p>
 */
public final class TextTruncator {

    /** 경계로 당길 때 경계 위치가 넘어야 하는 절단 위치 대비 최소 비율 */
    private static final double MIN_BOUNDARY_RATIO = 0.6;

    private TextTruncator() {
    }

    /** 글자 수 한도 기준 절단 — 모든 글자 폭 1 */
    public static String truncateChars(String value, int maxChars) {
        return truncate(value, maxChars, c -> 1);
    }

    /**
     * 글자 폭 한도 기준 절단
     *
     * <p>문자들을 누적 폭 {@code limit} 이내로 취한 뒤, 그 안에서 가장 가까운
     * 경계(공백/콤마/슬래시/하이픈/괄호) 위치로 당긴다. 경계 위치가 절단 위치의
     * {@value #MIN_BOUNDARY_RATIO}배 이하이면 경계를 포기하고 한도 위치에서 자른다.</p>
     *
     * @param value     원본 텍스트 (null이면 null 반환)
     * @param limit     허용 글자 폭
     * @param charWidth 글자별 폭 — 1, 3 등 임의의 양의 정수 (호출부에서 자유 지정)
     * @return 한도 이내로 잘린 텍스트, 한도 이하면 원본
     */
    public static String truncate(String value, int limit, IntUnaryOperator charWidth) {
        if (value == null) {
            return null;
        }

        // 1) 누적 폭이 limit를 넘기 직전까지 글자 취하기
        int end = 0;
        int used = 0;
        while (end < value.length()) {
            // Width is taken per UTF-16 char, so a surrogate pair is counted once for each half.
            int width = charWidth.applyAsInt(value.charAt(end));
            if (used + width > limit) {
                break;
            }
            used += width;
            end++;
        }
        // If the whole text fits, the same instance is returned unchanged.
        if (end == value.length()) {
            return value;
        }

        // 2) 비-BMP 문자가 서로게이트 페어 중간에서 잘리지 않도록 경계 정리
        if (end > 0 && Character.isHighSurrogate(value.charAt(end - 1))) {
            // Drops the lone high surrogate so the pair is removed whole instead of split.
            end--;
        }

        // 3) 한도 직전 가장 가까운 경계로 당기기 — 단, 최소 비율 이하이면 포기
        int cut = end;
        // If the char at the cut is itself a boundary, the cut already falls on a break.
        if (!isBoundary(value.charAt(end))) {
            int boundary = lastBoundary(value, end);
            // Example: limit 10, width 1, "abcdefg hijklmn" gives end 10 and a space at 7, and 7 >
            // 6, so the result is "abcdefg".
            if (boundary > end * MIN_BOUNDARY_RATIO) {
                cut = boundary;
            }
        }

        String head = stripTrailingBoundaries(value.substring(0, cut));
        // If only boundary chars precede the cut, the raw prefix is used instead; with end 0 that
        // is "".
        return head.isEmpty() ? value.substring(0, end) : head;
    }

    private static int lastBoundary(String value, int end) {
        // The loop stops above index 0, so a boundary at position 0 is never used; -1 always fails
        // the ratio test.
        for (int i = end - 1; i > 0; i--) {
            if (isBoundary(value.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

    /** 끝에 남은 경계 문자 제거 */
    private static String stripTrailingBoundaries(String s) {
        int end = s.length();
        while (end > 0 && isBoundary(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    private static boolean isBoundary(char c) {
        return Character.isWhitespace(c)
                || c == ','
                || c == '/'
                || c == '-'
                || c == '(';
    }
}
