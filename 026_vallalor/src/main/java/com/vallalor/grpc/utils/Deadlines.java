package com.vallalor.grpc.utils;

import io.grpc.Deadline;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * A collection of methods related to gRPC deadlines.
 */
public class Deadlines {
    /**
     * Creates a deadline that is the given {@code duration} from now.
     *
     * <p> Returns null if the given duration cannot be used to create a deadline.
     * @param duration The timeout to add to the current time. A null, zero, or negative duration
     *                 will return null.
     * @return The given timeout relative to now if it can be used to create a gRPC deadline.
     *         null otherwise.
     */
    public static Deadline afterDuration(@Nullable Duration duration) {
        // Null here means "no deadline", which is why callers may pass a null, zero or negative
        // duration.
        return !canBeCreatedWithDuration(duration)
            ? null
            : Deadline.after(duration.toNanos(), TimeUnit.NANOSECONDS);
    }
    /**
     * Whether {@link Deadlines#afterDuration} can create a deadline from the given duration,
     * i.e. whether it is non-null and positive.
     */
    public static boolean canBeCreatedWithDuration(@Nullable Duration duration) {
        // Zero is rejected as well as negative, because a deadline of exactly now would expire
        // before any call could start.
        return null != duration && !duration.isZero() && !duration.isNegative();
    }
}
