/*
 * Converts lightning detection records (Ld, taken from protobuf messages or flashes) into the flat
 * API object Ltg and back again. fromLd starts with an empty Ltg and runs a series of private
 * process helpers. Each helper reads one optional part of the Ld and sets only the fields that are
 * present, so absent data stays null. toLd mirrors this with overloads that take an
 * ImmutableLd.Builder; they wrap nullable fields in Optionals and create the waveform, quality and
 * damage sub-objects only when one of their fields is set. The round trip loses detail: the event
 * type becomes a single cloud flag, and the ellipse polygon is not read back.
 */
package com.landetia.ds.ltg.dto;

import static com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_CLOUD_GROUND;
import static com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_CLOUD_PULSE;
import static com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_GROUND;
import static com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_GROUND_CLOUD;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.landetia.ds.ltg.util.GeometryUtils;
import com.landetia.ds.ltg.util.Utils;
import com.landetia.ltg.common.dto.ld.ImmutableLd;
import com.landetia.ltg.common.dto.ld.ImmutableLdDamageInfo;
import com.landetia.ltg.common.dto.ld.ImmutableLdLocationQuality;
import com.landetia.ltg.common.dto.ld.ImmutableLdWaveform;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdLocationQuality;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.math.ErrorEllipse;
import com.landetia.ltg.common.dto.math.ImmutableErrorEllipse;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.ldflash.LdFlashOuterClass;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serial;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;

/**
 * Lombok generates the accessors, builder and constructors, but it keeps the hand-written
 * setContinuingCurrentProbVal. The builder and the all-args constructor assign fields directly, so
 * values passed through them do not derive continuingCurrentProb.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Ltg implements Serializable {
    /**
     * An explicit id keeps previously serialized instances readable after recompiling; changing it
     * makes those instances fail to deserialize.
     */
    @Serial
    static final long serialVersionUID = 7103043387597835613L;

    /**
     * Nanoseconds per millisecond. Used to split an epoch-nanosecond time into a millisecond
     * LocalDateTime plus the nsOfMs remainder, and to join them again in toLd.
     */
    static final int NS_IN_MILLIS = 1000000;

    // not in api
    @Schema(description = "Persisted time with millisecond precision", hidden = true)
    transient LocalDateTime created;

    /**
     * Interpreted as UTC in both directions. toLd dereferences it without a null check, so it must
     * be set before converting back.
     */
    @Schema(description = "Event time with millisecond precision<br>" +
            "As defined by section 5.6 (Internet date-time Format) of RFC-3339 standard")
    LocalDateTime time;

    /**
     * X holds longitude and Y holds latitude, in degrees, as written by processLocation and read
     * by the toLd overload.
     */
    @Schema(description = "Location of the event in WGS84")
    Point location;

    @Schema(description = "True if the event is an in-cloud event, otherwise false", example = "false")
    Boolean cloud;

    @Schema(description = "Signal strength associated with the event in kiloamperes", example = "-25")
    Float signalStrengthKA;

    /**
     * Neither conversion sets or reads this; the code that does the area query fills it in.
     */
    @Schema(description = "Only when requesting the events by point and radius.<br>" +
            "Great-circle distance between the location of the event and the center of the requested area in meters",
            example = "1598"
    )
    Integer distanceM;

    /**
     * The ell fields always hold the unscaled error-ellipse values, whatever ellipseType was used
     * to build the polygon.
     */
    @Schema(description = "Confidence ellipse semi-major axis angle in degrees East of North", example = "73")
    Short ellAngleDeg;

    @Schema(description = "50% confidence ellipse semi major axis in meters", example = "350")
    Short ellSemiMajM;

    @Schema(description = "50% confidence ellipse semi minor axis in meters", example = "200")
    Short ellSemiMinM;

    /**
     * Built only when ellipseType is not NONE, with both axes multiplied by the type's factor.
     * toLd ignores this field.
     */
    @Schema(description = "Confidence ellipse polygon in WGS84 corresponding to the chosen confidence percentage")
    MultiPolygon ellipse;

    @Schema(description = "Chi-square result from lightning solution", example = "0.11")
    Float chiSquare;

    @Schema(description = "Number of sensor reports used to compute the solution", example = "6")
    Short numSensors;

    @Schema(description = "Degrees of freedom in the computed solution", example = "14")
    Short freedom;

    @Schema(description = "Maximum current rate-of-rise, reported in kiloamperes / \u00b5sec", example = "4.18")
    Float maxRateRiseKApUsec;

    /**
     * Equals epoch nanoseconds modulo 1,000,000, so for non-negative times it lies between 0 and
     * 999999. toLd adds it back to the millisecond time.
     */
    @Schema(description = "The sub-millisecond portion of the time associated with the lightning event in nanoseconds", example = "439082")
    Integer nsOfMs;

    @Schema(description = "Time duration from waveform peak to zero-crossing in nanoseconds", example = "35411")
    Integer peakToZeroNs;

    @Schema(description = "Time duration from threshold crossing to waveform peak in nanoseconds", example = "12698")
    Integer riseTimeNs;

    @Schema(description = "0 for stroke, number of strokes in a flash", example = "0")
    Short multiplicity;

    @Schema(description = "Number of cloud pulses associated with flash", example = "5")
    Short numCloudPulses;

    @Schema(description = "Unique id of the flash in nanoseconds for grouping strokes in the flash", example = "1631568333115248589")
    Long flashId;

    @Schema(description = "The initial stroke for a lightning strike point<br>" +
            "If True, additional fields are available to evaluate the strike damage potential", example = "true")
    Boolean isStrikePtStart;

    @Schema(description = "The number of strokes in the strike point<br>" +
            "Only populated if isStrikePtStart is True", example = "7")
    Short numStrokesInStrike;

    @Schema(description = "Probability of the strike containing a long continuing current<br>" +
            "Only populated if isStrikePtStart is True", example = "MEDIUM")
    ContinuingCurrentProbability continuingCurrentProb;

    /**
     * Holds the numeric probability behind continuingCurrentProb. It is hidden from JSON, but toLd
     * passes it on as the damage-info probability.
     */
    @JsonIgnore
    Float continuingCurrentProbVal;

    @Schema(description = "Percentile of the accumulated metallic heating potential from impulse charge to the strike point" +
            " as a percentile between 0-100<br>" +
            "Only populated if isStrikePtStart is True", example = "45")
    Short metalDmgPotentialPctl;

    @Schema(description = "Percentile of the accumulated non-metallic heating potential (specific energy) due to impulse currents" +
            " to the strike point as a percentile between 0-100<br>" +
            "Only populated if isStrikePtStart is True", example = "45")
    Short nonMetalDmgPotentialPctl;

    @Schema(description = "Estimated accumulated impulse charge for the strike, most relevant for metal objects in Coulombs<br>" +
            "Only populated if isStrikePtStart is True", example = "3.2")
    Float impulseChargeC;

    @Schema(description = "Estimated accumulated impulse specific energy for the strike, most relevant for non-metal objects" +
            " in Joules/Ohm<br>" +
            "Only populated if isStrikePtStart is True", example = "17536.1")
    Float impulseSpecificEnergyJpO;

    @Schema(description = "Associates the stroke with a defined ground strike point", example = "1631568333118945871")
    Long strikePtId;

    @Schema(description = "Number of ground strike points in the flash<br>" +
            "Only populated if isStrikePtStart is True", example = "3")
    Short numStrikePts;

    /**
     * The three hidden fields are filled from the damage info's continuing-current flag, duration
     * and charge.
     */
    @Schema(description = "TBD", example = "false", hidden = true)
    Boolean isContinuingCurrent;

    @Schema(description = "TBD", example = "8.2", hidden = true)
    Float chargeTransferredMs;

    @Schema(description = "TBD", example = "2.7", hidden = true)
    Float chargeTransferredC;

    /**
     * Rounds to three decimals and derives the category from the rounded value, so the pair cannot
     * disagree when set through this method. A null clears both fields.
     */
    public void setContinuingCurrentProbVal(@Nullable Float continuingCurrentProbVal) {
        if (continuingCurrentProbVal != null) {
            this.continuingCurrentProbVal = Utils.roundValue(continuingCurrentProbVal, 3);
            this.continuingCurrentProb = ContinuingCurrentProbability.from(this.continuingCurrentProbVal);
        } else {
            this.continuingCurrentProbVal = null;
            this.continuingCurrentProb = null;
        }
    }

    /**
     * Returns null when the flash has no Ld entries, so callers must handle null. Otherwise only
     * the first Ld is converted and later ones are ignored.
     */
    public static Ltg fromLdFlashProto(LdFlashOuterClass.LdFlash event,
                                       ConfidenceEllipseType ellipseType) {
        if (event.getLdsCount() <= 0) return null;

        return fromLdProto(event.getLds(0), ellipseType);
    }

    /**
     * Ld.ofProto turns the protobuf message into the domain Ld first, so both input forms share a
     * single conversion path.
     */
    public static Ltg fromLdProto(LdOuterClass.Ld event,
                                  ConfidenceEllipseType ellipseType) {
        return fromLd(Ld.ofProto(event), ellipseType);
    }

    /**
     * The flash must hold at least one Ld; unlike the protobuf variant there is no empty check,
     * and get(0) fails on an empty list.
     */
    public static Ltg fromLdFlash(LdFlash event, ConfidenceEllipseType ellipseType) {
        return fromLd(event.getLds().get(0), ellipseType);
    }

    /**
     * The default builder ignores its loc argument and centres the polygon on the event's own
     * location, which is the same value processQuality passes in. It hands over axis lengths in
     * meters and the angle in radians, taken from the already-scaled ellipse ee.
     */
    public static Ltg fromLd(Ld event, ConfidenceEllipseType ellipseType) {
        return fromLd(event, ellipseType, (loc, ee) -> GeometryUtils.ellipse(
                event.getLocation().getLongitude().getDegrees(),
                event.getLocation().getLatitude().getDegrees(),
                ee.getSemiMajorAxis().getMeters(),
                ee.getSemiMinorAxis().getMeters(),
                ee.getAngle().getRadians()
        ));
    }

    /**
     * Each helper writes its own set of fields, so their order does not affect the result. The
     * ellipseBuilder parameter lets callers replace how the polygon is built without touching the
     * rest of the conversion.
     */
    public static Ltg fromLd(Ld event, ConfidenceEllipseType ellipseType,
                             BiFunction<GeoCoordinate, ErrorEllipse, MultiPolygon> ellipseBuilder) {
        var ltg = new Ltg();

        processTime(event, ltg);

        processSignal(event, ltg);

        processLocation(event, ltg);

        processEventType(event, ltg);

        processQuality(event, ellipseType, ellipseBuilder, ltg);

        processWaveForm(event, ltg);

        processMultiplicity(event, ltg);

        // shortValue keeps only the low 16 bits, so a count above 32767 wraps around instead of
        // being clamped.
        event.getCpCount()
                .ifPresent(v -> ltg.setNumCloudPulses(v.shortValue()));
        event.getFlashId()
                .ifPresent(ltg::setFlashId);

        processDamageInfo(event, ltg);

        return ltg;
    }

    /**
     * The probability goes through the custom setter so the category is derived. Percentiles
     * arrive as Floats and shortValue truncates them, for example 45.9 becomes 45. Impulse charge
     * is rounded to one decimal, and specific energy to a whole number, for example 17536.4
     * becomes 17536.0.
     */
    private static void processDamageInfo(Ld event, Ltg ltg) {
        event.getDamageInfo().ifPresent(damageInfo -> {
            damageInfo.isGroundStrikePointStart()
                    .ifPresent(ltg::setIsStrikePtStart);
            damageInfo.getNumStrokesInStrike()
                    .ifPresent(v -> ltg.setNumStrokesInStrike(v.shortValue()));
            damageInfo.getGroundStrikePtId()
                    .ifPresent(ltg::setStrikePtId);
            damageInfo.getNumGroundStrikePts()
                    .ifPresent(v -> ltg.setNumStrikePts(v.shortValue()));
            damageInfo.getProbabilityLongContinuingCurrent()
                    .ifPresent(ltg::setContinuingCurrentProbVal);
            damageInfo.getImpulseChargePercentile()
                    .ifPresent(v -> ltg.setMetalDmgPotentialPctl(v.shortValue()));
            damageInfo.getImpulseSpecificEnergyPercentile()
                    .ifPresent(v -> ltg.setNonMetalDmgPotentialPctl(v.shortValue()));
            damageInfo.getTotalImpulseCharge()
                    .ifPresent(v -> ltg.setImpulseChargeC(Utils.roundValue(v, 1)));
            damageInfo.getTotalImpulseSpecificEnergy()
                    .ifPresent(v -> ltg.setImpulseSpecificEnergyJpO((float) Math.round(v.floatValue())));
            damageInfo.isContinuingCurrent()
                    .ifPresent(ltg::setIsContinuingCurrent);
            damageInfo.getContinuingCurrentDuration()
                    .ifPresent(ltg::setChargeTransferredMs);
            damageInfo.getContinuingCurrentCharge()
                    .ifPresent(ltg::setChargeTransferredC);
        });
    }

    private static void processMultiplicity(Ld event, Ltg ltg) {
        event.getMultiplicity()
                .ifPresent(v -> ltg.setMultiplicity(v.shortValue()));
    }

    /**
     * Rise time and peak-to-zero are narrowed from nanosecond counts to int by a cast. Waveform
     * parts that are absent leave their fields null.
     */
    private static void processWaveForm(Ld event, Ltg ltg) {
        event.getWaveform().ifPresent(waveForm -> {
            waveForm.getRiseTime()
                    .ifPresent(v -> ltg.setRiseTimeNs((int) v.getNanos()));
            waveForm.getPeakToZero()
                    .ifPresent(v -> ltg.setPeakToZeroNs((int) v.getNanos()));
            waveForm.getMaxRateRise()
                    .ifPresent(ltg::setMaxRateRiseKApUsec);
        });
    }

    /**
     * Reads the quality block in two independent passes: one for the error ellipse, one for the
     * scalar statistics. Chi-square, degrees of freedom and sensor count are therefore copied even
     * when there is no ellipse.
     */
    private static void processQuality(Ld event, ConfidenceEllipseType ellipseType,
                                       BiFunction<GeoCoordinate, ErrorEllipse, MultiPolygon> ellipseBuilder,
                                       Ltg ltg) {
        event.getQuality()
                .flatMap(LdLocationQuality::getErrEllipse)
                .ifPresent(ellipse -> {
                    // The polygon uses a copy of the ellipse: from(ellipse) keeps the angle and
                    // both axes are scaled. For example, a factor of 2 on a 350 m semi-major axis
                    // draws 700 m, while ellSemiMajM still stores 350.
                    if (ellipseType != ConfidenceEllipseType.NONE) {
                        ltg.setEllipse(ellipseBuilder.apply(event.getLocation(),
                                ImmutableErrorEllipse.builder()
                                        .from(ellipse)
                                        .semiMajorAxis(ellipse.getSemiMajorAxis().scale((float) ellipseType.getFactor()))
                                        .semiMinorAxis(ellipse.getSemiMinorAxis().scale((float) ellipseType.getFactor()))
                                        .build()));
                    }
                    // These are set even for NONE, and always from the unscaled ellipse.
                    ltg.setEllAngleDeg(Utils.toShort(ellipse.getAngle().getDegrees()));
                    ltg.setEllSemiMajM(Utils.toShort(ellipse.getSemiMajorAxis().getMeters()));
                    ltg.setEllSemiMinM(Utils.toShort(ellipse.getSemiMinorAxis().getMeters()));
                });
        event.getQuality().ifPresent(quality -> {
            quality.getChiSquare().ifPresent(ltg::setChiSquare);
            quality.getDOF().ifPresent(v -> ltg.setFreedom(v.shortValue()));
            quality.getNumberSensorsUsed()
                    .ifPresent(v -> ltg.setNumSensors(v.shortValue()));
        });
    }

    private static void processSignal(Ld event, Ltg ltg) {
        event.getSignal().ifPresent(v -> ltg.setSignalStrengthKA(v.getKiloAmps()));
    }

    /**
     * Splits epoch nanoseconds into two parts. For 1631568333115248589 ns, time becomes the UTC
     * instant at 1631568333115 ms and nsOfMs becomes 248589. Truncating first stops the
     * sub-millisecond part from also showing up in time.
     */
    private static void processTime(Ld event, Ltg ltg) {
        ltg.setTime(LocalDateTime.ofInstant(event.getTime().toInstant().truncatedTo(ChronoUnit.MILLIS), ZoneOffset.UTC));
        ltg.setNsOfMs((int) (event.getTime().getNanos() % NS_IN_MILLIS));
    }

    /**
     * Only the three ground-contact classifications count as not cloud. CLOUD_PULSE, and any other
     * value, sets cloud to true.
     */
    private static void processEventType(Ld event, Ltg ltg) {
        ltg.setCloud(
                event.getEventType() != LIGHTNING_CLASSIFICATION_GROUND &&
                        event.getEventType() != LIGHTNING_CLASSIFICATION_GROUND_CLOUD &&
                        event.getEventType() != LIGHTNING_CLASSIFICATION_CLOUD_GROUND
        );
    }

    private static void processLocation(Ld event, Ltg ltg) {
        ltg.setLocation(GeometryUtils.pointRounded(event.getLocation().getLongitude().getDegrees(),
                event.getLocation().getLatitude().getDegrees()));
    }

    /**
     * Requires time, location and cloud to be non-null, because their helpers dereference or unbox
     * them. Each helper sets different builder properties, so their order does not matter.
     */
    public static Ld toLd(Ltg ltg) {
        var ldBuilder = ImmutableLd.builder();

        // Ltg has no simulation flag, so every rebuilt Ld is marked as not simulated.
        ldBuilder.isSimulated(false);

        processTime(ldBuilder, ltg);

        processLocation(ldBuilder, ltg);

        processSignal(ldBuilder, ltg);

        processEventType(ldBuilder, ltg);

        processQuality(ldBuilder, ltg);

        processMultiplicity(ldBuilder, ltg);

        processWaveForm(ldBuilder, ltg);

        ldBuilder.flashId(Optional.ofNullable(ltg.getFlashId()));

        ldBuilder.cpCount(Optional.ofNullable(ltg.getNumCloudPulses())
                .map(Short::intValue));

        processDamageInfo(ldBuilder, ltg);

        return ldBuilder.build();
    }

    /**
     * The damage info is attached only if at least one of its twelve source fields is set;
     * otherwise the Ld gets none. Percentile shorts widen back to floats, but the rounding and
     * truncation done in fromLd cannot be reversed. The derived category is not carried over, only
     * the numeric probability.
     */
    private static void processDamageInfo(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        if (ltg.getIsStrikePtStart() != null ||
                ltg.getNumStrokesInStrike() != null ||
                ltg.getStrikePtId() != null ||
                ltg.getNumStrikePts() != null ||
                ltg.getContinuingCurrentProbVal() != null ||
                ltg.getMetalDmgPotentialPctl() != null ||
                ltg.getNonMetalDmgPotentialPctl() != null ||
                ltg.getImpulseChargeC() != null ||
                ltg.getImpulseSpecificEnergyJpO() != null ||
                ltg.getIsContinuingCurrent() != null ||
                ltg.getChargeTransferredMs() != null ||
                ltg.getChargeTransferredC() != null) {
            var builder = ImmutableLdDamageInfo.builder();
            builder.isGroundStrikePointStart(Optional.ofNullable(ltg.getIsStrikePtStart()));
            builder.numStrokesInStrike(Optional.ofNullable(ltg.getNumStrokesInStrike())
                    .map(Short::intValue));
            builder.groundStrikePtId(Optional.ofNullable(ltg.getStrikePtId()));
            builder.numGroundStrikePts(Optional.ofNullable(ltg.getNumStrikePts())
                    .map(Short::intValue));
            builder.probabilityLongContinuingCurrent(Optional.ofNullable(ltg.getContinuingCurrentProbVal()));
            builder.impulseChargePercentile(Optional.ofNullable(ltg.getMetalDmgPotentialPctl())
                    .map(Short::floatValue));
            builder.impulseSpecificEnergyPercentile(Optional.ofNullable(ltg.getNonMetalDmgPotentialPctl())
                    .map(Short::floatValue));
            builder.totalImpulseCharge(Optional.ofNullable(ltg.getImpulseChargeC()));
            builder.totalImpulseSpecificEnergy(Optional.ofNullable(ltg.getImpulseSpecificEnergyJpO()));
            builder.isContinuingCurrent(Optional.ofNullable(ltg.getIsContinuingCurrent()));
            builder.continuingCurrentDuration(Optional.ofNullable(ltg.getChargeTransferredMs()));
            builder.continuingCurrentCharge(Optional.ofNullable(ltg.getChargeTransferredC()));

            ldBuilder.damageInfo(builder.build());
        }
    }

    private static void processMultiplicity(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        ldBuilder.multiplicity(Optional.ofNullable(ltg.getMultiplicity())
                .map(Short::intValue));
    }

    /**
     * A null strength produces an empty signal, not a zero value.
     */
    private static void processSignal(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        ldBuilder.signal(Optional.ofNullable(ltg.getSignalStrengthKA())
                .map(SourceSignalStrength::ofKiloAmps));
    }

    /**
     * Rebuilds epoch nanoseconds as millis × 1,000,000 + nsOfMs, with a missing nsOfMs counted as
     * 0. For example, 1631568333115 ms and 248589 give 1631568333115248589. Any sub-millisecond
     * part inside time itself is dropped by toEpochMilli.
     */
    private static void processTime(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        ldBuilder.time(TimeNanos.ofNanos(ltg.getTime().toInstant(ZoneOffset.UTC).toEpochMilli() * NS_IN_MILLIS +
                Objects.requireNonNullElse(ltg.getNsOfMs(), 0)));
    }

    /**
     * The waveform is attached only when one of its three fields is set. The int nanosecond values
     * are wrapped back into DeltaNanos.
     */
    private static void processWaveForm(ImmutableLd.Builder ldBuilder, Ltg e) {
        if (e.getMaxRateRiseKApUsec() != null ||
                e.getPeakToZeroNs() != null ||
                e.getRiseTimeNs() != null) {
            var builder = ImmutableLdWaveform.builder();
            builder.maxRateRise(Optional.ofNullable(e.getMaxRateRiseKApUsec()));
            builder.peakToZero(Optional.ofNullable(e.getPeakToZeroNs())
                    .map(DeltaNanos::ofNanos));
            builder.riseTime(Optional.ofNullable(e.getRiseTimeNs())
                    .map(DeltaNanos::ofNanos));

            ldBuilder.waveform(builder.build());
        }
    }

    /**
     * Only the semi-major axis, degrees of freedom, sensor count and chi-square decide whether a
     * quality block is made. A semi-minor axis or angle set on its own does not create one.
     */
    private static void processQuality(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        if (ltg.getEllSemiMajM() != null ||
                ltg.getFreedom() != null ||
                ltg.getNumSensors() != null ||
                ltg.getChiSquare() != null) {
            var builder = ImmutableLdLocationQuality.builder();
            builder.dOF(Optional.ofNullable(ltg.getFreedom())
                    .map(Short::intValue));
            builder.numberSensorsUsed(Optional.ofNullable(ltg.getNumSensors())
                    .map(Short::intValue));
            builder.chiSquare(Optional.ofNullable(ltg.getChiSquare()));
            processErrEllipse(builder, ltg);

            ldBuilder.quality(builder.build());
        }
    }

    /**
     * fromLd always fills the three ell fields together, so a set semi-major axis is taken to mean
     * the semi-minor axis and angle are set as well.
     */
    private static void processErrEllipse(ImmutableLdLocationQuality.Builder ldBuilder, Ltg ltg) {
        if (ltg.getEllSemiMajM() != null) {
            ldBuilder.errEllipse(ImmutableErrorEllipse.builder()
                    .semiMajorAxis(Distance.ofMeters(ltg.getEllSemiMajM()))
                    .semiMinorAxis(Distance.ofMeters(ltg.getEllSemiMinM()))
                    .angle(Angle.ofDegrees(ltg.getEllAngleDeg()))
                    .build());
        }
    }

    /**
     * Only two classifications can come back, so GROUND and GROUND_CLOUD events return as
     * CLOUD_GROUND. A null cloud fails when it is unboxed.
     */
    private static void processEventType(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        ldBuilder.eventType(ltg.getCloud()
                ? LIGHTNING_CLASSIFICATION_CLOUD_PULSE
                : LIGHTNING_CLASSIFICATION_CLOUD_GROUND);
    }

    /**
     * The Y and X coordinates are narrowed from double to float degrees, and become latitude and
     * longitude respectively.
     */
    private static void processLocation(ImmutableLd.Builder ldBuilder, Ltg ltg) {
        ldBuilder.location(ImmutableGeoCoordinate.builder()
                .latitude(Angle.ofDegrees((float) ltg.getLocation().getY()))
                .longitude(Angle.ofDegrees((float) ltg.getLocation().getX()))
                .build());
    }
}
