package dalmelia.cexport.api.vehicle.carivclova.parser;

import dalmelia.cexport.api.vehicle.carivclova.dto.OcrWord;
import dalmelia.cexport.api.vehicle.carivclova.dto.TextLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * OCR 텍스트 라인 그루핑
 */
@Slf4j
public class LineGrouper {

    /**
     * Y 좌표 기반 클러스터링으로 라인 그루핑.
     *
     * @param words        OCR 단어 목록
     * @param yThresholdRatio 같은 라인으로 볼 Y 허용 범위 (평균 단어 높이 대비 비율, 기본 0.5)
     * @return 라인 목록 (Y 오름차순 정렬)
     */
    public static List<TextLine> group(List<OcrWord> words, double yThresholdRatio) {
        // An empty input returns an immutable empty list. The check is also required because
        // groupByY reads the first element without checking. A null list throws here.
        if (words.isEmpty()) {
            return Collections.emptyList();
        }

        return groupByY(words, yThresholdRatio);
    }

    /**
     * 단어의 lineBreak 플래그를 기반으로 라인 분리.
     * lineBreak는 "이 단어 다음에 줄바꿈" 신호.
     */
    private static List<TextLine> groupByLineBreak(List<OcrWord> words) {
        List<TextLine> lines = new ArrayList<>();
        TextLine current = new TextLine();

        for (OcrWord word : words) {
            current.addWord(word);
            if (word.isLineBreak()) {
                lines.add(current);
                current = new TextLine();
            }
        }

        // 마지막 라인 처리
        if (!current.getWords().isEmpty()) {
            lines.add(current);
        }

        // 라인 내 단어를 x좌표 오름차순 정렬
        for (TextLine line : lines) {
            line.getWords().sort(Comparator.comparingDouble(OcrWord::getX));
        }

        // 라인들을 Y 좌표 오름차순 정렬
        lines.sort(Comparator.comparingDouble(TextLine::avgY));

        log.debug("Grouped {} words into {} lines (lineBreak mode)", words.size(), lines.size());
        return lines;
    }

    /**
     * Y 좌표 기반 클러스터링으로 라인 분리.
     */
    private static List<TextLine> groupByY(List<OcrWord> words, double yThresholdRatio) {
        // 평균 단어 높이 계산 (Y 허용 범위 기준)
        double avgH = words.stream()
                .mapToDouble(OcrWord::getHeight)
                .average()
                .orElse(20.0);
        // Worked example: an average height of 20 and a ratio of 0.5 give 10, so a word joins the
        // line when its center is within 10 of the line's average Y.
        double yThreshold = avgH * yThresholdRatio;

        // Y 중심 기준 오름차순 정렬
        List<OcrWord> sorted = words.stream()
                .sorted(Comparator.comparingDouble(OcrWord::centerY))
                .collect(Collectors.toList());

        List<TextLine> lines = new ArrayList<>();
        TextLine currentLine = new TextLine();
        // This seeds the first line and relies on group() having ruled out an empty list.
        currentLine.addWord(sorted.get(0));

        // 각 단어를 적절한 라인에 편입
        for (int i = 1; i < sorted.size(); i++) {
            OcrWord word = sorted.get(i);
            double currentLineAvgY = currentLine.avgY();
            double wordCenterY = word.centerY();

            // A word is compared only against the current line's running average, which shifts as
            // words join. A word never returns to an earlier line. A gap exactly equal to the
            // threshold still counts as the same line.
            if (Math.abs(wordCenterY - currentLineAvgY) <= yThreshold) {
                // 같은 라인 — 현재 라인에 추가
                currentLine.addWord(word);
            } else {
                // 다른 라인 — 현재 라인 확정, 새 라인 시작
                lines.add(currentLine);
                currentLine = new TextLine();
                // Words inside a line keep their centerY order here and are re-sorted by X once all lines are built.
                currentLine.addWord(word);
            }
        }

        // 마지막 라인 추가
        lines.add(currentLine);

        // 라인 내 단어를 x좌표 오름차순 정렬
        for (TextLine line : lines) {
            line.getWords().sort(Comparator.comparingDouble(OcrWord::getX));
        }

        // 라인들을 Y 좌표 오름차순 정렬 (방어적 정렬)
        lines.sort(Comparator.comparingDouble(TextLine::avgY));

        log.debug("Grouped {} words into {} lines (Y-coord mode)", words.size(), lines.size());
        return lines;
    }

    /**
     * 편의 메서드: 기본 yThresholdRatio = 0.5
     */
    public static List<TextLine> group(List<OcrWord> words) {
        // 0.5 means half of the average word height.
        return group(words, 0.5);
    }
}
