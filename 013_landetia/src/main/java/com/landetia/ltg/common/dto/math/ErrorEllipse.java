/*
 * Holds an ellipse as two semi-axis lengths and an orientation angle, and converts it to and from
 * its protobuf message. Every factory builds through the ImmutableErrorEllipse builder. The proto
 * carries both axes in meters and the angle in degrees, so ofProto and toProto map the same units
 * both ways.
 */
package com.landetia.ltg.common.dto.math;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.protobuf.ltg.math.ErrorEllipseOuterClass;

import java.util.Random;

import org.immutables.value.Value;

@Value.Immutable
public interface ErrorEllipse {


    /**
     * Each axis is drawn on its own in [0, 10000) meters, so the minor axis can come out larger
     * than the major. The angle spans [-360, 360) degrees; for example, nextFloat 0.25 gives (0.25
     * - 0.5) * 720 = -180.
     */
    static ErrorEllipse ofRandom(final Random r) {
        return ImmutableErrorEllipse.builder()
                .semiMajorAxis(Distance.ofMeters(r.nextFloat() * 10000))
                .semiMinorAxis(Distance.ofMeters(r.nextFloat() * 10000))
                .angle(Angle.ofDegrees(((r.nextFloat() - 0.5f) * 720)))
                .build();
    }

    static ErrorEllipse ofProto(final ErrorEllipseOuterClass.ErrorEllipse errorEllipseProto) {
        return ImmutableErrorEllipse.builder()
                .semiMajorAxis(Distance.ofMeters(errorEllipseProto.getSemiMajorAxis()))
                .semiMinorAxis(Distance.ofMeters(errorEllipseProto.getSemiMinorAxis()))
                .angle(Angle.ofDegrees(errorEllipseProto.getAngle()))
                .build();
    }

    default ErrorEllipseOuterClass.ErrorEllipse toProto() {
        return ErrorEllipseOuterClass.ErrorEllipse.newBuilder()
                .setSemiMajorAxis(getSemiMajorAxis().getMeters())
                .setSemiMinorAxis(getSemiMinorAxis().getMeters())
                .setAngle(getAngle().getDegrees())
                .build();
    }

    Distance getSemiMajorAxis();

    Distance getSemiMinorAxis();

    Angle getAngle();

}
