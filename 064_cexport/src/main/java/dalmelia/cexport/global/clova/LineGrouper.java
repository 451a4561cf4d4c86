package dalmelia.cexport.global.clova;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * OCR 결과의 OcrWord 리스트를 lineBreak 신호 또는 Y-좌표 근접성 기반으로 줄 단위 묶음.
 *
 * <p>lineBreak=true 신호가 있으면 이를 우선 사용 (정확).
 * 신호가 하나도 없는 경우 Y좌표 근접성으로 대체 (±0.5× 평균 글자 높이).
 *
 * <p>각 {@link TextLine} 은 좌→우 정렬된 단어 목록.
 */
@Slf4j
public class LineGrouper {

    /**
     * @param words 단어 목록
     * @param yThresholdRatio Y좌표 근접성 허용 비율 (lineBreak 없을 때만 사용, 기본 0.5)
     * @return 줄 단위 TextLine 리스트 (위→아래 순)
     */
    public static List<TextLine> group(List<OcrWord> words, double yThresholdRatio) {
        // The empty list returned here cannot be modified.
        if (words.isEmpty()) return Collections.emptyList();

        // A single lineBreak flag anywhere switches the whole list to lineBreak mode. That mode
        // keeps the input order, so the words must already be in reading order.
        boolean hasLineBreak = words.stream().anyMatch(OcrWord::isLineBreak);
        return hasLineBreak ? groupByLineBreak(words) : groupByY(words, yThresholdRatio);
    }

    /** 기본 0.5 비율 */
    public static List<TextLine> group(List<OcrWord> words) {
        return group(words, 0.5);
    }

    // ── lineBreak 신호 기반 ───────────────────────────────────────────────

    private static List<TextLine> groupByLineBreak(List<OcrWord> words) {
        List<TextLine> lines = new ArrayList<>();
        TextLine current = new TextLine();
        for (OcrWord w : words) {
            // The word carrying lineBreak belongs to the line it closes. Words after the last flag
            // form a final line of their own.
            current.addWord(w);
            if (w.isLineBreak()) {
                lines.add(current);
                current = new TextLine();
            }
        }
        if (!current.getWords().isEmpty()) lines.add(current);

        // 각 줄 내 좌→우 정렬
        lines.forEach(l -> l.getWords().sort(Comparator.comparingDouble(OcrWord::getX)));

        log.debug("Grouped {} words into {} lines (lineBreak mode)", words.size(), lines.size());
        return lines;
    }

    // ── Y-좌표 근접성 기반 (lineBreak 신호 없는 fallback) ─────────────────

    private static List<TextLine> groupByY(List<OcrWord> words, double yThresholdRatio) {
        // 전체 평균 글자 높이
        double avgH = words.stream().mapToDouble(OcrWord::getHeight).average().orElse(20.0);
        // For example, an average height of 20 with ratio 0.5 gives a 10 px tolerance.
        double yThreshold = avgH * yThresholdRatio;

        // 위→아래 정렬 (Y중심 기준)
        List<OcrWord> sorted = words.stream()
            .sorted(Comparator.comparingDouble(OcrWord::centerY))
            .collect(Collectors.toList());

        List<TextLine> lines = new ArrayList<>();
        TextLine current = new TextLine();
        // This is safe because an empty list already returned above.
        current.addWord(sorted.get(0));

        for (int i = 1; i < sorted.size(); i++) {
            OcrWord w = sorted.get(i);
            // Each word is compared only with the line currently being built. Once a line is
            // closed, a later word starts a new line even if it would fit the closed one.
            if (Math.abs(w.centerY() - current.avgY()) <= yThreshold) {
                current.addWord(w);
            } else {
                lines.add(current);
                current = new TextLine();
                current.addWord(w);
            }
        }
        lines.add(current);

        // 각 줄 내 좌→우 정렬
        lines.forEach(l -> l.getWords().sort(Comparator.comparingDouble(OcrWord::getX)));

        // 줄 순서 위→아래 재정렬 (평균 Y 기준)
        lines.sort(Comparator.comparingDouble(TextLine::avgY));

        log.debug("Grouped {} words into {} lines (Y-coord mode)", words.size(), lines.size());
        return lines;
    }
}
