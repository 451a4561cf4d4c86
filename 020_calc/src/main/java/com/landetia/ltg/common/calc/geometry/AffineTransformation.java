package com.landetia.ltg.common.calc.geometry;

import com.landetia.ltg.common.calc.geometry.point.Point2D;
import com.landetia.ltg.common.dto.units.Angle;

import org.immutables.value.Value;

/**
 * Data object for holding a 2D transformation comprised of a rotation and a
 * translation.
 */
@Value.Immutable
public interface AffineTransformation
{

    Point2D getTranslation();

    Angle getRotation();

    /**
     * Negates the translation and the rotation each on its own; the translation is not rotated by
     * the negated angle.
     */
    default AffineTransformation getNegative()
    {
        return ImmutableAffineTransformation.builder()
            .translation(getTranslation().toNegative())
            .rotation(getRotation().getNegative())
            .build();
    }

}
