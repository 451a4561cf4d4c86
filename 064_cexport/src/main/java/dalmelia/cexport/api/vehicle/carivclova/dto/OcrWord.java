package dalmelia.cexport.api.vehicle.carivclova.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * OCR 단어 간 절대 좌표를 추상화한 DTO.
 *  - x, y  : word bounding box 왼쪽/위 포인트
 *  - width/height : 사각형 크기
 *  - confidence : 신뢰도
 *  - lineBreak  : 해당 단어가 줄 끝에서 끝나는지 여부
 */
@Getter @Setter
@NoArgsConstructor @AllArgsConstructor
public class OcrWord {

    // 단어 내용
    private String text;

    // 절대 좌표
    private double x;
    /**
     * bottomY adds height to y, so y is the top edge and y grows downward.
     */
    private double y;
    private double width;
    /**
     * The helpers below derive from these; for example, x=10 and width=6 give centerX 13 and
     * rightX 16.
     */
    private double height;

    private double confidence;
    private boolean lineBreak;

    /** 단어 중심 Y */
    public double centerY()  { return y + height / 2.0; }

    /** 단어 중심 X */
    public double centerX()  { return x + width  / 2.0; }

    /** 오른쪽 끝 X */
    public double rightX()   { return x + width; }

    /** 아래쪽 끝 Y */
    public double bottomY()  { return y + height; }
}
