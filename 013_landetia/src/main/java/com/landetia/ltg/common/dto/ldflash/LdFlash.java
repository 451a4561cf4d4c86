package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.LocationRecord;
import com.landetia.ltg.common.dto.units.SourceSignalRecord;
import com.landetia.ltg.common.dto.units.SourceSignalStrength;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;
import com.landetia.protobuf.ltg.ldflash.LdFlashOuterClass;

import java.util.List;
import java.util.Optional;
import java.util.Random;

import org.immutables.value.Value;

/**
 * A flash groups one or more LD events. Its time always comes from the first event. Its location
 * and signal come from the first event unless the cluster settings ask for the best position or
 * the largest amplitude.
 */
@Value.Immutable
public interface LdFlash
        extends TimeRecord, LocationRecord, SourceSignalRecord {

    /**
     * Generate a random LD flash for testing
     *
     * @param r random generator
     * @return LD flash
     */
    static LdFlash ofRandom(final Random r) {

        ImmutableLdFlash.Builder builder = ImmutableLdFlash.builder();

        // We want at least one sample
        int numLds = r.nextInt(19) + 1;
        // nextInt(19) + 1 gives 1 to 19 events, so generated flashes always pass checkLdsSize.
        for (int i = 0; i < numLds; i++) {
            builder.addLds(Ld.ofRandom(r));
        }

        if (r.nextBoolean()) builder.flashClusterSettings(LdFlashClusterSettings.ofRandom(r));

        return builder.build();
    }

    /**
     * Convert protobuf to immutable object
     *
     * @param proto protobuf object
     * @return immutable object
     */
    static LdFlash ofProto(final LdFlashOuterClass.LdFlash proto) {

        ImmutableLdFlash.Builder builder = ImmutableLdFlash.builder();

        // Proto list order is kept, so the first proto entry becomes the first event. An empty
        // list makes build() throw IllegalArgumentException.
        proto.getLdsList().forEach(ld -> builder.addLds(Ld.ofProto(ld)));
        if (proto.hasFlashClusterSettings()) {
            builder.flashClusterSettings(LdFlashClusterSettings.ofProto(proto.getFlashClusterSettings()));
        }

        return builder.build();
    }

    /**
     * Convert immutable object to protobuf
     *
     * @return protobuf
     */
    default LdFlashOuterClass.LdFlash toProto() {

        var builder = LdFlashOuterClass.LdFlash.newBuilder();

        getLds().forEach(ld -> builder.addLds(ld.toProto()));
        // Settings are written only when present, so a round trip through ofProto keeps them
        // absent.
        getFlashClusterSettings().ifPresent(v -> builder.setFlashClusterSettings(v.toProto()));

        return builder.build();
    }

    // Abstract

    /**
     * LD events
     *
     * @return list of lightning data
     */
    List<Ld> getLds();

    /**
     * Flash clustering settings
     *
     * @return flash clustering settings
     */
    Optional<LdFlashClusterSettings> getFlashClusterSettings();

    // Utility Methods

    /**
     * Access the first Ld event
     *
     * @return Ld
     */
    default Ld getFirstEvent() {
        // Never throws on a built instance because checkLdsSize rejects empty lists. First means
        // first in list order, not earliest in time.
        return getLds().get(0);
    }

    /**
     * First event index, implementing TimeRecord
     *
     * @return first event time
     */
    @Override
    default TimeNanos getTime() {
        return getFirstEvent().getTime();
    }

    /**
     * Immutables runs this check on every build(), which is what makes getFirstEvent safe.
     */
    @Value.Check
    default void checkLdsSize() {
        if (getLds().isEmpty()) {
            throw new IllegalArgumentException("'getLds' should have at least one Ld instance");
        }
    }

    /**
     * Location
     * <p>
     * Determine location from the flash cluster settings in the flash and the
     * data in the flash
     *
     * @return event location
     */
    @Override
    @Value.Lazy
    default GeoCoordinate getLocation() {

        // Use the first event unless the best position is requested
        boolean isUseFirstEvent = !getFlashClusterSettings()
                .map(LdFlashClusterSettings::isUseBestPosition)
                .orElse(false);

        // Taken when settings are absent or isUseBestPosition is false. Otherwise ground strokes
        // are preferred, with the whole flash as the fallback when there are none.
        if (isUseFirstEvent) {
            return getFirstEvent().getLocation();
        }

        // Filter ground strokes only, falling back to the whole flash
        LdFlash ldFlash = LdFlashToLdListEnum.GROUND_STROKES
                .getModifiedLdFlashFunction().apply(this)
                .orElse(this);

        // Isolate event with the smallest SMA and return its location
        return LdFlashToLdEnum.ISOLATE_SMALLEST_SMA.apply(ldFlash).getLocation();
    }

    /**
     * Signal
     * <p>
     * Determine signal from the flash cluster settings in the flash and the
     * data in the flash
     *
     * @return signal
     */
    @Override
    @Value.Lazy
    default Optional<SourceSignalStrength> getSignal() {

        // Traditional approach of first event only
        Ld ld0 = getFirstEvent();

        // Use the first event unless the largest amplitude is requested
        boolean isUseFirstEvent = !getFlashClusterSettings()
                .map(LdFlashClusterSettings::isUseLargestAmplitude)
                .orElse(false);

        // Taken when settings are absent or isUseLargestAmplitude is false.
        if (isUseFirstEvent) {
            return ld0.getSignal();
        }

        // Determine signal from full list with fall-back to first event
        return LdFlashToLdEnum.LARGEST_SOURCE_SIGNAL_STRENGTH
                .apply(this).getSignal();
    }
}
