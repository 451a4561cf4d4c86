package com.landetia.ltg.common.calc.geometry;

import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.calc.util.PolynomialRootSolvers;
import com.landetia.ltg.common.calc.util.Tuple;
import com.landetia.ltg.common.dto.units.Angle;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.IntToDoubleFunction;
import java.util.stream.Collectors;

import org.immutables.value.Value;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Value.Immutable
public interface EllipseCollision {

    Logger log = LoggerFactory.getLogger(EllipseCollision.class);

    /**
     * Defines what we're OK with in terms of tolerance for implicit equations for the ellipses.
     */
    double MAX_GOOD_IMPLICIT_VALUE = 1e-6;

    /**
     * Computes the collision of the two ellipses. If the result is not reliable (no intersection points,
     * implicit values too large or invalid area), the collision is also computed with the ellipses in swapped order
     * and the more suitable result is returned.
     * @param ell1 first ellipse
     * @param ell2 second ellipse
     * @return EllipseCollision with ell1 and ell2 transformed as appropriate.
     */
    static EllipseCollision ofRobust(EllipseImplicit ell1, EllipseImplicit ell2) {

        // The first ordering is accepted only when it found points, every point satisfies ellipse
        // 2's implicit equation to within MAX_GOOD_IMPLICIT_VALUE, and the area is not the -1
        // sentinel.
        EllipseCollision ec1 = EllipseCollision.of(ell1, ell2);
        if (!ec1.getIntersectionPoints().isEmpty() && ec1.isImplicitValuesOk() && ec1.isValid()) {
            return ec1;
        }
        // In the case of tangent ellipses, and at high curvature points, the intersection points might
        // not be accurate. Try with the flipped argument order.
        EllipseCollision ec2 = EllipseCollision.of(ell2, ell1);

        // An invalid first result is replaced by the swapped one even when that one is invalid
        // too, so the caller can still receive -1.
        if (!ec1.isValid()) {
            return ec2;
        }
        if (!ec2.getIntersectionPoints().isEmpty() && ec2.isImplicitValuesOk() && ec2.isValid()) {
            return ec2;
        }
        if (!ec2.isValid()) {
            return ec1;
        }
        // Both results are valid but neither passed the reliability test, so the smaller overlap
        // area is kept.
        double area1 = ec1.getOverlapArea();
        double area2 = ec2.getOverlapArea();
        return area1 < area2 ? ec1 : ec2;
    }

    /**
     * The transformation applied to the original ellipses to bring them into the frame where ellipse 1 is
     * centered at (0,0) and aligned with the coordinate axes.
     * @return transformation.
     */
    AffineTransformation getAppliedTransformation();

    EllipseImplicit getEllipse1();

    EllipseImplicit getEllipse2();

    /**
     * @return original ellipse 1 in pre-transformed coordinates.
     */
    default EllipseImplicit getOriginalEllipse1() {
        // This undoes of() by applying the negated transformation rotation first, which reverses
        // the translate-then-rotate used there.
        return getEllipse1().applyRotationThenTranslation(getAppliedTransformation().getNegative());
    }

    /**
     * @return original ellipse 2 in pre-transformed coordinates.
     */
    default EllipseImplicit getOriginalEllipse2() {
        return getEllipse2().applyRotationThenTranslation(getAppliedTransformation().getNegative());
    }

    /**
     * Finds the roots of the 4th order polynomial which yield the y-values of the ellipse intersections.
     * This formulation assumes Ellipse1 is centered and aligned with principal axes and Ellipse2
     * may be rotated with arbitrary center.
     * @return sorted double array of roots
     */
    @Value.Derived
    default double[] getRootsY() {

        // Solve polynomial for y
        // For Ellipse 1 we only need the semi-axes
        double A1 = getEllipse1().getA();
        double B1 = getEllipse1().getB();
        double AA = getEllipse2().getAA();
        double BB = getEllipse2().getBB();
        double CC = getEllipse2().getCC();
        double DD = getEllipse2().getDD();
        double EE = getEllipse2().getEE();
        double FF = getEllipse2().getFF();

        // The quartic uses only ellipse 1's semi-axes, so it holds only in the frame built by
        // of(), where ellipse 1 is centred and axis-aligned.
        double[] cy = new double[5];
        cy[4] = (A1 *A1 *A1 *A1)  * AA * AA + B1 * B1 * ((A1 * A1 * (BB * BB - 2 * AA * CC)) + B1 * B1 * CC * CC);
        cy[3] = 2 * B1 * (B1 * B1 * CC * EE + A1 * A1 * (BB * DD - AA * EE));
        cy[2] = A1 * A1 * ((B1 * B1) * (2 * AA * CC - BB * BB) + DD * DD - 2 * AA * FF - 2 * A1 * A1 * AA * AA) +
                B1 * B1 * (2 * CC * FF + EE * EE);
        cy[1] = 2 * B1 * (A1 * A1 * (AA * EE - BB * DD) + EE * FF);
        cy[0] = (A1 * (A1 * AA - DD) + FF) * (A1 * (A1 * AA + DD) + FF);

        double[] y = PolynomialRootSolvers.solve(cy );
        Utils.conditional(log.isTraceEnabled(), () -> log.trace("Y values raw: {}", Utils.doubleArrayToString(y, 2)));

        // Roots are normalized by the semi-minor axis of ellipse 1, convert to ellipse coordinates
        for (int i = 0; i < y.length; i++) {
            y[i] *= getEllipse1().getB();
        }
        // Sorting puts near-equal roots next to each other, and the duplicate check in
        // getIntersectionPoints relies on that.
        Arrays.sort(y);
        Utils.conditional(log.isTraceEnabled(), () -> log.trace("Y values: {}", Utils.doubleArrayToString(y, 2)));
        return y;
    }

    /**
     * The ellipses can intersect at up to four points. Successive sorted roots of y which are very close
     * are treated as repeated and discarded. For each remaining root the x-value which best satisfies the implicit
     * equation of ellipse 2 is taken; the opposite x-value is also admitted if it satisfies that equation as well,
     * unless x is close to 0, in which case only one point is included.
     *
     * @return list of intersection points with their implicit values for ellipse 2.
     */
    @Value.Derived
    default List<Tuple<Double, Point2D>> getIntersectionPoints() {

        double[] yPrimeArray = getRootsY();
        List<Tuple<Double, Point2D>> out = new LinkedList<>();
        for (int i = 0; i < yPrimeArray.length; i++) {
            double yp = yPrimeArray[i];
            double B = getEllipse1().getB();
            // Only the last of a run of roots closer than TOL to their successor survives, so a
            // double root from a tangency is processed once.
            if (i < yPrimeArray.length - 1 && (Math.abs(yp - yPrimeArray[i+1]) < TOL)) {
                log.trace("Discarding repeated y-value");
            } else {
                List<Tuple<Double, Point2D>> values = new LinkedList<>();
                // Rounding can push a root slightly past ±B. Clamping keeps 1 - y²/B² non-negative
                // so that sqrt does not return NaN.
                if (Math.abs(yp) > B) {
                    yp = yp > 0 ? B : -B;
                }
                // Both +x and -x lie on ellipse 1 for this y. The one with the smaller |implicit
                // value| for ellipse 2 is taken as the intersection.
                double xpa = getEllipse1().getA() * Math.sqrt(1.0 - (yp * yp) / (B * B));
                Point2D coordinateA = Point2D.of(xpa, yp);
                double ellValueA = Math.abs(getEllipse2().evalImplicit(coordinateA));
                values.add(Tuple.of(ellValueA, coordinateA));

                Point2D coordinateB = Point2D.of(-xpa, yp);
                double ellValueB = Math.abs(getEllipse2().evalImplicit(coordinateB));
                values.add(Tuple.of(ellValueB, coordinateB));

                values.sort(Comparator.comparing(Tuple::getA));

                out.add(values.get(0));
                log.trace("y={} x={} first ellipse value={} second ellipse value={}", yp, xpa,
                        values.get(0).getA(), values.get(1).getA());

                // Near x = 0 the two candidates coincide, and adding both would duplicate the
                // point. This threshold is a distance that reuses the 1e-6 constant.
                if (xpa < MAX_GOOD_IMPLICIT_VALUE) {
                    log.trace("x is close to 0, only admitting one solution");
                } else if (values.get(1).getA() < TOL) {
                    log.trace("Found case with two x-values");
                    out.add(values.get(1));
                }
            }
        }
        return out;
    }

    /**
     * A heuristic method to decide if an intersection point is a tangent point. Points on ellipse 1 on either
     * side of the intersection point are tested; if both lie on the same side of ellipse 2, the point is a tangency.
     * @param point intersection point.
     * @return true if point was determined to represent a tangency.
     */
    default boolean isTangentIntersectionPoint(Point2D point) {

        // The test points sit 0.1 rad (about 5.7 degrees) of parametric angle either side of the
        // intersection. A crossing puts them on opposite sides of ellipse 2, a tangency on the
        // same side.
        Angle theta1 = getEllipse1().getParametricAngle(point);
        Angle delta = Angle.ofRadians(0.1f);
        Angle thetaPlus = Angle.apply(theta1, delta, Float::sum);
        Angle thetaMinus = Angle.apply(theta1, delta, (a,b) ->  a - b);

        // points on ellipse 1 on either side of the intersection point
        double A1 = getEllipse1().getA();
        double B1 = getEllipse1().getB();
        // This is a parametric point on ellipse 1, which is valid only because ellipse 1 is
        // centred and axis-aligned in this frame.
        Point2D pt1 = Point2D.of(A1 * thetaPlus.getCos(), B1 * thetaPlus.getSin());
        Point2D pt2 = Point2D.of(A1 * thetaMinus.getCos(), B1 * thetaMinus.getSin());

        boolean isInsidePt1 = getEllipse2().isInside(pt1);
        boolean isInsidePt2 = getEllipse2().isInside(pt2);

        return isInsidePt1 == isInsidePt2;
    }

    /**
     * Deal with cases of no intersections or tangent points.
     * 1. One ellipse is completely inside the other.
     * 2. Ellipses overlap but roots are tangent or near tangent.
     *
     * @return overlap area.
     */
    default double getOverlapAreaNoIntersection() {
        // Only the larger ellipse can contain the smaller one, and containment is judged by
        // whether the smaller one's centre lies inside it.
        if (getEllipse1().getArea() > getEllipse2().getArea()) {
            if (getEllipse1().isInside(getEllipse2().getCenter())) {
                return getEllipse2().getArea();
            } else {
                return 0.0;
            }
        } else if (getEllipse1().getArea() < getEllipse2().getArea()) {
            // With ellipse 1 at the origin, FF is ellipse 2's implicit polynomial evaluated at
            // ellipse 1's centre. A negative value is treated as that centre lying inside ellipse
            // 2.
            if (getEllipse2().getFF() < 0) {
                return getEllipse1().getArea();
            } else {
                return 0.0;
            }
        } else if (getEllipse1().getCenter().getDistance(getEllipse2().getCenter()) < TOL) {
            return getEllipse1().getArea();
        } else {
            // cannot ever have equal-area ellipses contained within one another with centroids not sufficiently close.
            return 0.0;
        }
    }

    /**
     * Function to compute the area of an ellipse segment described by two intersection points. The segment is defined
     * as the area between the arc of an ellipse and a secant line between two intersection points. It is computed
     * by the sum of the area of a sector at the origin, and the area of a triangle between those two points. That is,
     *  Area = .5 * A * B * (theta2 - theta1) +- (p1_x * p2_y - p2_x * p1_y)/2.  The sign of the second term is - if the
     *  segment is < half ellipse, and + for > half-ellipse.
     *
     * Note that this method should only be called if:
     * 1) Ellipses 1 and 2 are NOT disjoint and do NOT contain one another
     * 2) Ellipses 1 and 2 are NOT tangent
     * 3) Ellipses 1 and 2 intersect at two points
     *
     * @param referenceEllipse Ellipse around which the area segment is computed
     * @param point1 First intersection point of ellipses
     * @param point2 Second intersection point of ellipses
     * @param otherEllipse Second ellipse with closed form implicit equation
     * @return area of the segment of the reference ellipse belonging to the overlapping region.
     */
    default double getTwoIntersectionEllipseSegmentArea(EllipseImplicit referenceEllipse, Point2D point1,
                                                        Point2D point2, EllipseImplicit otherEllipse) {

        double A = referenceEllipse.getA();
        double B = referenceEllipse.getB();

        // The angles and the triangle are taken in the reference ellipse's own centred, aligned
        // frame, where the sector formula holds.
        Point2D point1Prime = referenceEllipse.getPrimePoint(point1);
        Point2D point2Prime = referenceEllipse.getPrimePoint(point2);
        // This is the triangle between the centre and the two points, and it is never negative.
        double triangleArea = TRIANGLE_AREA.apply(point1Prime, point2Prime);

        Angle theta1 = referenceEllipse.getParametricAngle(point1Prime);
        Angle theta2 = referenceEllipse.getParametricAngle(point2Prime);
        log.trace("Orig theta1={} theta2={}", theta1.getDegrees(), theta2.getDegrees());

        // Order theta1 and theta2 ascending.
        if (theta1.getRadians() > theta2.getRadians()) {
            Angle tmp = theta1;
            theta1 = theta2;
            theta2 = tmp;
            log.trace("Reversing thetas from order ");
        }

        // Mid-point method for verifying order is correct.
        Angle thetaMid = Angle.apply(theta1, theta2, (a,b) -> 0.5f * (a + b));
        Point2D pointMidPrime = Point2D.of(A * thetaMid.getCos(), B * thetaMid.getSin());
        Point2D pointMid = referenceEllipse.getEllipsePoint(pointMidPrime);

        // A test point along the ellipse arc lying outside the other ellipse means the arc is on the wrong side.
        if (otherEllipse.isOutside(pointMid)) {
            Angle tmp = theta1;
            theta1 = theta2;
            theta2 = tmp;
            log.trace("Reversing thetas from other ellipse; " );
        }

        // After the swap theta1 can exceed theta2. Shifting theta1 down a full turn makes theta2 -
        // theta1 span the complementary arc; for example, 1.0 and 0.5 rad become 1.0 - 2π to 0.5,
        // a span of about 5.78 rad.
        if (theta1.getRadians() > theta2.getRadians()) {
            theta1 = Angle.apply(theta1, Angle.D360, (a,b) -> a - b);
        }

        // The sector area in parametric angle is 0.5·A·B·Δθ. For A=2, B=1 and points (2,0),(0,1):
        // Δθ = π/2, the sector ≈ 1.571, the triangle = 1, and the segment ≈ 0.571. Beyond π the
        // triangle is added instead of subtracted.
        double azDifferenceRad = theta2.getRadians() - theta1.getRadians();
        double segmentArea = 0.5 * A * B * azDifferenceRad;
        double triangleSign = azDifferenceRad > Math.PI ? 1 : -1;
        double triangleAdjustment = triangleSign * triangleArea;
        double area = segmentArea + triangleAdjustment;

        if (area < 0) {
            area += A * B;
        }

        log.debug("Ellipse segment areas: segment={} triangle={} final={}", segmentArea, triangleAdjustment, area);
        return area;
    }

    /**
     * Get area of overlap for the case of two intersection points but not disjoint ellipses,
     * tangent ellipses or one completely contained in the other (which could have two intersection points).
     * @param intersectionPoints two intersection points
     * @return double
     */
    default double getOverlapAreaTwoIntersections(List<Tuple<Double, Point2D>> intersectionPoints) {
        // The overlap is split by the chord through the two points into the part of ellipse 1
        // inside ellipse 2 plus the part of ellipse 2 inside ellipse 1.
        double area1 = getTwoIntersectionEllipseSegmentArea(getEllipse1(), intersectionPoints.get(0).getB(),
                intersectionPoints.get(1).getB(), getEllipse2());

        double area2 =  getTwoIntersectionEllipseSegmentArea(getEllipse2(), intersectionPoints.get(0).getB(),
                intersectionPoints.get(1).getB(), getEllipse1());
        log.debug("Two intersections Area1={} Area2={}", area1, area2);
        return area1 + area2;
    }

    /**
     * Get area of intersection for the case of three intersection points. The tangent intersection points are
     * discarded, and if exactly two points remain, the area is computed as the intersection for those two.
     *
     * @param intersectionPoints list of intersection points
     * @return area of overlap, excluding tangent point, or -1 if two non-tangent points were not found.
     */
    default double getOverlapAreaThreeIntersections(List<Tuple<Double, Point2D>> intersectionPoints) {
        // Points judged tangent are dropped. Exactly two must remain, otherwise -1 marks the
        // collision invalid.
        List<Tuple<Double, Point2D>> twoPoints = intersectionPoints.stream()
                .filter(p -> !isTangentIntersectionPoint(p.getB()))
                .collect(Collectors.toList());

        if (twoPoints.size() != 2) {
            return -1; // return invalid value
        } else {
            log.debug("Identified three intersections, call overlap area with 2");
            return getOverlapAreaTwoIntersections(twoPoints);
        }
    }

    /**
     * Function to compute the overlap area for the case of four intersection points, as the area of the
     * interior quadrilateral formed by the intersection points plus the segment areas of each ellipse
     * between successive intersection points.
     *
     *   Area = Quadrilateral Area + 2 * Segment Areas of Ellipse 1 + 2 * Segment Areas of Ellipse 2
     *
     * The intersection points are sorted by their parametric angle on ellipse 1. Which segments are used is
     * decided by whether the mid-point of the arc between the first two points lies inside ellipse 2.
     *
     * @param intersectionPoints list of intersection points
     * @return overlap area
     */
    default double getOverlapAreaFourIntersections(List<Tuple<Double, Point2D>> intersectionPoints) {

        // Get points in the primed coordinate system of ellipse 1 together with their parametric angles,
        // sorted by increasing angle.
        List<Tuple<Point2D, Angle>> pointsAndAngles1 = intersectionPoints.stream()
                .map(Tuple::getB)
                .map(p -> {
                    // Sorting by ellipse 1's angle puts the four points in cyclic order around
                    // ellipse 1, and the quadrilateral formula and the index pairs below depend on
                    // that order.
                    Point2D pointPrime = getEllipse1().getPrimePoint(p);
                    Angle parametricAngle = getEllipse1().getParametricAngle(pointPrime);
                    return Tuple.of(pointPrime, parametricAngle);
                })
                .sorted(Comparator.comparing(p -> p.getB().getRadians()))
                .collect(Collectors.toList());


        // Lambdas incline to auto-boxing even for primitive types; define a few custom primitive ones
        IntToDoubleFunction getXPoint = i -> pointsAndAngles1.get(i).getA().getX();
        // For points 0..3 in cyclic order the area is half the cross product of the diagonals 0→2
        // and 1→3. For example, (1,0),(0,1),(-1,0),(0,-1) give 0.5·|(-2)(-2) - 0·0| = 2.
        IntToDoubleFunction getYPoint = i -> pointsAndAngles1.get(i).getA().getY();

        // Compute area of interior quadrilateral
        double area1 = 0.5f * Math.abs(
                (getXPoint.applyAsDouble(2) - getXPoint.applyAsDouble(0)) * (getYPoint.applyAsDouble(3) - getYPoint.applyAsDouble(1))
                        - (getXPoint.applyAsDouble(3) - getXPoint.applyAsDouble(1)) * (getYPoint.applyAsDouble(2) -
                        getYPoint.applyAsDouble(0)));


        Utils.conditional(log.isTraceEnabled(), () ->
            pointsAndAngles1.forEach(p -> log.trace("Ell1 Angle={} deg Ell1 Center=({},{})", p.getB().getDegrees(),
                    p.getA().getX(), p.getA().getY())));


        // Also convert to prime coordinates for second ellipse
        List<Tuple<Point2D, Angle>> pointsAndAngles2 = pointsAndAngles1.stream()
                .map(Tuple::getA)
                .map(p -> {
                    // This list is not re-sorted, so index i names the same intersection in both
                    // lists.
                    Point2D pointPrime = getEllipse2().getPrimePoint(p);
                    Angle parametricAngle = getEllipse2().getParametricAngle(pointPrime);
                    return Tuple.of(pointPrime, parametricAngle);
                })
                .collect(Collectors.toList());

        Utils.conditional(log.isTraceEnabled(), () ->
                pointsAndAngles2.forEach(p -> log.trace("Ell2 Angle={} deg Ell2 Center=({},{})", p.getB().getDegrees(),
                        p.getA().getX(), p.getA().getY())));

        // Sorting the points by the angles of ellipse 1 does not necessarily sort them for ellipse 2.
        // The segments to use are identified by determining whether the mid-point
        // between the first and second points of ellipse 1 falls inside or outside of ellipse 2.
        Angle thetaMid = Angle.apply(pointsAndAngles1.get(0).getB(), pointsAndAngles1.get(1).getB(), (a,b) -> 0.5f * (a +
                b));
        Point2D pointMidPrime = Point2D.of(
                getEllipse1().getA() * thetaMid.getCos(), getEllipse1().getB() * thetaMid.getSin());
        Point2D pointMid = getEllipse1().getEllipsePoint(pointMidPrime);

        double area2;
        double area3;
        double area4;
        double area5;

        // Shorthand functions for building areas from angle and point lists.
        double A1 = getEllipse1().getA();
        double B1 = getEllipse1().getB();
        double A2 = getEllipse2().getA();
        double B2 = getEllipse2().getB();

        // TRIANGLE_AREA takes an absolute value, so the differing argument order in the ellipse 2
        // lambdas does not change results. The Wrap variants add 2π for an arc that crosses the
        // point where the parametric angle wraps.
        BiFunction<Integer, Integer, Double> areaEll1 = (i,j) -> (0.5 * A1 * B1  * (pointsAndAngles1.get(i).getB().getRadians()
                - pointsAndAngles1.get(j).getB().getRadians())) - TRIANGLE_AREA.apply(
                pointsAndAngles1.get(j).getA(), pointsAndAngles1.get(i).getA());
        BiFunction<Integer, Integer, Double> areaEll1Wrap = (i,j) -> (0.5 * A1 * B1  * (pointsAndAngles1.get(i).getB().getRadians()
                - pointsAndAngles1.get(j).getB().getRadians() + 2 * Math.PI)) - TRIANGLE_AREA.apply(
                pointsAndAngles1.get(j).getA(), pointsAndAngles1.get(i).getA());
        BiFunction<Integer, Integer, Double> areaEll2 = (i,j) -> (0.5 * A2 * B2  * (pointsAndAngles2.get(i).getB().getRadians()
                - pointsAndAngles2.get(j).getB().getRadians())) - TRIANGLE_AREA.apply(
                pointsAndAngles2.get(i).getA(), pointsAndAngles2.get(j).getA());
        BiFunction<Integer, Integer, Double> areaEll2Wrap = (i,j) -> (0.5 * A2 * B2  * (pointsAndAngles2.get(i).getB().getRadians()
                - pointsAndAngles2.get(j).getB().getRadians() + 2 * Math.PI)) - TRIANGLE_AREA.apply(
                pointsAndAngles2.get(i).getA(), pointsAndAngles2.get(j).getA());

        // If the midpoint is inside, ellipse 1's arcs 0–1 and 2–3 bound the overlap and ellipse 2
        // supplies arcs 1–2 and 3–0. If it is outside, the roles alternate.
        if (getEllipse2().isInside(pointMid)) {
            log.trace("Point mid lies in ellipse 2 ");

            area2 = areaEll1.apply(1,0);
            area3 = areaEll1.apply(3,2);

            area4 = areaEll2.apply(2, 1);
            // Ellipse 2's angles need not increase with the index, so the arc from point 3 to
            // point 0 wraps when point 3 has the larger angle.
            if (pointsAndAngles2.get(3).getB().getRadians() > pointsAndAngles2.get(0).getB().getRadians()) {
                area5 = areaEll2Wrap.apply(0, 3);
            } else {
                area5 = areaEll2.apply(0, 3);
            }
        } else {
            log.trace("Point mid lies outside ellipse 2 ");
            area2 = areaEll1.apply(2,1);
            area3 = areaEll1Wrap.apply(0,3);

            area4 = areaEll2.apply(1, 0);
            area5 = areaEll2.apply(3, 2);
        }
        log.trace("Original areas: Quad area={} area2={} area3={} area4={} area5={}",
                area1, area2, area3, area4, area5);

        if (area5 < 0) {
            area5 += getEllipse2().getArea();
        }
        if (area4 < 0) {
            area4 += getEllipse2().getArea();
        }
        if (area3 < 0) {
            area3 += getEllipse1().getArea();
        }
        if (area2 < 0) {
            area2 += getEllipse1().getArea();
        }

        double areaTotal = area1 + area2 + area3 + area4 + area5;
        log.debug("Quad area={} area2={} area3={} area4={} area5={} tot={}",
                area1, area2, area3, area4, area5, areaTotal);
        return areaTotal;
    }
    /**
     * Code to get the overlap area of the two ellipses described by an instance of this interface.
     * It performs an analysis of the possible numbers of ellipse intersections (0, 1, 2, 3 or 4).
     * @return overlap area, or -1 if it could not be determined.
     */
    @Value.Derived
    default double getOverlapArea() {
        List<Tuple<Double, Point2D>> intersectionPoints = getIntersectionPoints();
        // With zero or one point there is no crossing, so the case is containment or disjointness.
        // With two points only the first is tested for tangency. More than four points give -1.
        switch (intersectionPoints.size()) {
            case 0:
            case 1:
                return getOverlapAreaNoIntersection();
            case 2:
                if (isTangentIntersectionPoint(intersectionPoints.get(0).getB())) {
                    return getOverlapAreaNoIntersection();
                } else {
                    return getOverlapAreaTwoIntersections(intersectionPoints);
                }
            case 3:
                return getOverlapAreaThreeIntersections(intersectionPoints);
            case 4:
                return getOverlapAreaFourIntersections(intersectionPoints);
            default:
                return -1;
        }
    }

    /**
     * Code to check if an EllipseCollision is valid. Check for negative area.
     * @return true if valid.
     */
    default boolean isValid() {
        // The code returns -1 as an explicit sentinel when it cannot determine the area, and this
        // check treats any negative area as invalid.
        return getOverlapArea() >= 0;
    }

    /**
     * Get the max implicit value amongst the list of intersection points.
     * @return maximum of implicit values
     */
    default double getMaxImplicitValue() {
        // An empty point list gives 0, so isImplicitValuesOk is true with no points, which is why
        // ofRobust checks for emptiness separately.
        double max = 0.0;
        for (Tuple<Double, Point2D> intersectionPoint : getIntersectionPoints()) {
            if (intersectionPoint.getA() > max) {
                max = intersectionPoint.getA();
            }
        }
        return max;
    }

    /**
     * The implicit values of the intersection point must be close enough to zero to consider the basis for the
     * area calculation.
     * @return true if the maximum of implicit values is below the tolerance
     */
    default boolean isImplicitValuesOk() {
        return getMaxImplicitValue() < MAX_GOOD_IMPLICIT_VALUE;
    }

    /**
     * Get output string of overlap area and fractional areas for the two ellipses.
     * @return string representing area
     */
    default String getOverlapAreaString() {
        // An invalid collision prints -1 and negative percentages.
        return String.format("Overlap area=%2.2f (%2.2f%% of Ellipse 1, %2.2f%% of Ellipse 2)",
                getOverlapArea(), getOverlapArea()/ getEllipse1().getArea() * 100, getOverlapArea()/ getEllipse2().getArea() * 100);
    }

    /**
     * Get a string representation of the analysis.  Maximally inclusive of objects.
     * @return string
     */
    default String getAnalysisString() {
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("%n%s", getOverlapAreaString()));
        // The points are in the frame from of(), not in the caller's coordinates.
        sb.append(String.format("%nNum intersection points (in rotated frame): %d", getIntersectionPoints().size()));
        for (Tuple<Double, Point2D> intersectionPoint : getIntersectionPoints()) {
            sb.append(String.format("%n  (%2.2f, %2.2f) Tangent: %s Implicit value: %2.6e",
                    intersectionPoint.getB().getX(), intersectionPoint.getB().getY(),
                    isTangentIntersectionPoint(intersectionPoint.getB()), intersectionPoint.getA()));
        }
        sb.append(String.format("%nRoots (in rotated frame): " ));
        for (double y : getRootsY()) {
            sb.append(String.format(" %2.2f", y));
        }
        return sb.toString();
    }

    /**
     * This is the triangle with the origin as its third vertex, half the absolute cross product;
     * (2,0) and (0,1) give 1.0.
     */
    BiFunction<Point2D, Point2D, Double> TRIANGLE_AREA = (p1, p2)
            -> Math.abs(p1.getX() * p2.getY() - p2.getX() * p1.getY()) / 2.0;

    /**
     * This tolerance is shared for merging roots, accepting a second x-value and treating centres
     * as equal.
     */
    double TOL = 1e-9;

    /**
     * Method which creates rotated, transformed coordinates for the intersection analysis.
     * By putting the two ellipses in a common coordinate system in which ellipse 1 is centered and aligned with the
     * coordinate axes, finding the intersection points is simplified, while the intersection area is unchanged.
     * @param ell1 first ellipse
     * @param ell2 second ellipse
     * @return EllipseCollision of the transformed ellipses
     */
    static EllipseCollision of(EllipseImplicit ell1, EllipseImplicit ell2) {
        // Both ellipses get ell1's transformation, so their relative position, and thus the
        // overlap area, is preserved.
        AffineTransformation transformation = ell1.getTransformationPrimedCoordinates();

        return ImmutableEllipseCollision.builder()
                .appliedTransformation(transformation)
                .ellipse1(ell1.applyTranslationThenRotation(transformation))
                .ellipse2(ell2.applyTranslationThenRotation(transformation))
                .build();
    }


}
