/*
 * Turns OCR words into plain text: LineGrouper splits them into lines with a 0.5 ratio. Within
 * each line, words are sorted by left x and joined, with a single space only when the horizontal
 * gap reaches 0.6 of that line's average per-character width. Lines are then joined with newlines.
 */
package dalmelia.cexport.global.clova;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

/**
 * OCR 토큰 → 레이아웃을 살린 단일 평문 텍스트.
 * - 같은 줄: 떨어진 칸은 공백 한 칸, 붙어있으면 무공백.
 * - 줄바꿈을 유지해 항목/값이 다음 줄로 밀리지 않게 한다.
 */
@Slf4j
public final class ClovaTextBuilder {

    private ClovaTextBuilder() {}

    public static String buildPlainText(List<OcrWord> words) {
        if (words == null || words.isEmpty()) return "";
        List<TextLine> lines = LineGrouper.group(words, 0.5);
        StringBuilder out = new StringBuilder();
        for (TextLine line : lines) {
            List<OcrWord> sorted = new ArrayList<>(line.getWords());
            sorted.sort(Comparator.comparingDouble(OcrWord::getX));
            if (sorted.isEmpty()) continue;

            // The threshold is computed per line. For example, a 60px word with 5 chars gives 12px
            // per char and a 7.2px threshold, so a 3px gap glues the words and a 10px gap adds one
            // space.
            double avgCharWidth = averageCharWidth(sorted);
            double gapThreshold = avgCharWidth * 0.6;

            StringBuilder lineBuf = new StringBuilder();
            OcrWord prev = null;
            for (OcrWord w : sorted) {
                String t = w.getText();
                if (t == null || t.isEmpty()) continue;
                if (prev == null) {
                    lineBuf.append(t);
                } else {
                    double gap = w.getX() - prev.rightX();
                    if (gap < gapThreshold) {
                        lineBuf.append(t);
                    } else {
                        lineBuf.append(' ').append(t);
                    }
                }
                prev = w;
            }
            // A line whose words all had null or empty text is dropped without leaving a blank
            // line.
            if (lineBuf.length() == 0) continue;
            if (out.length() > 0) out.append('\n');
            out.append(lineBuf);
        }
        return out.toString();
    }

    /** 줄 내 단어들의 평균 글자 폭(한 글자당 픽셀). */
    private static double averageCharWidth(List<OcrWord> words) {
        double sum = 0;
        int count = 0;
        for (OcrWord w : words) {
            int len = w.getText() == null ? 0 : w.getText().length();
            if (len <= 0) continue;
            sum += w.getWidth() / len;
            count++;
        }
        // If no word in the line has text, the width falls back to 12px per char.
        return count == 0 ? 12 : sum / count;
    }
}
