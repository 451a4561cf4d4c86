package com.landetia.ltg.common.dto.sdq;

import com.google.protobuf.BoolValue;
import com.google.protobuf.UInt32Value;
import com.landetia.protobuf.ltg.sdq.SdqVlfOuterClass;

import java.util.Optional;
import java.util.Random;
import java.util.function.Function;

import org.immutables.value.Value;

@Value.Immutable
@Value.Modifiable
public interface SdqVlf {

    /**
     * Lobe number 0..3 fits the two-bit field used by toPackedByte.
     */
    public static SdqVlf ofRandomAllFields(final Random r) {
        final ImmutableSdqVlf.Builder builder = ImmutableSdqVlf.builder();
        builder.isLobeFormat( r.nextBoolean() );
        builder.lobeNumber( (byte) r.nextInt(4) );
        builder.isLooseTimingFeatureAveraged( r.nextBoolean() );
        builder.isOriginalPolarityNegative( r.nextBoolean() );
        builder.isFinalPolarityNegative( r.nextBoolean() );
        builder.isAmpPeak( r.nextBoolean() );
        return builder.build();
    }

    /**
     * Each field is independently present with even odds, so the result can be all empty.
     */
    public static SdqVlf ofRandom(final Random r) {
        final ImmutableSdqVlf.Builder builder = ImmutableSdqVlf.builder();
        if( r.nextBoolean() ) {
            builder.isLobeFormat( r.nextBoolean() );
        }
        if( r.nextBoolean() ) {
            builder.lobeNumber( (byte) r.nextInt(4) );
        }
        if( r.nextBoolean() ) {
            builder.isLooseTimingFeatureAveraged( r.nextBoolean() );
        }
        if( r.nextBoolean() ) {
            builder.isOriginalPolarityNegative( r.nextBoolean() );
        }
        if( r.nextBoolean() ) {
            builder.isFinalPolarityNegative( r.nextBoolean() );
        }
        if( r.nextBoolean() ) {
            builder.isAmpPeak( r.nextBoolean() );
        }
        return builder.build();
    }

    /**
     * Only wrapper fields present in the message are copied; absent ones stay empty. The cast
     * keeps the low 8 bits of the lobe number.
     */
    public static SdqVlf ofProto(final SdqVlfOuterClass.SdqVlf proto) {
        final ImmutableSdqVlf.Builder builder = ImmutableSdqVlf.builder();
        if( proto.hasLobeFormat() ) {
            builder.isLobeFormat( proto.getLobeFormat().getValue() );
        }
        if( proto.hasLobeNumber() ) {
            builder.lobeNumber( (byte) proto.getLobeNumber().getValue() );
        }
        if( proto.hasLooseTimingFeatureAveraged() ) {
            builder.isLooseTimingFeatureAveraged( proto.getLooseTimingFeatureAveraged().getValue() );
        }
        if( proto.hasOriginalPolarityNegative() ) {
            builder.isOriginalPolarityNegative( proto.getOriginalPolarityNegative().getValue() );
        }
        if( proto.hasFinalPolarityNegative() ) {
            builder.isFinalPolarityNegative( proto.getFinalPolarityNegative().getValue() );
        }
        if( proto.hasAmpPeak() ) {
            builder.isAmpPeak( proto.getAmpPeak().getValue() );
        }
        return builder.build();
    }

    /**
     * Empty fields are left unset, so a round trip through ofProto preserves absence.
     */
    default SdqVlfOuterClass.SdqVlf toProto() {
        final SdqVlfOuterClass.SdqVlf.Builder builder = SdqVlfOuterClass.SdqVlf.newBuilder();
        isLobeFormat().ifPresent( v -> builder.setLobeFormat(BoolValue.of(v)) );
        getLobeNumber().ifPresent( v -> builder.setLobeNumber(UInt32Value.of(v)) );
        isLooseTimingFeatureAveraged().ifPresent( v -> builder.setLooseTimingFeatureAveraged(BoolValue.of(v)) );
        isOriginalPolarityNegative().ifPresent( v -> builder.setOriginalPolarityNegative(BoolValue.of(v)) );
        isFinalPolarityNegative().ifPresent( v -> builder.setFinalPolarityNegative(BoolValue.of(v)) );
        isAmpPeak().ifPresent( v -> builder.setAmpPeak(BoolValue.of(v)) );
        return builder.build();
    }

    /**
     * Bit 7 marks that VLF data is packed in; without it the result is empty. Bit layout: bit 0
     * lobe format, bits 1-2 lobe number, bit 3 loose timing averaged, bit 4 original polarity, bit
     * 5 final polarity, bit 6 amp peak.
     */
    static public Optional<SdqVlf> ofPackedByte( byte packedByte ) {
        // Sign extension from the shift is harmless because every field is masked.
        final boolean isPackedAngleFlipped = (( packedByte >> 7) & 1) != 0;
        if( !isPackedAngleFlipped ) {
            return Optional.empty();
        }

        final ImmutableSdqVlf.Builder builder = ImmutableSdqVlf.builder();
        // Example: 0x8B gives lobe format true, lobe number 1, loose timing averaged true and the
        // rest false.
        builder.isLobeFormat( (packedByte & 1) != 0 );
        builder.lobeNumber( (byte) ((packedByte >> 1) & 3) );
        builder.isLooseTimingFeatureAveraged( ((packedByte >> 3) & 1) != 0 );
        builder.isOriginalPolarityNegative( ((packedByte >> 4) & 1) != 0 );
        builder.isFinalPolarityNegative( ((packedByte >> 5) & 1) != 0 );
        builder.isAmpPeak( ((packedByte >> 6) & 1) != 0 );
        return Optional.of( builder.build() );
    }

    /**
     * Empty fields pack as false or 0, so unpacking yields present false/0 values and absence is
     * lost.
     */
    default public byte toPackedByte() {
        final Function<Boolean,Byte> boolToByte = (b) -> (byte) (b ? 1 : 0);

        byte out = 0;

        out |= boolToByte.apply(isLobeFormat().orElse(false));
        // Lobe numbers above 3 are clamped to fit two bits.
        out |= ( Math.min( 3, getLobeNumber().orElse((byte)0) )) << 1;
        out |= boolToByte.apply(isLooseTimingFeatureAveraged().orElse(false)) << 3;
        out |= boolToByte.apply(isOriginalPolarityNegative().orElse(false)) << 4;
        out |= boolToByte.apply(isFinalPolarityNegative().orElse(false)) << 5;
        out |= boolToByte.apply(isAmpPeak().orElse(false)) << 6;
        // Bit 7 is always set, so ofPackedByte never returns empty for this output. For example,
        // lobe format, lobe 2 and amp peak give 0xC5.
        out |= boolToByte.apply(true) << 7;

        return out;
    }

    /**
     * Returns true if the lobe format is used, false otherwise.
     * @return true if lobe format.
     */
    Optional<Boolean> isLobeFormat();

    /**
     * Get the lobe number used in the solution for data in Lobe Format.
     */
    Optional<Byte> getLobeNumber();

    /**
     * Returns true if information from multiple Loose timing features from both two lobes of the
     * message was used.
     */
    Optional<Boolean> isLooseTimingFeatureAveraged();

    /**
     * Returns true if original polarity is negative and false if original polarity is positive.
     *
     * "Original polarity" means the polarity from the sdq.
     */
    Optional<Boolean> isOriginalPolarityNegative();

    /**
     * Returns true if the final polarity is negative and false if the final polarity is positive.
     *
     * "Final polarity" means the polarity used by the analyzer.
     */
    Optional<Boolean> isFinalPolarityNegative();

    /**
     * True if the VLF amplitude (electric field at the sensor in milli-volts per meter) is equal to the
     * maximum of the timed VLF amplitude peaks. False otherwise.
     */
    Optional<Boolean> isAmpPeak();

    /**
     * SdqMutable uses this to report no VLF data.
     */
    default boolean isAllEmpty() {
        return  isLobeFormat().isEmpty()                    &&
                getLobeNumber().isEmpty()                   &&
                isLooseTimingFeatureAveraged().isEmpty()    &&
                isOriginalPolarityNegative().isEmpty()      &&
                isFinalPolarityNegative().isEmpty()         &&
                isAmpPeak().isEmpty();
    }
}
