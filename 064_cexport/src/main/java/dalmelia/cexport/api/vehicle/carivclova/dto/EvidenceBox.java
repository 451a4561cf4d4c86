/*
 * Plain holder for one evidence character's box, stored both as absolute x, y, width, height and
 * as a normalized copy.
 */
package dalmelia.cexport.api.vehicle.carivclova.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** 증거 문자 좌표 */
@Getter @Setter
@NoArgsConstructor @AllArgsConstructor
public class EvidenceBox {
    private double x;        // abs
    private double y;
    private double width;
    private double height;
    /**
     * The class never derives these from the absolute fields, so whoever fills the box sets both
     * groups.
     */
    private double nx;       // 정규화
    private double ny;
    private double nWidth;
    private double nHeight;
}
