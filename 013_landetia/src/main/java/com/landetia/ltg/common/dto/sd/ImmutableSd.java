package com.landetia.ltg.common.dto.sd;

import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.SensorSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.protobuf.ltg.sd.PolarityTypeOuterClass.PolarityType;
import com.landetia.protobuf.ltg.sd.SensorModelOuterClass.SensorModel;
import com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification;
import com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType;
import com.landetia.protobuf.ltg.types.TimeQualityOuterClass.TimeQuality;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Sd}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableSd.builder()}. Use the static factory method to create
 * immutable instances: {@code ImmutableSd.copyOf()}.
 */
@ParametersAreNonnullByDefault
@Immutable
public final class ImmutableSd implements Sd {

    private final @Nullable Integer sid;
    /**
     * The six mandatory fields are assigned only after every plain field. Their values come either
     * from the builder or from the interface default, and both paths go through initShim.
     */
    private final SensorModel sensorModel;
    private final @Nullable Integer timeResolution;
    private final TimeQuality timeQuality;
    private final TimeNanos time;
    private final @Nullable Angle azimuth;
    private final @Nullable Angle elevationAngle;
    private final @Nullable Integer multiplicity;
    private final @Nullable SensorSignalStrength signal;
    private final @Nullable Boolean isBad;
    private final @Nullable Boolean isOverrange;
    private final @Nullable Boolean isSimulated;
    private final LightningClassification eventType;
    private final @Nullable Boolean isThreeD;
    private final @Nullable DeltaNanos peakToZero;
    private final @Nullable DeltaNanos riseTime;
    private final @Nullable Float maxRateRise;
    private final @Nullable Float eFieldPeak;
    private final @Nullable Float eFieldStatic;
    private final @Nullable Integer hardwareID;
    private final MeasurementType measurementType;
    private final @Nullable Distance estimatedDistance;
    private final @Nullable Float correlationCoef;
    private final @Nullable DeltaNanos delayTime;
    private final @Nullable Integer fitIndex;
    private final @Nullable TimeNanos estimatedTime;
    private final @Nullable Boolean isOnsetApplied;
    private final @Nullable DeltaNanos onsetCorrection;
    private final PolarityType polarityType;
    private final @Nullable WaveformData waveform;
    private final @Nullable Long algorithmFlags;
    private final @Nullable DeltaNanos communicationsDelay;

    /**
     * Builds an instance from builder state. Every optional attribute is copied as it stands. Each
     * mandatory attribute takes the builder value when one was set; otherwise it is computed from
     * the Sd interface default. A default that returns null throws NullPointerException naming the
     * attribute. Defaults that depend on each other in a loop throw IllegalStateException.
     */
    private ImmutableSd(ImmutableSd.Builder builder) {
        // Plain fields are assigned before any default is computed. A default method that reads an
        // optional attribute such as getSid() therefore sees the builder's value. If these
        // assignments moved below the shim calls, such a default would see an empty Optional.
        this.sid = builder.sid;
        this.timeResolution = builder.timeResolution;
        this.azimuth = builder.azimuth;
        this.elevationAngle = builder.elevationAngle;
        this.multiplicity = builder.multiplicity;
        this.signal = builder.signal;
        this.isBad = builder.isBad;
        this.isOverrange = builder.isOverrange;
        this.isSimulated = builder.isSimulated;
        this.isThreeD = builder.isThreeD;
        this.peakToZero = builder.peakToZero;
        this.riseTime = builder.riseTime;
        this.maxRateRise = builder.maxRateRise;
        this.eFieldPeak = builder.eFieldPeak;
        this.eFieldStatic = builder.eFieldStatic;
        this.hardwareID = builder.hardwareID;
        this.estimatedDistance = builder.estimatedDistance;
        this.correlationCoef = builder.correlationCoef;
        this.delayTime = builder.delayTime;
        this.fitIndex = builder.fitIndex;
        this.estimatedTime = builder.estimatedTime;
        this.isOnsetApplied = builder.isOnsetApplied;
        this.onsetCorrection = builder.onsetCorrection;
        this.waveform = builder.waveform;
        this.algorithmFlags = builder.algorithmFlags;
        this.communicationsDelay = builder.communicationsDelay;
        // A value set on the builder marks that attribute INITIALIZED in the shim, so its
        // interface default is never called. A builder value always wins over the default.
        if (builder.sensorModel != null) {
            initShim.sensorModel(builder.sensorModel);
        }
        if (builder.timeQuality != null) {
            initShim.timeQuality(builder.timeQuality);
        }
        if (builder.time != null) {
            initShim.time(builder.time);
        }
        if (builder.eventType != null) {
            initShim.eventType(builder.eventType);
        }
        if (builder.measurementType != null) {
            initShim.measurementType(builder.measurementType);
        }
        if (builder.polarityType != null) {
            initShim.polarityType(builder.polarityType);
        }
        // Order matters only for attributes left unset. Reading sensorModel first can trigger
        // other defaults through the shim, and a default that reads another mandatory attribute
        // gets it resolved on demand. Any mandatory getter called here, or from a default, must go
        // through the shim, because these final fields are still unassigned at this point.
        this.sensorModel = initShim.getSensorModel();
        this.timeQuality = initShim.getTimeQuality();
        this.time = initShim.getTime();
        this.eventType = initShim.getEventType();
        this.measurementType = initShim.getMeasurementType();
        this.polarityType = initShim.getPolarityType();
        // Once the shim is dropped, every mandatory getter reads its final field directly. The
        // shim's stage state is needed only while the constructor runs.
        this.initShim = null;
    }

    /**
     * Positional constructor used only by the with-methods. The arguments arrive already resolved
     * from an existing instance, so no default is recomputed. Several neighbouring parameters
     * share a type (Angle, DeltaNanos, Float, Integer, Boolean). Passing them in the wrong order
     * still compiles and silently swaps values, so every call must follow the field order exactly.
     */
    private ImmutableSd(
            @Nullable Integer sid,
            SensorModel sensorModel,
            @Nullable Integer timeResolution,
            TimeQuality timeQuality,
            TimeNanos time,
            @Nullable Angle azimuth,
            @Nullable Angle elevationAngle,
            @Nullable Integer multiplicity,
            @Nullable SensorSignalStrength signal,
            @Nullable Boolean isBad,
            @Nullable Boolean isOverrange,
            @Nullable Boolean isSimulated,
            LightningClassification eventType,
            @Nullable Boolean isThreeD,
            @Nullable DeltaNanos peakToZero,
            @Nullable DeltaNanos riseTime,
            @Nullable Float maxRateRise,
            @Nullable Float eFieldPeak,
            @Nullable Float eFieldStatic,
            @Nullable Integer hardwareID,
            MeasurementType measurementType,
            @Nullable Distance estimatedDistance,
            @Nullable Float correlationCoef,
            @Nullable DeltaNanos delayTime,
            @Nullable Integer fitIndex,
            @Nullable TimeNanos estimatedTime,
            @Nullable Boolean isOnsetApplied,
            @Nullable DeltaNanos onsetCorrection,
            PolarityType polarityType,
            @Nullable WaveformData waveform,
            @Nullable Long algorithmFlags,
            @Nullable DeltaNanos communicationsDelay) {
        this.sid = sid;
        this.sensorModel = sensorModel;
        this.timeResolution = timeResolution;
        this.timeQuality = timeQuality;
        this.time = time;
        this.azimuth = azimuth;
        this.elevationAngle = elevationAngle;
        this.multiplicity = multiplicity;
        this.signal = signal;
        this.isBad = isBad;
        this.isOverrange = isOverrange;
        this.isSimulated = isSimulated;
        this.eventType = eventType;
        this.isThreeD = isThreeD;
        this.peakToZero = peakToZero;
        this.riseTime = riseTime;
        this.maxRateRise = maxRateRise;
        this.eFieldPeak = eFieldPeak;
        this.eFieldStatic = eFieldStatic;
        this.hardwareID = hardwareID;
        this.measurementType = measurementType;
        this.estimatedDistance = estimatedDistance;
        this.correlationCoef = correlationCoef;
        this.delayTime = delayTime;
        this.fitIndex = fitIndex;
        this.estimatedTime = estimatedTime;
        this.isOnsetApplied = isOnsetApplied;
        this.onsetCorrection = onsetCorrection;
        this.polarityType = polarityType;
        this.waveform = waveform;
        this.algorithmFlags = algorithmFlags;
        this.communicationsDelay = communicationsDelay;
        // Values came from an instance whose mandatory attributes are already non-null. No default
        // has to be resolved, so the shim created by the field initializer is discarded unused.
        this.initShim = null;
    }

    /**
     * Per-attribute resolution state inside InitShim. INITIALIZING marks an attribute whose
     * default is being computed right now. Meeting it again during that computation means the
     * defaults form a loop. The three values only need to be distinct.
     */
    private static final int STAGE_INITIALIZING = -1;
    private static final int STAGE_UNINITIALIZED = 0;
    private static final int STAGE_INITIALIZED = 1;
    /**
     * Created by the field initializer before either constructor body runs, and set to null as the
     * last step of both. The mandatory getters read it once into a local, so the null test and the
     * call that follows use the same reference.
     */
    private transient volatile InitShim initShim = new InitShim();

    /**
     * Non-static inner class, so it can call the outer instance's get...Initialize methods. It
     * holds one value and one stage per mandatory attribute. Each getter resolves its attribute at
     * most once and caches the result, so a default is never evaluated twice during one
     * construction.
     */
    private final class InitShim {
        private int sensorModelBuildStage = STAGE_UNINITIALIZED;
        private SensorModel sensorModel;

        /**
         * Returns the builder value when one was set. Otherwise it computes the interface default
         * on first call, caches it, and returns the cached value on later calls.
         */
        SensorModel getSensorModel() {
            // Reaching this means the sensorModel default, directly or through other defaults,
            // asked for sensorModel again. Continuing would recurse without end, so it fails with
            // the list of attributes still being computed.
            if (sensorModelBuildStage == STAGE_INITIALIZING) {
                throw new IllegalStateException(formatInitCycleMessage());
            }
            if (sensorModelBuildStage == STAGE_UNINITIALIZED) {
                // Marked before the default runs, so a re-entrant call from inside the default
                // hits the cycle check above instead of recursing.
                sensorModelBuildStage = STAGE_INITIALIZING;
                // A null default is rejected here with the attribute name as the message. The
                // exception leaves the stage at INITIALIZING, but it propagates out of the
                // constructor, so no instance is produced.
                this.sensorModel = Objects.requireNonNull(ImmutableSd.this.getSensorModelInitialize(), "sensorModel");
                sensorModelBuildStage = STAGE_INITIALIZED;
            }
            return this.sensorModel;
        }

        /**
         * Called only from the builder constructor with a value the builder setter already checked
         * for null. Marking INITIALIZED means the getter returns this value and never calls the
         * default.
         */
        void sensorModel(SensorModel sensorModel) {
            this.sensorModel = sensorModel;
            sensorModelBuildStage = STAGE_INITIALIZED;
        }

        private int timeQualityBuildStage = STAGE_UNINITIALIZED;
        private TimeQuality timeQuality;

        /**
         * Same resolve-once and cycle-detection scheme as getSensorModel, applied to timeQuality.
         */
        TimeQuality getTimeQuality() {
            if (timeQualityBuildStage == STAGE_INITIALIZING) {
                throw new IllegalStateException(formatInitCycleMessage());
            }
            if (timeQualityBuildStage == STAGE_UNINITIALIZED) {
                timeQualityBuildStage = STAGE_INITIALIZING;
                // A null from the interface default throws NullPointerException with the message
                // "timeQuality".
                this.timeQuality = Objects.requireNonNull(ImmutableSd.this.getTimeQualityInitialize(), "timeQuality");
                timeQualityBuildStage = STAGE_INITIALIZED;
            }
            return this.timeQuality;
        }

        /**
         * A builder-supplied timeQuality suppresses the default entirely.
         */
        void timeQuality(TimeQuality timeQuality) {
            this.timeQuality = timeQuality;
            timeQualityBuildStage = STAGE_INITIALIZED;
        }

        private int timeBuildStage = STAGE_UNINITIALIZED;
        private TimeNanos time;

        /**
         * Same scheme for time. A default that reads getTime() while time itself is INITIALIZING
         * triggers the cycle error.
         */
        TimeNanos getTime() {
            if (timeBuildStage == STAGE_INITIALIZING) {
                throw new IllegalStateException(formatInitCycleMessage());
            }
            if (timeBuildStage == STAGE_UNINITIALIZED) {
                timeBuildStage = STAGE_INITIALIZING;
                // A null default for time throws NullPointerException with the message "time".
                this.time = Objects.requireNonNull(ImmutableSd.this.getTimeInitialize(), "time");
                timeBuildStage = STAGE_INITIALIZED;
            }
            return this.time;
        }

        /**
         * A builder-supplied time suppresses the default entirely. Builder.from fills time from
         * the source, so copies never compute it.
         */
        void time(TimeNanos time) {
            this.time = time;
            timeBuildStage = STAGE_INITIALIZED;
        }

        private int eventTypeBuildStage = STAGE_UNINITIALIZED;
        private LightningClassification eventType;

        /**
         * Same scheme for eventType.
         */
        LightningClassification getEventType() {
            if (eventTypeBuildStage == STAGE_INITIALIZING) {
                throw new IllegalStateException(formatInitCycleMessage());
            }
            if (eventTypeBuildStage == STAGE_UNINITIALIZED) {
                eventTypeBuildStage = STAGE_INITIALIZING;
                // A null default for eventType throws NullPointerException with the message
                // "eventType".
                this.eventType = Objects.requireNonNull(ImmutableSd.this.getEventTypeInitialize(), "eventType");
                eventTypeBuildStage = STAGE_INITIALIZED;
            }
            return this.eventType;
        }

        void eventType(LightningClassification eventType) {
            this.eventType = eventType;
            eventTypeBuildStage = STAGE_INITIALIZED;
        }

        private int measurementTypeBuildStage = STAGE_UNINITIALIZED;
        private MeasurementType measurementType;

        /**
         * Same scheme for measurementType.
         */
        MeasurementType getMeasurementType() {
            if (measurementTypeBuildStage == STAGE_INITIALIZING) {
                throw new IllegalStateException(formatInitCycleMessage());
            }
            if (measurementTypeBuildStage == STAGE_UNINITIALIZED) {
                measurementTypeBuildStage = STAGE_INITIALIZING;
                // A null default for measurementType throws NullPointerException with the message
                // "measurementType".
                this.measurementType = Objects.requireNonNull(ImmutableSd.this.getMeasurementTypeInitialize(), "measurementType");
                measurementTypeBuildStage = STAGE_INITIALIZED;
            }
            return this.measurementType;
        }

        void measurementType(MeasurementType measurementType) {
            this.measurementType = measurementType;
            measurementTypeBuildStage = STAGE_INITIALIZED;
        }

        private int polarityTypeBuildStage = STAGE_UNINITIALIZED;
        private PolarityType polarityType;

        /**
         * Same scheme for polarityType.
         */
        PolarityType getPolarityType() {
            if (polarityTypeBuildStage == STAGE_INITIALIZING) {
                throw new IllegalStateException(formatInitCycleMessage());
            }
            if (polarityTypeBuildStage == STAGE_UNINITIALIZED) {
                polarityTypeBuildStage = STAGE_INITIALIZING;
                // A null default for polarityType throws NullPointerException with the message
                // "polarityType".
                this.polarityType = Objects.requireNonNull(ImmutableSd.this.getPolarityTypeInitialize(), "polarityType");
                polarityTypeBuildStage = STAGE_INITIALIZED;
            }
            return this.polarityType;
        }

        void polarityType(PolarityType polarityType) {
            this.polarityType = polarityType;
            polarityTypeBuildStage = STAGE_INITIALIZED;
        }

        /**
         * Lists every attribute whose default is still being computed, in the fixed order below,
         * not in the order the loop was entered. For example, if the time default reads
         * getEventType() and the eventType default reads getTime(), the message is "Cannot build
         * Sd, attribute initializers form cycle[time, eventType]". The bracketed part is
         * ArrayList's own string form.
         */
        private String formatInitCycleMessage() {
            ArrayList<String> attributes = new ArrayList<>();
            if (sensorModelBuildStage == STAGE_INITIALIZING) attributes.add("sensorModel");
            if (timeQualityBuildStage == STAGE_INITIALIZING) attributes.add("timeQuality");
            if (timeBuildStage == STAGE_INITIALIZING) attributes.add("time");
            if (eventTypeBuildStage == STAGE_INITIALIZING) attributes.add("eventType");
            if (measurementTypeBuildStage == STAGE_INITIALIZING) attributes.add("measurementType");
            if (polarityTypeBuildStage == STAGE_INITIALIZING) attributes.add("polarityType");
            // Attributes not taking part in the loop are left out, because only the ones caught
            // mid-computation are still at INITIALIZING.
            return "Cannot build Sd, attribute initializers form cycle" + attributes;
        }
    }

    /**
     * Sd.super can only be called from a class that implements Sd. InitShim does not implement Sd,
     * so these bridges live on the outer class and the shim calls them.
     */
    private SensorModel getSensorModelInitialize() {
        return Sd.super.getSensorModel();
    }

    /**
     * Bridge to the Sd default for timeQuality. It is called at most once per construction, and
     * only when the builder left timeQuality unset.
     */
    private TimeQuality getTimeQualityInitialize() {
        return Sd.super.getTimeQuality();
    }

    /**
     * Bridge to the Sd default for time. It is called only when the builder left time unset.
     */
    private TimeNanos getTimeInitialize() {
        return Sd.super.getTime();
    }

    /**
     * Bridge to the Sd default for eventType. It is called only when the builder left eventType
     * unset.
     */
    private LightningClassification getEventTypeInitialize() {
        return Sd.super.getEventType();
    }

    /**
     * Bridge to the Sd default for measurementType. It is called only when the builder left
     * measurementType unset.
     */
    private MeasurementType getMeasurementTypeInitialize() {
        return Sd.super.getMeasurementType();
    }

    /**
     * Bridge to the Sd default for polarityType. It is called only when the builder left
     * polarityType unset.
     */
    private PolarityType getPolarityTypeInitialize() {
        return Sd.super.getPolarityType();
    }

    /**
     * @return The value of the {@code sid} attribute
     */
    @Override
    public Optional<Integer> getSid() {
        // A null field becomes Optional.empty(). Each call allocates a new Optional, so callers
        // should compare contents, not references.
        return Optional.ofNullable(sid);
    }

    /**
     * @return The value of the {@code sensorModel} attribute
     */
    @Override
    public SensorModel getSensorModel() {
        // While a constructor is still running, the shim answers and may compute the default.
        // After construction the shim is null and the final field is returned.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getSensorModel()
                : this.sensorModel;
    }

    /**
     * @return The value of the {@code timeResolution} attribute
     */
    @Override
    public Optional<Integer> getTimeResolution() {
        return Optional.ofNullable(timeResolution);
    }

    /**
     * @return The value of the {@code timeQuality} attribute
     */
    @Override
    public TimeQuality getTimeQuality() {
        // Routed through the shim during construction for the same reason as getSensorModel.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getTimeQuality()
                : this.timeQuality;
    }

    /**
     * @return The value of the {@code time} attribute
     */
    @Override
    public TimeNanos getTime() {
        // Routed through the shim during construction, because time can be requested by another
        // attribute's default before the field is set.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getTime()
                : this.time;
    }

    /**
     * @return The value of the {@code azimuth} attribute
     */
    @Override
    public Optional<Angle> getAzimuth() {
        return Optional.ofNullable(azimuth);
    }

    /**
     * @return The value of the {@code elevationAngle} attribute
     */
    @Override
    public Optional<Angle> getElevationAngle() {
        return Optional.ofNullable(elevationAngle);
    }

    /**
     * @return The value of the {@code multiplicity} attribute
     */
    @Override
    public Optional<Integer> getMultiplicity() {
        return Optional.ofNullable(multiplicity);
    }

    /**
     * @return The value of the {@code signal} attribute
     */
    @Override
    public Optional<SensorSignalStrength> getSignal() {
        return Optional.ofNullable(signal);
    }

    /**
     * @return The value of the {@code isBad} attribute
     */
    @Override
    public Optional<Boolean> isBad() {
        return Optional.ofNullable(isBad);
    }

    /**
     * @return The value of the {@code isOverrange} attribute
     */
    @Override
    public Optional<Boolean> isOverrange() {
        return Optional.ofNullable(isOverrange);
    }

    /**
     * @return The value of the {@code isSimulated} attribute
     */
    @Override
    public Optional<Boolean> isSimulated() {
        return Optional.ofNullable(isSimulated);
    }

    /**
     * @return The value of the {@code eventType} attribute
     */
    @Override
    public LightningClassification getEventType() {
        // Routed through the shim during construction. After construction this is a plain field
        // read.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getEventType()
                : this.eventType;
    }

    /**
     * @return The value of the {@code isThreeD} attribute
     */
    @Override
    public Optional<Boolean> isThreeD() {
        return Optional.ofNullable(isThreeD);
    }

    /**
     * @return The value of the {@code peakToZero} attribute
     */
    @Override
    public Optional<DeltaNanos> getPeakToZero() {
        return Optional.ofNullable(peakToZero);
    }

    /**
     * @return The value of the {@code riseTime} attribute
     */
    @Override
    public Optional<DeltaNanos> getRiseTime() {
        return Optional.ofNullable(riseTime);
    }

    /**
     * @return The value of the {@code maxRateRise} attribute
     */
    @Override
    public Optional<Float> getMaxRateRise() {
        return Optional.ofNullable(maxRateRise);
    }

    /**
     * @return The value of the {@code eFieldPeak} attribute
     */
    @Override
    public Optional<Float> getEFieldPeak() {
        return Optional.ofNullable(eFieldPeak);
    }

    /**
     * @return The value of the {@code eFieldStatic} attribute
     */
    @Override
    public Optional<Float> getEFieldStatic() {
        return Optional.ofNullable(eFieldStatic);
    }

    /**
     * @return The value of the {@code hardwareID} attribute
     */
    @Override
    public Optional<Integer> getHardwareID() {
        return Optional.ofNullable(hardwareID);
    }

    /**
     * @return The value of the {@code measurementType} attribute
     */
    @Override
    public MeasurementType getMeasurementType() {
        // Routed through the shim during construction. After construction this is a plain field
        // read.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getMeasurementType()
                : this.measurementType;
    }

    /**
     * @return The value of the {@code estimatedDistance} attribute
     */
    @Override
    public Optional<Distance> getEstimatedDistance() {
        return Optional.ofNullable(estimatedDistance);
    }

    /**
     * @return The value of the {@code correlationCoef} attribute
     */
    @Override
    public Optional<Float> getCorrelationCoef() {
        return Optional.ofNullable(correlationCoef);
    }

    /**
     * @return The value of the {@code delayTime} attribute
     */
    @Override
    public Optional<DeltaNanos> getDelayTime() {
        return Optional.ofNullable(delayTime);
    }

    /**
     * @return The value of the {@code fitIndex} attribute
     */
    @Override
    public Optional<Integer> getFitIndex() {
        return Optional.ofNullable(fitIndex);
    }

    /**
     * @return The value of the {@code estimatedTime} attribute
     */
    @Override
    public Optional<TimeNanos> getEstimatedTime() {
        return Optional.ofNullable(estimatedTime);
    }

    /**
     * @return The value of the {@code isOnsetApplied} attribute
     */
    @Override
    public Optional<Boolean> isOnsetApplied() {
        return Optional.ofNullable(isOnsetApplied);
    }

    /**
     * @return The value of the {@code onsetCorrection} attribute
     */
    @Override
    public Optional<DeltaNanos> getOnsetCorrection() {
        return Optional.ofNullable(onsetCorrection);
    }

    /**
     * @return The value of the {@code polarityType} attribute
     */
    @Override
    public PolarityType getPolarityType() {
        // Routed through the shim during construction. After construction this is a plain field
        // read.
        InitShim shim = this.initShim;
        return shim != null
                ? shim.getPolarityType()
                : this.polarityType;
    }

    /**
     * @return The value of the {@code waveform} attribute
     */
    @Override
    public Optional<WaveformData> getWaveform() {
        return Optional.ofNullable(waveform);
    }

    /**
     * @return The value of the {@code algorithmFlags} attribute
     */
    @Override
    public Optional<Long> getAlgorithmFlags() {
        return Optional.ofNullable(algorithmFlags);
    }

    /**
     * @return The value of the {@code communicationsDelay} attribute
     */
    @Override
    public Optional<DeltaNanos> getCommunicationsDelay() {
        return Optional.ofNullable(communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getSid() sid} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for sid
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withSid(int value) {
        // The primitive argument is boxed so it can be compared with the nullable field.
        // Objects.equals on Integer compares numeric value. Setting sid to 7 on an instance whose
        // sid is already 7 returns this. An absent sid never equals a boxed value, so it always
        // yields a copy.
        @Nullable Integer newValue = value;
        if (Objects.equals(this.sid, newValue)) return this;
        // Every other attribute is carried over by reference, and no interface default is
        // recomputed for the copy.
        return new ImmutableSd(
                newValue,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getSid() sid} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for sid
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withSid(Optional<Integer> optional) {
        // An empty Optional clears sid. If sid was already absent, both sides are null and this is
        // returned unchanged. A null Optional argument throws NullPointerException when orElse is
        // called.
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.sid, value)) return this;
        return new ImmutableSd(
                value,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getSensorModel() sensorModel} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for sensorModel
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withSensorModel(SensorModel value) {
        // The identity test runs before the null check. Because the current sensorModel is never
        // null, passing null never matches and always reaches requireNonNull, which throws with
        // the message "sensorModel".
        if (this.sensorModel == value) return this;
        SensorModel newValue = Objects.requireNonNull(value, "sensorModel");
        // The new sensorModel is stored as given. The interface default is not consulted, even if
        // it would compute a different value.
        return new ImmutableSd(
                this.sid,
                newValue,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getTimeResolution() timeResolution} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for timeResolution
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withTimeResolution(int value) {
        // Boxed and compared by value, like withSid(int). Re-setting the same timeResolution
        // returns this, so callers can chain unconditional updates cheaply.
        @Nullable Integer newValue = value;
        if (Objects.equals(this.timeResolution, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                newValue,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getTimeResolution() timeResolution} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for timeResolution
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withTimeResolution(Optional<Integer> optional) {
        // Optional.empty() clears timeResolution, and it returns this only when timeResolution was
        // already absent.
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.timeResolution, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                value,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getTimeQuality() timeQuality} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for timeQuality
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withTimeQuality(TimeQuality value) {
        // Identity comparison first. Passing null fails in requireNonNull with the message
        // "timeQuality", because the stored value is never null.
        if (this.timeQuality == value) return this;
        TimeQuality newValue = Objects.requireNonNull(value, "timeQuality");
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                newValue,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getTime() time} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for time
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withTime(TimeNanos value) {
        // Identity comparison first. A TimeNanos equal to the current one but held in a different
        // object still produces a new instance.
        if (this.time == value) return this;
        // Null fails here with the message "time". It never reaches the identity test as a match,
        // because time is never null.
        TimeNanos newValue = Objects.requireNonNull(value, "time");
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                newValue,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getAzimuth() azimuth} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for azimuth
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withAzimuth(Angle value) {
        // The null check comes first here, so passing null throws even when azimuth is currently
        // absent. To clear azimuth, use the Optional overload with Optional.empty().
        Angle newValue = Objects.requireNonNull(value, "azimuth");
        // Identity, not equals. An equal Angle in a distinct object yields a new instance that is
        // equal to this one.
        if (this.azimuth == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                newValue,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getAzimuth() azimuth} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for azimuth
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withAzimuth(Optional<? extends Angle> optional) {
        // Compares by identity. An empty Optional against an absent azimuth returns this. An
        // Optional holding an equal but distinct Angle yields a new, equal instance.
        @Nullable Angle value = optional.orElse(null);
        if (this.azimuth == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                value,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getElevationAngle() elevationAngle} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for elevationAngle
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withElevationAngle(Angle value) {
        // Null throws with the message "elevationAngle" even when the attribute is absent.
        // Clearing works only through the Optional overload.
        Angle newValue = Objects.requireNonNull(value, "elevationAngle");
        // Identity comparison: the same Angle object returns this, while an equal copy of it
        // produces a new instance.
        if (this.elevationAngle == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                newValue,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getElevationAngle() elevationAngle} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for elevationAngle
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withElevationAngle(Optional<? extends Angle> optional) {
        // Identity comparison on the unwrapped value. Both-null, meaning empty and already absent,
        // returns this.
        @Nullable Angle value = optional.orElse(null);
        if (this.elevationAngle == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                value,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getMultiplicity() multiplicity} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for multiplicity
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withMultiplicity(int value) {
        // Value comparison after boxing. Setting multiplicity to its current number returns this.
        // Any change, including 0 against an absent value, yields a copy.
        @Nullable Integer newValue = value;
        if (Objects.equals(this.multiplicity, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                newValue,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getMultiplicity() multiplicity} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for multiplicity
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withMultiplicity(Optional<Integer> optional) {
        // Optional.empty() clears multiplicity. Objects.equals treats two nulls as equal, so
        // clearing an already-absent value returns this.
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.multiplicity, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                value,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getSignal() signal} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for signal
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withSignal(SensorSignalStrength value) {
        // Null throws with the message "signal" before any comparison. Use the Optional overload
        // to clear.
        SensorSignalStrength newValue = Objects.requireNonNull(value, "signal");
        // Identity comparison: passing back the SensorSignalStrength object this instance already
        // holds returns this.
        if (this.signal == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                newValue,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getSignal() signal} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for signal
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withSignal(Optional<? extends SensorSignalStrength> optional) {
        // Identity comparison after unwrapping. Only an empty Optional against an absent signal,
        // or the very same object, returns this.
        @Nullable SensorSignalStrength value = optional.orElse(null);
        if (this.signal == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                value,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#isBad() isBad} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for isBad
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withIsBad(boolean value) {
        // Boxed to Boolean, and Objects.equals compares the truth value. withIsBad(true) on an
        // instance whose isBad is already true returns this. The same call on an absent isBad
        // yields a copy.
        @Nullable Boolean newValue = value;
        if (Objects.equals(this.isBad, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                newValue,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#isBad() isBad} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for isBad
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withIsBad(Optional<Boolean> optional) {
        // An empty Optional clears isBad. It returns this only when isBad was already absent or
        // already holds the same truth value.
        @Nullable Boolean value = optional.orElse(null);
        if (Objects.equals(this.isBad, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                value,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#isOverrange() isOverrange} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for isOverrange
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withIsOverrange(boolean value) {
        // Boxed and compared by truth value. An absent isOverrange never matches, so the first
        // explicit set always copies.
        @Nullable Boolean newValue = value;
        if (Objects.equals(this.isOverrange, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                newValue,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#isOverrange() isOverrange} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for isOverrange
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withIsOverrange(Optional<Boolean> optional) {
        // An empty Optional clears isOverrange. Equal truth values, or both absent, return this.
        @Nullable Boolean value = optional.orElse(null);
        if (Objects.equals(this.isOverrange, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                value,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#isSimulated() isSimulated} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for isSimulated
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withIsSimulated(boolean value) {
        // Boxed and compared by truth value, as in withIsBad(boolean).
        @Nullable Boolean newValue = value;
        if (Objects.equals(this.isSimulated, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                newValue,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#isSimulated() isSimulated} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for isSimulated
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withIsSimulated(Optional<Boolean> optional) {
        // An empty Optional clears isSimulated. A null Optional argument throws
        // NullPointerException from orElse.
        @Nullable Boolean value = optional.orElse(null);
        if (Objects.equals(this.isSimulated, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                value,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getEventType() eventType} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for eventType
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withEventType(LightningClassification value) {
        // Identity comparison first. Passing null throws with the message "eventType", because the
        // stored eventType is never null.
        if (this.eventType == value) return this;
        LightningClassification newValue = Objects.requireNonNull(value, "eventType");
        // The copy keeps the given eventType regardless of what the interface default would
        // compute.
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                newValue,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#isThreeD() isThreeD} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for isThreeD
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withIsThreeD(boolean value) {
        // Boxed and compared by truth value. Re-setting the same isThreeD returns this.
        @Nullable Boolean newValue = value;
        if (Objects.equals(this.isThreeD, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                newValue,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#isThreeD() isThreeD} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for isThreeD
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withIsThreeD(Optional<Boolean> optional) {
        // An empty Optional clears isThreeD. Both-absent returns this.
        @Nullable Boolean value = optional.orElse(null);
        if (Objects.equals(this.isThreeD, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                value,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getPeakToZero() peakToZero} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for peakToZero
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withPeakToZero(DeltaNanos value) {
        // The null check comes first, so null throws with the message "peakToZero" even when the
        // attribute is absent.
        DeltaNanos newValue = Objects.requireNonNull(value, "peakToZero");
        // Identity comparison. An equal DeltaNanos held in another object still yields a copy.
        if (this.peakToZero == newValue) return this;
        // peakToZero and riseTime are adjacent DeltaNanos parameters. Swapping them compiles and
        // silently exchanges the two values.
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                newValue,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getPeakToZero() peakToZero} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for peakToZero
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withPeakToZero(Optional<? extends DeltaNanos> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent peakToZero returns
        // this.
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.peakToZero == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                value,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getRiseTime() riseTime} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for riseTime
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withRiseTime(DeltaNanos value) {
        // Null throws with the message "riseTime" before the comparison. Clear through the
        // Optional overload.
        DeltaNanos newValue = Objects.requireNonNull(value, "riseTime");
        // Identity comparison: only the identical DeltaNanos object returns this.
        if (this.riseTime == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                newValue,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getRiseTime() riseTime} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for riseTime
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withRiseTime(Optional<? extends DeltaNanos> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent riseTime returns
        // this.
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.riseTime == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                value,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getMaxRateRise() maxRateRise} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for maxRateRise
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withMaxRateRise(float value) {
        // Boxed to Float, and Float.equals compares bit patterns. NaN therefore matches a stored
        // NaN and returns this, while 0.0f and -0.0f count as different and produce a copy.
        @Nullable Float newValue = value;
        if (Objects.equals(this.maxRateRise, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                newValue,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getMaxRateRise() maxRateRise} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for maxRateRise
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withMaxRateRise(Optional<Float> optional) {
        // Same Float rules as the primitive overload: NaN equals NaN, and 0.0f differs from -0.0f.
        // An empty Optional clears maxRateRise.
        @Nullable Float value = optional.orElse(null);
        if (Objects.equals(this.maxRateRise, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                value,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getEFieldPeak() eFieldPeak} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for eFieldPeak
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withEFieldPeak(float value) {
        // Float comparison by bit pattern. Setting eFieldPeak to -0.0f when it holds 0.0f yields a
        // new instance.
        @Nullable Float newValue = value;
        if (Objects.equals(this.eFieldPeak, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                newValue,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getEFieldPeak() eFieldPeak} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for eFieldPeak
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withEFieldPeak(Optional<Float> optional) {
        // An empty Optional clears eFieldPeak. A stored NaN compared with a new NaN returns this.
        @Nullable Float value = optional.orElse(null);
        if (Objects.equals(this.eFieldPeak, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                value,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getEFieldStatic() eFieldStatic} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for eFieldStatic
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withEFieldStatic(float value) {
        // Float comparison by bit pattern, as in withEFieldPeak(float).
        @Nullable Float newValue = value;
        if (Objects.equals(this.eFieldStatic, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                newValue,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getEFieldStatic() eFieldStatic} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for eFieldStatic
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withEFieldStatic(Optional<Float> optional) {
        // An empty Optional clears eFieldStatic. Both-absent returns this.
        @Nullable Float value = optional.orElse(null);
        if (Objects.equals(this.eFieldStatic, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                value,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getHardwareID() hardwareID} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for hardwareID
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withHardwareID(int value) {
        // Boxed and compared by value. Re-setting the same hardwareID returns this.
        @Nullable Integer newValue = value;
        if (Objects.equals(this.hardwareID, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                newValue,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getHardwareID() hardwareID} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for hardwareID
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withHardwareID(Optional<Integer> optional) {
        // An empty Optional clears hardwareID. A null Optional argument throws
        // NullPointerException from orElse.
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.hardwareID, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                value,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getMeasurementType() measurementType} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for measurementType
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withMeasurementType(MeasurementType value) {
        // Identity comparison first. Passing null throws with the message "measurementType",
        // because the stored value is never null.
        if (this.measurementType == value) return this;
        MeasurementType newValue = Objects.requireNonNull(value, "measurementType");
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                newValue,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getEstimatedDistance() estimatedDistance} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for estimatedDistance
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withEstimatedDistance(Distance value) {
        // Null throws with the message "estimatedDistance" even when the attribute is absent.
        Distance newValue = Objects.requireNonNull(value, "estimatedDistance");
        // Identity comparison. An equal Distance in another object still yields a copy.
        if (this.estimatedDistance == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                newValue,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getEstimatedDistance() estimatedDistance} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for estimatedDistance
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withEstimatedDistance(Optional<? extends Distance> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent estimatedDistance
        // returns this.
        @Nullable Distance value = optional.orElse(null);
        if (this.estimatedDistance == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                value,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getCorrelationCoef() correlationCoef} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for correlationCoef
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withCorrelationCoef(float value) {
        // Float comparison by bit pattern. A correlationCoef of NaN re-set to NaN returns this.
        @Nullable Float newValue = value;
        if (Objects.equals(this.correlationCoef, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                newValue,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getCorrelationCoef() correlationCoef} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for correlationCoef
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withCorrelationCoef(Optional<Float> optional) {
        // An empty Optional clears correlationCoef. Same Float equality rules as the primitive
        // overload.
        @Nullable Float value = optional.orElse(null);
        if (Objects.equals(this.correlationCoef, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                value,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getDelayTime() delayTime} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for delayTime
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withDelayTime(DeltaNanos value) {
        // Null throws with the message "delayTime" before the comparison.
        DeltaNanos newValue = Objects.requireNonNull(value, "delayTime");
        // Identity comparison: only the identical DeltaNanos object returns this.
        if (this.delayTime == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                newValue,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getDelayTime() delayTime} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for delayTime
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withDelayTime(Optional<? extends DeltaNanos> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent delayTime returns
        // this.
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.delayTime == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                value,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getFitIndex() fitIndex} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for fitIndex
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withFitIndex(int value) {
        // Boxed and compared by value. Re-setting the same fitIndex returns this.
        @Nullable Integer newValue = value;
        if (Objects.equals(this.fitIndex, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                newValue,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getFitIndex() fitIndex} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for fitIndex
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withFitIndex(Optional<Integer> optional) {
        // An empty Optional clears fitIndex. Both-absent returns this.
        @Nullable Integer value = optional.orElse(null);
        if (Objects.equals(this.fitIndex, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                value,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getEstimatedTime() estimatedTime} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for estimatedTime
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withEstimatedTime(TimeNanos value) {
        // Null throws with the message "estimatedTime" even when the attribute is absent.
        TimeNanos newValue = Objects.requireNonNull(value, "estimatedTime");
        // Identity comparison. An equal TimeNanos in a different object produces a new instance.
        if (this.estimatedTime == newValue) return this;
        // time and estimatedTime are both TimeNanos but sit far apart in the argument list. Keep
        // estimatedTime in its own slot.
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                newValue,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getEstimatedTime() estimatedTime} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for estimatedTime
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withEstimatedTime(Optional<? extends TimeNanos> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent estimatedTime
        // returns this.
        @Nullable TimeNanos value = optional.orElse(null);
        if (this.estimatedTime == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                value,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#isOnsetApplied() isOnsetApplied} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for isOnsetApplied
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withIsOnsetApplied(boolean value) {
        // Boxed and compared by truth value. Re-setting the same isOnsetApplied returns this.
        @Nullable Boolean newValue = value;
        if (Objects.equals(this.isOnsetApplied, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                newValue,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#isOnsetApplied() isOnsetApplied} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for isOnsetApplied
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withIsOnsetApplied(Optional<Boolean> optional) {
        // An empty Optional clears isOnsetApplied. It changes only that flag: onsetCorrection is
        // carried over untouched.
        @Nullable Boolean value = optional.orElse(null);
        if (Objects.equals(this.isOnsetApplied, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                value,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getOnsetCorrection() onsetCorrection} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for onsetCorrection
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withOnsetCorrection(DeltaNanos value) {
        // Null throws with the message "onsetCorrection" before the comparison.
        DeltaNanos newValue = Objects.requireNonNull(value, "onsetCorrection");
        // Identity comparison: only the identical DeltaNanos object returns this.
        if (this.onsetCorrection == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                newValue,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getOnsetCorrection() onsetCorrection} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for onsetCorrection
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withOnsetCorrection(Optional<? extends DeltaNanos> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent onsetCorrection
        // returns this.
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.onsetCorrection == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                value,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getPolarityType() polarityType} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for polarityType
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withPolarityType(PolarityType value) {
        // Identity comparison first. Passing null throws with the message "polarityType", because
        // the stored value is never null.
        if (this.polarityType == value) return this;
        PolarityType newValue = Objects.requireNonNull(value, "polarityType");
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                newValue,
                this.waveform,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getWaveform() waveform} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for waveform
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withWaveform(WaveformData value) {
        // Null throws with the message "waveform" even when the attribute is absent. Clear through
        // the Optional overload.
        WaveformData newValue = Objects.requireNonNull(value, "waveform");
        // Identity comparison. A WaveformData equal to the current one but held in another object
        // yields a copy that shares the new reference.
        if (this.waveform == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                newValue,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getWaveform() waveform} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for waveform
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withWaveform(Optional<? extends WaveformData> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent waveform returns
        // this.
        @Nullable WaveformData value = optional.orElse(null);
        if (this.waveform == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                value,
                this.algorithmFlags,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getAlgorithmFlags() algorithmFlags} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for algorithmFlags
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withAlgorithmFlags(long value) {
        // Boxed to Long and compared by value. Re-setting the same flag word returns this.
        @Nullable Long newValue = value;
        if (Objects.equals(this.algorithmFlags, newValue)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                newValue,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getAlgorithmFlags() algorithmFlags} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for algorithmFlags
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withAlgorithmFlags(Optional<Long> optional) {
        // An empty Optional clears algorithmFlags. Both-absent returns this.
        @Nullable Long value = optional.orElse(null);
        if (Objects.equals(this.algorithmFlags, value)) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                value,
                this.communicationsDelay);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link Sd#getCommunicationsDelay() communicationsDelay} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for communicationsDelay
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableSd withCommunicationsDelay(DeltaNanos value) {
        // Null throws with the message "communicationsDelay" before the comparison.
        DeltaNanos newValue = Objects.requireNonNull(value, "communicationsDelay");
        // Identity comparison: only the identical DeltaNanos object returns this.
        if (this.communicationsDelay == newValue) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link Sd#getCommunicationsDelay() communicationsDelay} attribute.
     * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
     * @param optional A value for communicationsDelay
     * @return A modified copy of {@code this} object
     */
    public final ImmutableSd withCommunicationsDelay(Optional<? extends DeltaNanos> optional) {
        // Identity comparison on the unwrapped value. Empty against an absent communicationsDelay
        // returns this.
        @Nullable DeltaNanos value = optional.orElse(null);
        if (this.communicationsDelay == value) return this;
        return new ImmutableSd(
                this.sid,
                this.sensorModel,
                this.timeResolution,
                this.timeQuality,
                this.time,
                this.azimuth,
                this.elevationAngle,
                this.multiplicity,
                this.signal,
                this.isBad,
                this.isOverrange,
                this.isSimulated,
                this.eventType,
                this.isThreeD,
                this.peakToZero,
                this.riseTime,
                this.maxRateRise,
                this.eFieldPeak,
                this.eFieldStatic,
                this.hardwareID,
                this.measurementType,
                this.estimatedDistance,
                this.correlationCoef,
                this.delayTime,
                this.fitIndex,
                this.estimatedTime,
                this.isOnsetApplied,
                this.onsetCorrection,
                this.polarityType,
                this.waveform,
                this.algorithmFlags,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableSd} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        // Only another ImmutableSd can be equal. A different Sd implementation with the same
        // attribute values compares unequal, so convert it with copyOf first.
        if (this == another) return true;
        return another instanceof ImmutableSd
                && equalTo((ImmutableSd) another);
    }

    /**
     * Compares fields directly rather than through getters, because the shim is gone after
     * construction. The six mandatory fields call equals directly since they are never null. The
     * optional ones use Objects.equals, so two absent values match. Adding an attribute means
     * updating this method, hashCode and toString together.
     */
    private boolean equalTo(ImmutableSd another) {
        // Float attributes compare through Float.equals, so NaN equals NaN and 0.0f differs from
        // -0.0f, consistent with hashCode.
        return Objects.equals(sid, another.sid)
                && sensorModel.equals(another.sensorModel)
                && Objects.equals(timeResolution, another.timeResolution)
                && timeQuality.equals(another.timeQuality)
                && time.equals(another.time)
                && Objects.equals(azimuth, another.azimuth)
                && Objects.equals(elevationAngle, another.elevationAngle)
                && Objects.equals(multiplicity, another.multiplicity)
                && Objects.equals(signal, another.signal)
                && Objects.equals(isBad, another.isBad)
                && Objects.equals(isOverrange, another.isOverrange)
                && Objects.equals(isSimulated, another.isSimulated)
                && eventType.equals(another.eventType)
                && Objects.equals(isThreeD, another.isThreeD)
                && Objects.equals(peakToZero, another.peakToZero)
                && Objects.equals(riseTime, another.riseTime)
                && Objects.equals(maxRateRise, another.maxRateRise)
                && Objects.equals(eFieldPeak, another.eFieldPeak)
                && Objects.equals(eFieldStatic, another.eFieldStatic)
                && Objects.equals(hardwareID, another.hardwareID)
                && measurementType.equals(another.measurementType)
                && Objects.equals(estimatedDistance, another.estimatedDistance)
                && Objects.equals(correlationCoef, another.correlationCoef)
                && Objects.equals(delayTime, another.delayTime)
                && Objects.equals(fitIndex, another.fitIndex)
                && Objects.equals(estimatedTime, another.estimatedTime)
                && Objects.equals(isOnsetApplied, another.isOnsetApplied)
                && Objects.equals(onsetCorrection, another.onsetCorrection)
                && polarityType.equals(another.polarityType)
                && Objects.equals(waveform, another.waveform)
                && Objects.equals(algorithmFlags, another.algorithmFlags)
                && Objects.equals(communicationsDelay, another.communicationsDelay);
    }

    /**
     * Computes a hash code from attributes: {@code sid}, {@code sensorModel}, {@code timeResolution}, {@code timeQuality}, {@code time}, {@code azimuth}, {@code elevationAngle}, {@code multiplicity}, {@code signal}, {@code isBad}, {@code isOverrange}, {@code isSimulated}, {@code eventType}, {@code isThreeD}, {@code peakToZero}, {@code riseTime}, {@code maxRateRise}, {@code eFieldPeak}, {@code eFieldStatic}, {@code hardwareID}, {@code measurementType}, {@code estimatedDistance}, {@code correlationCoef}, {@code delayTime}, {@code fitIndex}, {@code estimatedTime}, {@code isOnsetApplied}, {@code onsetCorrection}, {@code polarityType}, {@code waveform}, {@code algorithmFlags}, {@code communicationsDelay}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h = h * 33 + fieldHash, written as h + (h << 5). Int overflow simply
        // wraps. With sid absent, the first step gives 5381 + 172192 + 0 = 177573. The next step
        // multiplies that by 33 and adds the sensorModel hash.
        int h = 5381;
        // Objects.hashCode returns 0 for an absent attribute. An absent value and a value whose
        // own hash is 0 therefore contribute the same amount; equals still tells them apart.
        h += (h << 5) + Objects.hashCode(sid);
        // Mandatory fields call hashCode directly, because they are never null after construction.
        h += (h << 5) + sensorModel.hashCode();
        h += (h << 5) + Objects.hashCode(timeResolution);
        h += (h << 5) + timeQuality.hashCode();
        h += (h << 5) + time.hashCode();
        h += (h << 5) + Objects.hashCode(azimuth);
        h += (h << 5) + Objects.hashCode(elevationAngle);
        h += (h << 5) + Objects.hashCode(multiplicity);
        h += (h << 5) + Objects.hashCode(signal);
        h += (h << 5) + Objects.hashCode(isBad);
        h += (h << 5) + Objects.hashCode(isOverrange);
        h += (h << 5) + Objects.hashCode(isSimulated);
        h += (h << 5) + eventType.hashCode();
        h += (h << 5) + Objects.hashCode(isThreeD);
        h += (h << 5) + Objects.hashCode(peakToZero);
        h += (h << 5) + Objects.hashCode(riseTime);
        h += (h << 5) + Objects.hashCode(maxRateRise);
        h += (h << 5) + Objects.hashCode(eFieldPeak);
        h += (h << 5) + Objects.hashCode(eFieldStatic);
        h += (h << 5) + Objects.hashCode(hardwareID);
        h += (h << 5) + measurementType.hashCode();
        h += (h << 5) + Objects.hashCode(estimatedDistance);
        h += (h << 5) + Objects.hashCode(correlationCoef);
        h += (h << 5) + Objects.hashCode(delayTime);
        h += (h << 5) + Objects.hashCode(fitIndex);
        h += (h << 5) + Objects.hashCode(estimatedTime);
        h += (h << 5) + Objects.hashCode(isOnsetApplied);
        h += (h << 5) + Objects.hashCode(onsetCorrection);
        h += (h << 5) + polarityType.hashCode();
        h += (h << 5) + Objects.hashCode(waveform);
        h += (h << 5) + Objects.hashCode(algorithmFlags);
        h += (h << 5) + Objects.hashCode(communicationsDelay);
        // Equal instances hash the same, because this uses exactly the fields equalTo compares, in
        // the same order.
        return h;
    }

    /**
     * Prints the immutable value {@code Sd} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        // Mandatory attributes are always printed. Optional ones appear only when present, so
        // absent values leave no "name=null" entries.
        StringBuilder builder = new StringBuilder("Sd{");
        if (sid != null) {
            builder.append("sid=").append(sid);
        }
        // "Sd{" is 3 characters long, so a length above 3 means sid was written and needs a
        // separator. With sid 7 the result starts "Sd{sid=7, sensorModel=". Without sid it starts
        // "Sd{sensorModel=".
        if (builder.length() > 3) builder.append(", ");
        builder.append("sensorModel=").append(sensorModel);
        if (timeResolution != null) {
            builder.append(", ");
            builder.append("timeResolution=").append(timeResolution);
        }
        // From sensorModel onward the text is never empty, so every later attribute can
        // unconditionally prefix ", ".
        builder.append(", ");
        builder.append("timeQuality=").append(timeQuality);
        builder.append(", ");
        builder.append("time=").append(time);
        if (azimuth != null) {
            builder.append(", ");
            builder.append("azimuth=").append(azimuth);
        }
        if (elevationAngle != null) {
            builder.append(", ");
            builder.append("elevationAngle=").append(elevationAngle);
        }
        if (multiplicity != null) {
            builder.append(", ");
            builder.append("multiplicity=").append(multiplicity);
        }
        if (signal != null) {
            builder.append(", ");
            builder.append("signal=").append(signal);
        }
        if (isBad != null) {
            builder.append(", ");
            builder.append("isBad=").append(isBad);
        }
        if (isOverrange != null) {
            builder.append(", ");
            builder.append("isOverrange=").append(isOverrange);
        }
        if (isSimulated != null) {
            builder.append(", ");
            builder.append("isSimulated=").append(isSimulated);
        }
        builder.append(", ");
        builder.append("eventType=").append(eventType);
        if (isThreeD != null) {
            builder.append(", ");
            builder.append("isThreeD=").append(isThreeD);
        }
        if (peakToZero != null) {
            builder.append(", ");
            builder.append("peakToZero=").append(peakToZero);
        }
        if (riseTime != null) {
            builder.append(", ");
            builder.append("riseTime=").append(riseTime);
        }
        if (maxRateRise != null) {
            builder.append(", ");
            builder.append("maxRateRise=").append(maxRateRise);
        }
        if (eFieldPeak != null) {
            builder.append(", ");
            builder.append("eFieldPeak=").append(eFieldPeak);
        }
        if (eFieldStatic != null) {
            builder.append(", ");
            builder.append("eFieldStatic=").append(eFieldStatic);
        }
        if (hardwareID != null) {
            builder.append(", ");
            builder.append("hardwareID=").append(hardwareID);
        }
        builder.append(", ");
        builder.append("measurementType=").append(measurementType);
        if (estimatedDistance != null) {
            builder.append(", ");
            builder.append("estimatedDistance=").append(estimatedDistance);
        }
        if (correlationCoef != null) {
            builder.append(", ");
            builder.append("correlationCoef=").append(correlationCoef);
        }
        if (delayTime != null) {
            builder.append(", ");
            builder.append("delayTime=").append(delayTime);
        }
        if (fitIndex != null) {
            builder.append(", ");
            builder.append("fitIndex=").append(fitIndex);
        }
        if (estimatedTime != null) {
            builder.append(", ");
            builder.append("estimatedTime=").append(estimatedTime);
        }
        if (isOnsetApplied != null) {
            builder.append(", ");
            builder.append("isOnsetApplied=").append(isOnsetApplied);
        }
        if (onsetCorrection != null) {
            builder.append(", ");
            builder.append("onsetCorrection=").append(onsetCorrection);
        }
        builder.append(", ");
        builder.append("polarityType=").append(polarityType);
        if (waveform != null) {
            builder.append(", ");
            builder.append("waveform=").append(waveform);
        }
        if (algorithmFlags != null) {
            builder.append(", ");
            builder.append("algorithmFlags=").append(algorithmFlags);
        }
        if (communicationsDelay != null) {
            builder.append(", ");
            builder.append("communicationsDelay=").append(communicationsDelay);
        }
        // For example, an instance with only the mandatory attributes prints six name=value pairs
        // inside "Sd{...}".
        return builder.append("}").toString();
    }

    /**
     * Creates an immutable copy of a {@link Sd} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Sd instance
     */
    public static ImmutableSd copyOf(Sd instance) {
        // An existing ImmutableSd is returned as the same object, not duplicated. A null argument
        // skips this branch and fails in Builder.from with the message "instance".
        if (instance instanceof ImmutableSd) {
            return (ImmutableSd) instance;
        }
        // Any other Sd is read through its getters. Its mandatory values are copied as given, so
        // Sd defaults are not recomputed for the copy.
        return ImmutableSd.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableSd ImmutableSd}.
     * <pre>
     * ImmutableSd.builder()
     *    .sid(int) // optional {@link Sd#getSid() sid}
     *    .sensorModel(com.landetia.protobuf.ltg.sd.SensorModelOuterClass.SensorModel) // optional {@link Sd#getSensorModel() sensorModel}
     *    .timeResolution(int) // optional {@link Sd#getTimeResolution() timeResolution}
     *    .timeQuality(com.landetia.protobuf.ltg.types.TimeQualityOuterClass.TimeQuality) // optional {@link Sd#getTimeQuality() timeQuality}
     *    .time(com.landetia.ltg.common.dto.units.TimeNanos) // optional {@link Sd#getTime() time}
     *    .azimuth(com.landetia.ltg.common.dto.units.Angle) // optional {@link Sd#getAzimuth() azimuth}
     *    .elevationAngle(com.landetia.ltg.common.dto.units.Angle) // optional {@link Sd#getElevationAngle() elevationAngle}
     *    .multiplicity(int) // optional {@link Sd#getMultiplicity() multiplicity}
     *    .signal(com.landetia.ltg.common.dto.units.SensorSignalStrength) // optional {@link Sd#getSignal() signal}
     *    .isBad(boolean) // optional {@link Sd#isBad() isBad}
     *    .isOverrange(boolean) // optional {@link Sd#isOverrange() isOverrange}
     *    .isSimulated(boolean) // optional {@link Sd#isSimulated() isSimulated}
     *    .eventType(com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification) // optional {@link Sd#getEventType() eventType}
     *    .isThreeD(boolean) // optional {@link Sd#isThreeD() isThreeD}
     *    .peakToZero(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link Sd#getPeakToZero() peakToZero}
     *    .riseTime(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link Sd#getRiseTime() riseTime}
     *    .maxRateRise(float) // optional {@link Sd#getMaxRateRise() maxRateRise}
     *    .eFieldPeak(float) // optional {@link Sd#getEFieldPeak() eFieldPeak}
     *    .eFieldStatic(float) // optional {@link Sd#getEFieldStatic() eFieldStatic}
     *    .hardwareID(int) // optional {@link Sd#getHardwareID() hardwareID}
     *    .measurementType(com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType) // optional {@link Sd#getMeasurementType() measurementType}
     *    .estimatedDistance(com.landetia.ltg.common.dto.units.Distance) // optional {@link Sd#getEstimatedDistance() estimatedDistance}
     *    .correlationCoef(float) // optional {@link Sd#getCorrelationCoef() correlationCoef}
     *    .delayTime(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link Sd#getDelayTime() delayTime}
     *    .fitIndex(int) // optional {@link Sd#getFitIndex() fitIndex}
     *    .estimatedTime(com.landetia.ltg.common.dto.units.TimeNanos) // optional {@link Sd#getEstimatedTime() estimatedTime}
     *    .isOnsetApplied(boolean) // optional {@link Sd#isOnsetApplied() isOnsetApplied}
     *    .onsetCorrection(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link Sd#getOnsetCorrection() onsetCorrection}
     *    .polarityType(com.landetia.protobuf.ltg.sd.PolarityTypeOuterClass.PolarityType) // optional {@link Sd#getPolarityType() polarityType}
     *    .waveform(com.landetia.ltg.common.dto.sd.WaveformData) // optional {@link Sd#getWaveform() waveform}
     *    .algorithmFlags(long) // optional {@link Sd#getAlgorithmFlags() algorithmFlags}
     *    .communicationsDelay(com.landetia.ltg.common.dto.units.DeltaNanos) // optional {@link Sd#getCommunicationsDelay() communicationsDelay}
     *    .build();
     * </pre>
     * @return A new ImmutableSd builder
     */
    public static ImmutableSd.Builder builder() {
        // Each call returns a fresh, empty builder. A mandatory attribute never set on it falls
        // back to its Sd default at build time.
        return new ImmutableSd.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableSd ImmutableSd}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static final class Builder {

        /**
         * Every builder field starts null. For optional attributes, null means absent. For the six
         * mandatory ones, null means use the interface default at build time.
         */
        private @Nullable Integer sid;
        private @Nullable SensorModel sensorModel;
        private @Nullable Integer timeResolution;
        private @Nullable TimeQuality timeQuality;
        private @Nullable TimeNanos time;
        private @Nullable Angle azimuth;
        private @Nullable Angle elevationAngle;
        private @Nullable Integer multiplicity;
        private @Nullable SensorSignalStrength signal;
        private @Nullable Boolean isBad;
        private @Nullable Boolean isOverrange;
        private @Nullable Boolean isSimulated;
        private @Nullable LightningClassification eventType;
        private @Nullable Boolean isThreeD;
        private @Nullable DeltaNanos peakToZero;
        private @Nullable DeltaNanos riseTime;
        private @Nullable Float maxRateRise;
        private @Nullable Float eFieldPeak;
        private @Nullable Float eFieldStatic;
        private @Nullable Integer hardwareID;
        private @Nullable MeasurementType measurementType;
        private @Nullable Distance estimatedDistance;
        private @Nullable Float correlationCoef;
        private @Nullable DeltaNanos delayTime;
        private @Nullable Integer fitIndex;
        private @Nullable TimeNanos estimatedTime;
        private @Nullable Boolean isOnsetApplied;
        private @Nullable DeltaNanos onsetCorrection;
        private @Nullable PolarityType polarityType;
        private @Nullable WaveformData waveform;
        private @Nullable Long algorithmFlags;
        private @Nullable DeltaNanos communicationsDelay;

        /**
         * Private, so builder() is the only way to obtain one.
         */
        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code Sd} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(Sd instance) {
            // Rejects null up front. Both the Sd and the TimeRecord branches of from(Object) apply
            // when the argument is both types.
            Objects.requireNonNull(instance, "instance");
            from((Object) instance);
            return this;
        }

        /**
         * Fill a builder with attribute values from the provided {@code TimeRecord} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder from(TimeRecord instance) {
            // A TimeRecord contributes only time. Everything else already on the builder is kept.
            Objects.requireNonNull(instance, "instance");
            from((Object) instance);
            return this;
        }

        /**
         * Mandatory attributes are always overwritten from the source. Optional attributes are
         * overwritten only when the source has them, so absent source values never clear values
         * already on the builder. Getters are called in a fixed order; if one throws partway
         * through, the builder keeps whatever was copied up to that point.
         */
        private void from(Object object) {
            // Tracks attributes already taken from the source. Bit 0x1 stands for time, so time is
            // read only once when the object is both Sd and TimeRecord.
            long bits = 0;
            if (object instanceof Sd) {
                Sd instance = (Sd) object;
                // The isPresent guard is what keeps an absent source value from wiping a value
                // already set on the builder.
                Optional<Float> maxRateRiseOptional = instance.getMaxRateRise();
                if (maxRateRiseOptional.isPresent()) {
                    maxRateRise(maxRateRiseOptional);
                }
                Optional<Integer> multiplicityOptional = instance.getMultiplicity();
                if (multiplicityOptional.isPresent()) {
                    multiplicity(multiplicityOptional);
                }
                Optional<Float> correlationCoefOptional = instance.getCorrelationCoef();
                if (correlationCoefOptional.isPresent()) {
                    correlationCoef(correlationCoefOptional);
                }
                Optional<Boolean> isOnsetAppliedOptional = instance.isOnsetApplied();
                if (isOnsetAppliedOptional.isPresent()) {
                    isOnsetApplied(isOnsetAppliedOptional);
                }
                Optional<Boolean> isBadOptional = instance.isBad();
                if (isBadOptional.isPresent()) {
                    isBad(isBadOptional);
                }
                Optional<Float> eFieldPeakOptional = instance.getEFieldPeak();
                if (eFieldPeakOptional.isPresent()) {
                    eFieldPeak(eFieldPeakOptional);
                }
                Optional<DeltaNanos> peakToZeroOptional = instance.getPeakToZero();
                if (peakToZeroOptional.isPresent()) {
                    peakToZero(peakToZeroOptional);
                }
                // Mandatory attributes have no presence check. The source getter must return
                // non-null, or the builder setter throws NullPointerException naming the
                // attribute.
                PolarityType polarityTypeValue = instance.getPolarityType();
                polarityType(polarityTypeValue);
                Optional<Angle> azimuthOptional = instance.getAzimuth();
                if (azimuthOptional.isPresent()) {
                    azimuth(azimuthOptional);
                }
                Optional<Long> algorithmFlagsOptional = instance.getAlgorithmFlags();
                if (algorithmFlagsOptional.isPresent()) {
                    algorithmFlags(algorithmFlagsOptional);
                }
                Optional<Integer> sidOptional = instance.getSid();
                if (sidOptional.isPresent()) {
                    sid(sidOptional);
                }
                Optional<Integer> fitIndexOptional = instance.getFitIndex();
                if (fitIndexOptional.isPresent()) {
                    fitIndex(fitIndexOptional);
                }
                Optional<Boolean> isSimulatedOptional = instance.isSimulated();
                if (isSimulatedOptional.isPresent()) {
                    isSimulated(isSimulatedOptional);
                }
                Optional<Integer> hardwareIDOptional = instance.getHardwareID();
                if (hardwareIDOptional.isPresent()) {
                    hardwareID(hardwareIDOptional);
                }
                Optional<Integer> timeResolutionOptional = instance.getTimeResolution();
                if (timeResolutionOptional.isPresent()) {
                    timeResolution(timeResolutionOptional);
                }
                Optional<DeltaNanos> onsetCorrectionOptional = instance.getOnsetCorrection();
                if (onsetCorrectionOptional.isPresent()) {
                    onsetCorrection(onsetCorrectionOptional);
                }
                // Always overwrites measurementType, unlike the guarded optional attributes around
                // it.
                MeasurementType measurementTypeValue = instance.getMeasurementType();
                measurementType(measurementTypeValue);
                Optional<Boolean> isOverrangeOptional = instance.isOverrange();
                if (isOverrangeOptional.isPresent()) {
                    isOverrange(isOverrangeOptional);
                }
                Optional<SensorSignalStrength> signalOptional = instance.getSignal();
                if (signalOptional.isPresent()) {
                    signal(signalOptional);
                }
                // Always overwrites sensorModel. A null from the source throws with the message
                // "sensorModel".
                SensorModel sensorModelValue = instance.getSensorModel();
                sensorModel(sensorModelValue);
                Optional<DeltaNanos> riseTimeOptional = instance.getRiseTime();
                if (riseTimeOptional.isPresent()) {
                    riseTime(riseTimeOptional);
                }
                Optional<TimeNanos> estimatedTimeOptional = instance.getEstimatedTime();
                if (estimatedTimeOptional.isPresent()) {
                    estimatedTime(estimatedTimeOptional);
                }
                // Always overwrites eventType. A null from the source throws with the message
                // "eventType".
                eventType(instance.getEventType());
                // Always overwrites timeQuality. A null from the source throws with the message
                // "timeQuality".
                TimeQuality timeQualityValue = instance.getTimeQuality();
                timeQuality(timeQualityValue);
                Optional<DeltaNanos> communicationsDelayOptional = instance.getCommunicationsDelay();
                if (communicationsDelayOptional.isPresent()) {
                    communicationsDelay(communicationsDelayOptional);
                }
                Optional<DeltaNanos> delayTimeOptional = instance.getDelayTime();
                if (delayTimeOptional.isPresent()) {
                    delayTime(delayTimeOptional);
                }
                // Always true within this branch, because bits starts at 0. Setting the bit makes
                // the TimeRecord branch below skip a second read of time from the same object.
                if ((bits & 0x1L) == 0) {
                    time(instance.getTime());
                    bits |= 0x1L;
                }
                Optional<Distance> estimatedDistanceOptional = instance.getEstimatedDistance();
                if (estimatedDistanceOptional.isPresent()) {
                    estimatedDistance(estimatedDistanceOptional);
                }
                Optional<Float> eFieldStaticOptional = instance.getEFieldStatic();
                if (eFieldStaticOptional.isPresent()) {
                    eFieldStatic(eFieldStaticOptional);
                }
                Optional<Boolean> isThreeDOptional = instance.isThreeD();
                if (isThreeDOptional.isPresent()) {
                    isThreeD(isThreeDOptional);
                }
                Optional<WaveformData> waveformOptional = instance.getWaveform();
                if (waveformOptional.isPresent()) {
                    waveform(waveformOptional);
                }
                Optional<Angle> elevationAngleOptional = instance.getElevationAngle();
                if (elevationAngleOptional.isPresent()) {
                    elevationAngle(elevationAngleOptional);
                }
            }
            // Reached for a TimeRecord argument. If the Sd branch already ran on the same object,
            // its bit skips this.
            if (object instanceof TimeRecord) {
                TimeRecord instance = (TimeRecord) object;
                // Copies time only when the Sd branch has not already done so. A plain TimeRecord
                // sets time and leaves every other builder value as it was.
                if ((bits & 0x1L) == 0) {
                    time(instance.getTime());
                    bits |= 0x1L;
                }
            }
        }

        /**
         * Initializes the value for the {@link Sd#getSid() sid} attribute.
         * @param sid The value for sid
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder sid(int sid) {
            // The primitive is boxed into the nullable field. Calling again replaces the previous
            // value; the last call wins.
            this.sid = sid;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getSid() sid} to sid.
         * @param sid The value for sid
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder sid(Optional<Integer> sid) {
            // An empty Optional resets sid to absent, undoing any earlier sid(int) call. A null
            // Optional argument throws NullPointerException from orElse.
            this.sid = sid.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getSensorModel() sensorModel} attribute.
         * @param sensorModel The value for sensorModel
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder sensorModel(SensorModel sensorModel) {
            // A null argument throws immediately, not at build time. To fall back to the interface
            // default, leave this setter uncalled; there is no way to unset it once called.
            this.sensorModel = Objects.requireNonNull(sensorModel, "sensorModel");
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getTimeResolution() timeResolution} attribute.
         * @param timeResolution The value for timeResolution
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder timeResolution(int timeResolution) {
            this.timeResolution = timeResolution;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getTimeResolution() timeResolution} to timeResolution.
         * @param timeResolution The value for timeResolution
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder timeResolution(Optional<Integer> timeResolution) {
            this.timeResolution = timeResolution.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getTimeQuality() timeQuality} attribute.
         * @param timeQuality The value for timeQuality
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder timeQuality(TimeQuality timeQuality) {
            // A null argument throws immediately. Leaving the setter uncalled is the only way to
            // get the Sd default for timeQuality.
            this.timeQuality = Objects.requireNonNull(timeQuality, "timeQuality");
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getTime() time} attribute.
         * @param time The value for time
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder time(TimeNanos time) {
            // A null argument throws immediately. Builder.from always sets time, so a copied
            // builder never uses the time default.
            this.time = Objects.requireNonNull(time, "time");
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getAzimuth() azimuth} attribute.
         * @param azimuth The value for azimuth
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder azimuth(Angle azimuth) {
            // A null argument throws immediately. To make azimuth absent, use the Optional
            // overload with Optional.empty().
            this.azimuth = Objects.requireNonNull(azimuth, "azimuth");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getAzimuth() azimuth} to azimuth.
         * @param azimuth The value for azimuth
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder azimuth(Optional<? extends Angle> azimuth) {
            // Accepts an Optional of any Angle subtype. An empty Optional clears a previously set
            // azimuth.
            this.azimuth = azimuth.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getElevationAngle() elevationAngle} attribute.
         * @param elevationAngle The value for elevationAngle
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder elevationAngle(Angle elevationAngle) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.elevationAngle = Objects.requireNonNull(elevationAngle, "elevationAngle");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getElevationAngle() elevationAngle} to elevationAngle.
         * @param elevationAngle The value for elevationAngle
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder elevationAngle(Optional<? extends Angle> elevationAngle) {
            // An empty Optional clears a previously set elevationAngle.
            this.elevationAngle = elevationAngle.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getMultiplicity() multiplicity} attribute.
         * @param multiplicity The value for multiplicity
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder multiplicity(int multiplicity) {
            // The last call wins. An earlier Optional.empty() call is overridden.
            this.multiplicity = multiplicity;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getMultiplicity() multiplicity} to multiplicity.
         * @param multiplicity The value for multiplicity
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder multiplicity(Optional<Integer> multiplicity) {
            // An empty Optional clears a previously set multiplicity.
            this.multiplicity = multiplicity.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getSignal() signal} attribute.
         * @param signal The value for signal
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder signal(SensorSignalStrength signal) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.signal = Objects.requireNonNull(signal, "signal");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getSignal() signal} to signal.
         * @param signal The value for signal
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder signal(Optional<? extends SensorSignalStrength> signal) {
            // An empty Optional clears a previously set signal.
            this.signal = signal.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#isBad() isBad} attribute.
         * @param isBad The value for isBad
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isBad(boolean isBad) {
            // The primitive is boxed. Once set, isBad stays present until an empty Optional is
            // passed.
            this.isBad = isBad;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#isBad() isBad} to isBad.
         * @param isBad The value for isBad
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isBad(Optional<Boolean> isBad) {
            // An empty Optional makes isBad absent again.
            this.isBad = isBad.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#isOverrange() isOverrange} attribute.
         * @param isOverrange The value for isOverrange
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isOverrange(boolean isOverrange) {
            this.isOverrange = isOverrange;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#isOverrange() isOverrange} to isOverrange.
         * @param isOverrange The value for isOverrange
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isOverrange(Optional<Boolean> isOverrange) {
            this.isOverrange = isOverrange.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#isSimulated() isSimulated} attribute.
         * @param isSimulated The value for isSimulated
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isSimulated(boolean isSimulated) {
            this.isSimulated = isSimulated;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#isSimulated() isSimulated} to isSimulated.
         * @param isSimulated The value for isSimulated
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isSimulated(Optional<Boolean> isSimulated) {
            this.isSimulated = isSimulated.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getEventType() eventType} attribute.
         * @param eventType The value for eventType
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder eventType(LightningClassification eventType) {
            // A null argument throws immediately. There is no Optional overload, because eventType
            // is mandatory; leaving it unset gives the Sd default.
            this.eventType = Objects.requireNonNull(eventType, "eventType");
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#isThreeD() isThreeD} attribute.
         * @param isThreeD The value for isThreeD
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isThreeD(boolean isThreeD) {
            this.isThreeD = isThreeD;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#isThreeD() isThreeD} to isThreeD.
         * @param isThreeD The value for isThreeD
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isThreeD(Optional<Boolean> isThreeD) {
            this.isThreeD = isThreeD.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getPeakToZero() peakToZero} attribute.
         * @param peakToZero The value for peakToZero
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder peakToZero(DeltaNanos peakToZero) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.peakToZero = Objects.requireNonNull(peakToZero, "peakToZero");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getPeakToZero() peakToZero} to peakToZero.
         * @param peakToZero The value for peakToZero
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder peakToZero(Optional<? extends DeltaNanos> peakToZero) {
            // An empty Optional clears a previously set peakToZero.
            this.peakToZero = peakToZero.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getRiseTime() riseTime} attribute.
         * @param riseTime The value for riseTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder riseTime(DeltaNanos riseTime) {
            this.riseTime = Objects.requireNonNull(riseTime, "riseTime");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getRiseTime() riseTime} to riseTime.
         * @param riseTime The value for riseTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder riseTime(Optional<? extends DeltaNanos> riseTime) {
            this.riseTime = riseTime.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getMaxRateRise() maxRateRise} attribute.
         * @param maxRateRise The value for maxRateRise
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder maxRateRise(float maxRateRise) {
            // The float is boxed as given. NaN and -0.0f are stored unchanged.
            this.maxRateRise = maxRateRise;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getMaxRateRise() maxRateRise} to maxRateRise.
         * @param maxRateRise The value for maxRateRise
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder maxRateRise(Optional<Float> maxRateRise) {
            this.maxRateRise = maxRateRise.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getEFieldPeak() eFieldPeak} attribute.
         * @param eFieldPeak The value for eFieldPeak
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder eFieldPeak(float eFieldPeak) {
            this.eFieldPeak = eFieldPeak;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getEFieldPeak() eFieldPeak} to eFieldPeak.
         * @param eFieldPeak The value for eFieldPeak
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder eFieldPeak(Optional<Float> eFieldPeak) {
            this.eFieldPeak = eFieldPeak.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getEFieldStatic() eFieldStatic} attribute.
         * @param eFieldStatic The value for eFieldStatic
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder eFieldStatic(float eFieldStatic) {
            this.eFieldStatic = eFieldStatic;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getEFieldStatic() eFieldStatic} to eFieldStatic.
         * @param eFieldStatic The value for eFieldStatic
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder eFieldStatic(Optional<Float> eFieldStatic) {
            this.eFieldStatic = eFieldStatic.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getHardwareID() hardwareID} attribute.
         * @param hardwareID The value for hardwareID
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder hardwareID(int hardwareID) {
            this.hardwareID = hardwareID;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getHardwareID() hardwareID} to hardwareID.
         * @param hardwareID The value for hardwareID
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder hardwareID(Optional<Integer> hardwareID) {
            this.hardwareID = hardwareID.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getMeasurementType() measurementType} attribute.
         * @param measurementType The value for measurementType
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder measurementType(MeasurementType measurementType) {
            // A null argument throws immediately. Leaving it unset gives the Sd default for
            // measurementType.
            this.measurementType = Objects.requireNonNull(measurementType, "measurementType");
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getEstimatedDistance() estimatedDistance} attribute.
         * @param estimatedDistance The value for estimatedDistance
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder estimatedDistance(Distance estimatedDistance) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.estimatedDistance = Objects.requireNonNull(estimatedDistance, "estimatedDistance");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getEstimatedDistance() estimatedDistance} to estimatedDistance.
         * @param estimatedDistance The value for estimatedDistance
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder estimatedDistance(Optional<? extends Distance> estimatedDistance) {
            this.estimatedDistance = estimatedDistance.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getCorrelationCoef() correlationCoef} attribute.
         * @param correlationCoef The value for correlationCoef
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder correlationCoef(float correlationCoef) {
            this.correlationCoef = correlationCoef;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getCorrelationCoef() correlationCoef} to correlationCoef.
         * @param correlationCoef The value for correlationCoef
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder correlationCoef(Optional<Float> correlationCoef) {
            this.correlationCoef = correlationCoef.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getDelayTime() delayTime} attribute.
         * @param delayTime The value for delayTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder delayTime(DeltaNanos delayTime) {
            this.delayTime = Objects.requireNonNull(delayTime, "delayTime");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getDelayTime() delayTime} to delayTime.
         * @param delayTime The value for delayTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder delayTime(Optional<? extends DeltaNanos> delayTime) {
            this.delayTime = delayTime.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getFitIndex() fitIndex} attribute.
         * @param fitIndex The value for fitIndex
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder fitIndex(int fitIndex) {
            this.fitIndex = fitIndex;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getFitIndex() fitIndex} to fitIndex.
         * @param fitIndex The value for fitIndex
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder fitIndex(Optional<Integer> fitIndex) {
            this.fitIndex = fitIndex.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getEstimatedTime() estimatedTime} attribute.
         * @param estimatedTime The value for estimatedTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder estimatedTime(TimeNanos estimatedTime) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.estimatedTime = Objects.requireNonNull(estimatedTime, "estimatedTime");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getEstimatedTime() estimatedTime} to estimatedTime.
         * @param estimatedTime The value for estimatedTime
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder estimatedTime(Optional<? extends TimeNanos> estimatedTime) {
            this.estimatedTime = estimatedTime.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#isOnsetApplied() isOnsetApplied} attribute.
         * @param isOnsetApplied The value for isOnsetApplied
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isOnsetApplied(boolean isOnsetApplied) {
            this.isOnsetApplied = isOnsetApplied;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#isOnsetApplied() isOnsetApplied} to isOnsetApplied.
         * @param isOnsetApplied The value for isOnsetApplied
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder isOnsetApplied(Optional<Boolean> isOnsetApplied) {
            this.isOnsetApplied = isOnsetApplied.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getOnsetCorrection() onsetCorrection} attribute.
         * @param onsetCorrection The value for onsetCorrection
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder onsetCorrection(DeltaNanos onsetCorrection) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.onsetCorrection = Objects.requireNonNull(onsetCorrection, "onsetCorrection");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getOnsetCorrection() onsetCorrection} to onsetCorrection.
         * @param onsetCorrection The value for onsetCorrection
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder onsetCorrection(Optional<? extends DeltaNanos> onsetCorrection) {
            this.onsetCorrection = onsetCorrection.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getPolarityType() polarityType} attribute.
         * @param polarityType The value for polarityType
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder polarityType(PolarityType polarityType) {
            // A null argument throws immediately. Leaving it unset gives the Sd default for
            // polarityType.
            this.polarityType = Objects.requireNonNull(polarityType, "polarityType");
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getWaveform() waveform} attribute.
         * @param waveform The value for waveform
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder waveform(WaveformData waveform) {
            // A null argument throws immediately. The reference is stored as given and shared with
            // every instance built afterwards.
            this.waveform = Objects.requireNonNull(waveform, "waveform");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getWaveform() waveform} to waveform.
         * @param waveform The value for waveform
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder waveform(Optional<? extends WaveformData> waveform) {
            this.waveform = waveform.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getAlgorithmFlags() algorithmFlags} attribute.
         * @param algorithmFlags The value for algorithmFlags
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder algorithmFlags(long algorithmFlags) {
            this.algorithmFlags = algorithmFlags;
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getAlgorithmFlags() algorithmFlags} to algorithmFlags.
         * @param algorithmFlags The value for algorithmFlags
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder algorithmFlags(Optional<Long> algorithmFlags) {
            this.algorithmFlags = algorithmFlags.orElse(null);
            return this;
        }

        /**
         * Initializes the value for the {@link Sd#getCommunicationsDelay() communicationsDelay} attribute.
         * @param communicationsDelay The value for communicationsDelay
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder communicationsDelay(DeltaNanos communicationsDelay) {
            // A null argument throws immediately. Clear through the Optional overload.
            this.communicationsDelay = Objects.requireNonNull(communicationsDelay, "communicationsDelay");
            return this;
        }

        /**
         * Initializes the optional value {@link Sd#getCommunicationsDelay() communicationsDelay} to communicationsDelay.
         * @param communicationsDelay The value for communicationsDelay
         * @return {@code this} builder for use in a chained invocation
         */
        public final Builder communicationsDelay(Optional<? extends DeltaNanos> communicationsDelay) {
            this.communicationsDelay = communicationsDelay.orElse(null);
            return this;
        }

        /**
         * Builds a new {@link ImmutableSd ImmutableSd}.
         * @return An immutable instance of Sd
         */
        public ImmutableSd build() {
            // The builder can be reused: each call creates a new instance from its current state.
            // Later setter calls do not change instances already built. A mandatory attribute left
            // unset is computed from its Sd default here; a null default or a cycle among defaults
            // throws from this call.
            return new ImmutableSd(this);
        }
    }
}
