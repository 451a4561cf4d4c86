/*
 * Builds an immutable comparison of two ellipses whose overlap area comes from the closed-form
 * intersection analysis. A cheap center-distance test sends clearly separated pairs straight to
 * zero area. Otherwise ofRobust runs, its collision is stored with the result, and its area is
 * used only when valid.
 */
package com.landetia.ltg.common.calc.geometry;

import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
public interface EllipseComparisonAnalytic extends EllipseComparison {

    /**
     * Construct an instance using the analytic methods.
     * @param ell1 first ellipse
     * @param ell2 second ellipse
     * @return EllipseComparisonAnalytic
     */
    static EllipseComparisonAnalytic ofAnalytic(EllipseImplicit ell1, EllipseImplicit ell2) {

        double centerDistance = ell1.getCenter().getDistance(ell2.getCenter());
        double semiMajorAxisSum = ell1.getA() + ell2.getA();
        // When this holds, no collision is computed and ellipseCollision is never set, so
        // getEllipseCollision() is empty.
        if (centerDistance > semiMajorAxisSum) {
            return ImmutableEllipseComparisonAnalytic
                    .builder()
                    .ellipse1(ell1)
                    .ellipse2(ell2)
                    .overlapArea(0.0)
                    .build();
        } else {
            EllipseCollision ec = EllipseCollision.ofRobust(ell1, ell2);

            // Invalid means getOverlapArea() came back negative (its -1 marker), so 0.0 is stored
            // instead while ec stays available for inspection.
            if (!ec.isValid()) {
                return ImmutableEllipseComparisonAnalytic
                        .builder()
                        .ellipse1(ell1)
                        .ellipse2(ell2)
                        .ellipseCollision(ec)
                        .overlapArea(0.0)
                        .build();
            } else {
                return ImmutableEllipseComparisonAnalytic
                        .builder()
                        .ellipse1(ell1)
                        .ellipse2(ell2)
                        .ellipseCollision(ec)
                        .overlapArea(ec.getOverlapArea())
                        .build();
            }
        }
    }

    /**
     * Present whenever ofRobust ran, including the invalid case; empty only for the early
     * far-apart return.
     */
    Optional<EllipseCollision> getEllipseCollision();
}
