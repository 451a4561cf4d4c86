package dalmelia.cexport.global.pdf;

import java.text.Normalizer;
import java.util.Map;

/**
 * HTML → PDF 렌더 전에 글자를 정규화한다. 한글은 NFC 로 합치고(자모 분리 입력 대비), 번들 한글 폰트에
 * 없는 문장부호·특수 공백은 폰트가 가진 가까운 글자로 바꿔 빈 네모(□)가 찍히지 않게 한다.
 */
public final class PdfGlyphs {

    private static final Map<Character, String> REPLACEMENTS = Map.ofEntries(
            Map.entry('\u00A0', " "),   // no-break space
            Map.entry('\u2002', " "),
            Map.entry('\u2003', " "),
            Map.entry('\u2009', " "),
            Map.entry('\u200B', ""),    // zero-width space
            Map.entry('\uFEFF', ""),    // BOM
            Map.entry('\u2010', "-"),
            Map.entry('\u2011', "-"),
            Map.entry('\u2012', "-"),
            Map.entry('\u2013', "-"),   // en dash
            Map.entry('\u2014', "-"),   // em dash
            Map.entry('\u2015', "-"),
            Map.entry('\u2212', "-"),   // minus sign
            Map.entry('\u2018', "'"),
            Map.entry('\u2019', "'"),
            Map.entry('\u201C', "\""),
            Map.entry('\u201D', "\""),
            Map.entry('\u2026', "..."),
            Map.entry('\u2713', "V"),   // check mark
            Map.entry('\u2714', "V"),
            Map.entry('\u2715', "X"),
            Map.entry('\u2716', "X"));

    private PdfGlyphs() {
    }

    public static String normalize(String html) {
        if (html == null || html.isEmpty()) return html;
        String s = Normalizer.normalize(html, Normalizer.Form.NFC);
        StringBuilder sb = null;
        for (int i = 0; i < s.length(); i++) {
            String rep = REPLACEMENTS.get(s.charAt(i));
            if (rep == null) {
                if (sb != null) sb.append(s.charAt(i));
                continue;
            }
            if (sb == null) {
                sb = new StringBuilder(s.length());
                sb.append(s, 0, i);
            }
            sb.append(rep);
        }
        return sb == null ? s : sb.toString();
    }
}
