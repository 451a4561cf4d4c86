/*
 * Yields successive unit-circle points at angles phi0, phi0 + dPhi, phi0 + 2·dPhi and so on. Each
 * get returns the current point, then rotates the stored vector by dPhi using the cosine and sine
 * fixed at construction, so no call needs trigonometry.
 */
package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.units.Angle;

import java.util.function.Supplier;

public final class AdvancingPhaseVector implements Supplier<Point2D>
{
    public static AdvancingPhaseVector of(Angle deltaPhi, Angle phi0)
    {
        return new AdvancingPhaseVector(deltaPhi, phi0);
    }

    private final double cos;
    private final double sin;
    private double x;
    private double y;

    private AdvancingPhaseVector(Angle dPhi, Angle phi0)
    {
        this.cos = dPhi.getCos();
        this.sin = dPhi.getSin();
        this.x = phi0.getCos();
        this.y = phi0.getSin();
    }

    @Override
    public Point2D get()
    {
        Point2D out = Point2D.of(x, y);
        // rotate the current unit vector by dPhi for the next call
        double x0 = x;
        x = (x0 * cos) - y * sin;
        y = (y * cos) + x0 * sin;
        return out;
    }

}
