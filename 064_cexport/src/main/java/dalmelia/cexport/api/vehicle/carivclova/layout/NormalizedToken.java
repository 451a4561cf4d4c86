package dalmelia.cexport.api.vehicle.carivclova.layout;

import dalmelia.cexport.api.vehicle.carivclova.dto.OcrWord;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 정규화된 토큰.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class NormalizedToken {
    /** 토큰 원문 텍스트 */
    private String text;

    /** 정규화된 텍스트 */
    private String normalizedText;

    /** OCR confidence */
    private double confidence;

    /** OCR 줄바꿈 여부 */
    private boolean lineBreak;

    /** 절대 X좌표 */
    private double x;

    /** 절대 Y좌표 */
    private double y;

    /** 절대 너비 */
    private double width;

    /** 절대 높이 */
    private double height;

    /** 정규화된 X좌표 */
    private double nx;

    /** 정규화된 Y좌표 */
    private double ny;

    /** 정규화된 바운딩 박스 너비 */
    private double nWidth;

    /** 정규화된 바운딩 박스 높이 */
    private double nHeight;

    /** 원본 OcrWord 참조 */
    private OcrWord rawWord;
}
