package com.landetia.ltg.common.dto.ld;

import com.google.protobuf.BoolValue;
import com.google.protobuf.FloatValue;
import com.google.protobuf.UInt32Value;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass;

import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * Interface of immutable POJO that declares structure, creation methods and
 * conversions for location quality factors associated with a Lightning
 * Detection data.
 *
 */
@Value.Immutable
public interface LdLocationQuality {
    /**
     * Builds a test instance in which each field is independently set or left empty with even
     * odds, so the absent case of every Optional gets exercised. Counts fall in 0..99 and
     * chi-square in [0, 100).
     */
    static LdLocationQuality ofRandom(final Random r) {
        final ImmutableLdLocationQuality.Builder builder =
                ImmutableLdLocationQuality.builder();
        // Each field draws its presence coin before its value, so the random sequence consumed
        // depends on field order. Reordering or inserting a field changes what a given seed
        // produces.
        if (r.nextBoolean()) {
            builder.dOF(r.nextInt(100));
        }
        if (r.nextBoolean()) {
            builder.numberSensorsUsed(r.nextInt(100));
        }
        if (r.nextBoolean()) {
            builder.errEllipse(ErrorEllipse.ofRandom(r));
        }
        if (r.nextBoolean()) {
            builder.isLocationBad(r.nextBoolean());
        }
        if (r.nextBoolean()) {
            builder.chiSquare(100 * r.nextFloat());
        }
        if (r.nextBoolean()) {
            builder.isAllDistant(r.nextBoolean());
        }
        if (r.nextBoolean()) {
            builder.isLargeChiSquare(r.nextBoolean());
        }
        if (r.nextBoolean()) {
            builder.isLargeEllipse(r.nextBoolean());
        }
        return builder.build();
    }

    /**
     * Copies only the fields the message reports as present. An unset wrapper stays an empty
     * Optional rather than turning into 0 or false.
     */
    static LdLocationQuality ofProto(final LdLocationQualityOuterClass.LdLocationQuality proto) {
        final ImmutableLdLocationQuality.Builder builder = ImmutableLdLocationQuality.builder();
        if (proto.hasDof()) {
            builder.dOF(proto.getDof().getValue());
        }
        if (proto.hasNumberSensorsUsed()) {
            builder.numberSensorsUsed(proto.getNumberSensorsUsed().getValue());
        }
        if (proto.hasErrEllipse()) {
            // The nested ellipse goes through its own proto conversion.
            builder.errEllipse(ErrorEllipse.ofProto(proto.getErrEllipse()));
        }
        if (proto.hasLocationBad()) {
            builder.isLocationBad(proto.getLocationBad().getValue());
        }
        if (proto.hasChiSquare()) {
            builder.chiSquare(proto.getChiSquare().getValue());
        }
        if (proto.hasAllDistant()) {
            builder.isAllDistant(proto.getAllDistant().getValue());
        }
        if (proto.hasLargeChiSquare()) {
            builder.isLargeChiSquare(proto.getLargeChiSquare().getValue());
        }
        if (proto.hasLargeEllipse()) {
            builder.isLargeEllipse(proto.getLargeEllipse().getValue());
        }
        return builder.build();
    }

    /**
     * Mirror of ofProto: an empty Optional leaves the wrapper unset, so presence survives a round
     * trip. The wrapper types let a real 0 or false be told apart from a missing value. A new
     * field has to be added here, in ofProto and in ofRandom, or it is silently dropped in that
     * direction.
     */
    default LdLocationQualityOuterClass.LdLocationQuality toProto() {
        final LdLocationQualityOuterClass.LdLocationQuality.Builder builder = LdLocationQualityOuterClass.LdLocationQuality.newBuilder();
        getDOF().ifPresent(v -> builder.setDof(UInt32Value.of(v)));
        getNumberSensorsUsed().ifPresent(v -> builder.setNumberSensorsUsed(UInt32Value.of(v)));
        getErrEllipse().ifPresent(v -> builder.setErrEllipse(v.toProto()));
        isLocationBad().ifPresent(v -> builder.setLocationBad(BoolValue.of(v)));
        getChiSquare().ifPresent(v -> builder.setChiSquare(FloatValue.of(v)));
        isAllDistant().ifPresent(v -> builder.setAllDistant(BoolValue.of(v)));
        isLargeChiSquare().ifPresent(v -> builder.setLargeChiSquare(BoolValue.of(v)));
        isLargeEllipse().ifPresent(v -> builder.setLargeEllipse(BoolValue.of(v)));
        return builder.build();
    }

    /**
     *
     * @return Optional of the computed Degrees of Freedom Error.
     *         <p>
     *         Field Sent in Netsync Msg: <b>UInt32</b>
     *         </p>
     */
    Optional<Integer> getDOF();

    /**
     *
     * @return Optional of Number of Sensors used to Compute Location
     *         <p>
     *         Field Sent in Netsync Msg: <b>UInt32</b>
     *         </p>
     */
    Optional<Integer> getNumberSensorsUsed();

    /**
     *
     * @return Optional stochastically-estimated error ellipse for the
     *         Location Solution.
     */
    Optional<ErrorEllipse> getErrEllipse();

    /**
     *
     * @return Optional for Location Estimation Computational Failure.
     *         <p>
     *         Field Sent in Netsync Msg: <b>Boolean</b>
     *         </p>
     */
    Optional<Boolean> isLocationBad();

    /**
     *
     * @return Optional of the computed Chi Square Metric for location error
     *         <p>
     *         Field Sent in Netsync Msg: <b>Float</b>
     *         </p>
     */
    Optional<Float> getChiSquare();

    /**
     *
     * @return Optional true if the solution is flagged as far away from all
     *         sensors.
     *         <p>
     *         Field Sent in Netsync Msg: <b>Boolean</b>
     *         </p>
     */
    Optional<Boolean> isAllDistant();

    /**
     *
     * @return Optional true if the chi-square value is flagged as large
     *         <p>
     *         Field Sent in Netsync Msg: <b>Boolean</b>
     *         </p>
     */
    Optional<Boolean> isLargeChiSquare();

    /**
     *
     * @return Optional true if the error ellipse is flagged as large
     *         <p>
     *         Field Sent in Netsync Msg: <b>Boolean</b>
     *         </p>
     */
    Optional<Boolean> isLargeEllipse();
}
