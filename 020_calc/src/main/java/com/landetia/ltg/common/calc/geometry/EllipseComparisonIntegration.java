/*
 * Estimates overlap area by sampling the center of each cell in a numPoints-by-numPoints grid laid
 * over a box around both ellipses. Cells whose center lies inside both ellipses are counted, and
 * the count is scaled by the cell area. The cost is numPoints squared pairs of isInside calls.
 */
package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;

import org.immutables.value.Value;

/**
 * Implementation of analysis of intersecting ellipses using raster method.
 */
@Value.Immutable
public interface EllipseComparisonIntegration extends EllipseComparison {
    static EllipseComparisonIntegration ofIntegration(EllipseImplicit ell1, EllipseImplicit ell2, int numPoints ) {
        return ImmutableEllipseComparisonIntegration.builder()
                .ellipse1(ell1)
                .ellipse2(ell2)
                .numIntegrationPoints(numPoints)
                .build();
    }

    int getNumIntegrationPoints();

    @Override
    @Value.Derived
    default double getOverlapArea() {
        EllipseImplicit ell1 = getEllipse1();
        EllipseImplicit ell2 = getEllipse2();

        // Derive a bounding box.
        double maxA = Math.max(ell1.getA(), ell2.getA());

        // The same larger getA() pad is used on all four sides. For example, centers (0,0) and
        // (4,0) with maxA 3 give x in [-3,7] and y in [-3,3].
        double minX = Math.min(ell1.getCenter().getX(), ell2.getCenter().getX()) - maxA;
        double maxX = Math.max(ell1.getCenter().getX(), ell2.getCenter().getX()) + maxA;
        double minY = Math.min(ell1.getCenter().getY(), ell2.getCenter().getY()) - maxA;
        double maxY = Math.max(ell1.getCenter().getY(), ell2.getCenter().getY()) + maxA;

        int numPoints = getNumIntegrationPoints();

        // With numPoints 0 the deltas are infinite and the loops never run, so the result is 0
        // times infinity, which is NaN.
        double deltaX = (maxX - minX) / numPoints;
        double deltaY = (maxY - minY) / numPoints;

        double pixelArea = deltaX * deltaY;
        int numInOverlap = 0;

        for (int i = 0; i < numPoints; i++) {
            for (int j = 0; j < numPoints; j++) {
                // The +0.5 offset samples cell centers. For the box above with numPoints 5, deltaX
                // is 2, so x takes the values -2, 0, 2, 4 and 6.
                Point2D point = Point2D.of(minX + deltaX * (i +0.5), minY + deltaY * (j + 0.5));

                boolean isIn1 = ell1.isInside(point);
                boolean isIn2 = ell2.isInside(point);

                if (isIn1 && isIn2) {
                    numInOverlap++;
                }
            }
        }
        // Continuing the example, deltaY is 1.2, so pixelArea is 2.4, and 6 hits give 14.4.
        return numInOverlap * pixelArea;
    }

}
