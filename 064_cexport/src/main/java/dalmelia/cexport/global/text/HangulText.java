package dalmelia.cexport.global.text;

/**
 * 텍스트 내 한글 문자(유니코드 Hangul 스크립트, 자모 포함) 포함 여부 판정 유틸
 */
public final class HangulText {

    private HangulText() {
    }

    public static boolean contains(String text) {
        if (text == null) {
            return false;
        }
        // Works on code points, not chars, so supplementary characters are classified whole.
        return text.codePoints()
                .anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HANGUL);
    }
}
