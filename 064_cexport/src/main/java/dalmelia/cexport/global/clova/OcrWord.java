package dalmelia.cexport.global.clova;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * OCR 인식 결과의 단일 단어 단위.
 * 좌표는 좌상단 원점 (x→오른쪽, y→아래).
 */
@Getter @Setter @NoArgsConstructor @AllArgsConstructor
public class OcrWord {
    /**
     * Coordinates share units with width and height. rightX feeds horizontal gaps in
     * ClovaTextBuilder, and centerY feeds Y grouping. lineBreak marks the last word of a line.
     */
    private String  text;
    private double  x;           // 좌상단 x
    private double  y;           // 좌상단 y
    private double  width;
    private double  height;
    private double  confidence;
    private boolean lineBreak;

    /** 단어 세로 중심 */
    public double centerY() { return y + height / 2.0; }

    /** 단어 가로 중심 */
    public double centerX() { return x + width  / 2.0; }

    /** 우측 경계 */
    public double rightX()  { return x + width; }

    /** 하단 경계 */
    public double bottomY() { return y + height; }
}
