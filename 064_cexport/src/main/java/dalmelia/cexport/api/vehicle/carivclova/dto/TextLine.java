package dalmelia.cexport.api.vehicle.carivclova.dto;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

/**
 * OCR 한 줄 — LineGrouper 가 같은 높이로 묶은 단어들. getWords() 는 수정 가능한 목록이라
 * 그루퍼가 제자리에서 x 순으로 정렬한다.
 */
@Getter
public class TextLine {

    private final List<OcrWord> words = new ArrayList<>();

    public void addWord(OcrWord word) {
        words.add(word);
    }

    /** 단어 세로 중심의 평균 (빈 줄이면 0). */
    public double avgY() {
        return words.stream().mapToDouble(OcrWord::centerY).average().orElse(0.0);
    }

    /** 좌→우 순서로 단어를 공백 하나로 이은 줄 텍스트. */
    public String fullText() {
        return words.stream()
                .sorted(Comparator.comparingDouble(OcrWord::getX))
                .map(OcrWord::getText)
                .filter(t -> t != null && !t.isBlank())
                .collect(Collectors.joining(" "));
    }
}
