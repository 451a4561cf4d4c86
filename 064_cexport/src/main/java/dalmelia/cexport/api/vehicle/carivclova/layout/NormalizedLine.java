package dalmelia.cexport.api.vehicle.carivclova.layout;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 정규화된 텍스트 라인.
 * NormalizedToken 묶음 + 통합 텍스트.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class NormalizedLine {

    /** 이 라인에 속한 토큰들 */
    private List<NormalizedToken> tokens = new ArrayList<>();

    /** 원문 텍스트 */
    private String text;

    /** 정규화된 텍스트 */
    private String normalizedText;

    /** Y 평균값 */
    private double avgY;
}
