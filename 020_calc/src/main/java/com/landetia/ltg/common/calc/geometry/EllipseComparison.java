package com.landetia.ltg.common.calc.geometry;

/**
 * Interface for computing ellipse properties.
 */
public interface EllipseComparison {

    EllipseImplicit getEllipse1();
    EllipseImplicit getEllipse2();

    /**
     * Get the overlap area between the two ellipses.
     * @return area.
     */

    double getOverlapArea();

    /**
     * Get the fraction of the area of ellipse 1 overlapped with ellipse 2.
     * @return fraction
     */
    default double getFractionEllipse1Overlap() {
        // This is plain double division, so a zero-area ellipse gives NaN or infinity rather than
        // an exception; the same holds for ellipse 2.
        return getOverlapArea() / getEllipse1().getArea();
    }
    /**
     * Get the fraction of the area of ellipse 2 overlapped with ellipse 1.
     * @return fraction
     */
    default double getFractionEllipse2Overlap() {
        return getOverlapArea() / getEllipse2().getArea();
    }
}
