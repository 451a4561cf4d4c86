/*
 * Converts a nullable sampled flag to and from three states, keeping "unknown" distinct from
 * false. The combining overload makes a sampled result sticky: once the old state is true, the
 * result stays true.
 */
package com.vallalor.loom.rest.api;

import javax.annotation.Nullable;

public enum SampledState {
    SampledStateTrue,
    SampledStateFalse,
    SampledStateUnknown;

    public static SampledState toSampledState(@Nullable Boolean isSampled) {
        if (isSampled == null) return SampledStateUnknown;

        if (isSampled) {
            return SampledStateTrue;
        } else {
            return SampledStateFalse;
        }
    }

    /**
     * Examples: newIsSampled false with old SampledStateTrue gives SampledStateTrue. With old
     * SampledStateUnknown or SampledStateFalse it gives SampledStateFalse, never Unknown, since
     * the result is a plain boolean.
     */
    public static SampledState toSampledState(boolean newIsSampled, SampledState oldStatus) {
        boolean isSampled = newIsSampled || (oldStatus == SampledStateTrue);
        return toSampledState(isSampled);
    }

    /**
     * SampledStateUnknown maps back to null. A null state makes the switch throw
     * NullPointerException.
     */
    public static @Nullable Boolean toBoolean(SampledState state) {
        switch (state) {
            case SampledStateTrue:
                return true;
            case SampledStateFalse:
                return false;
            default:
                return null;
        }
    }
}
