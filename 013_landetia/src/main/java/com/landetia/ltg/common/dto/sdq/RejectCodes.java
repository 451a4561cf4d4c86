/*
 * Holds five boolean reject flags, each defaulting to false, and converts them to and from the
 * protobuf RejectCodes message. ofProto copies each proto field into a builder, and toProto copies
 * each accessor back, so a round trip keeps all five flags. ofRandom fills every flag from the
 * given Random. isOk is true only when no flag is set.
 */
package com.landetia.ltg.common.dto.sdq;

import com.landetia.protobuf.ltg.sdq.RejectCodesOuterClass;

import java.util.Random;

import org.immutables.value.Value;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
@Value.Immutable
@Value.Modifiable
public interface RejectCodes {
    // region Builder ofRandom()

    static RejectCodes ofRandom(final Random r) {
        // Draws one nextBoolean per flag in a fixed order, so the same seeded Random always yields
        // the same flags.
        final var builder = ImmutableRejectCodes.builder();
        builder.isNeverUse(r.nextBoolean());
        builder.isTooClose(r.nextBoolean());
        builder.isTooFar(r.nextBoolean());
        builder.isRecycled(r.nextBoolean());
        builder.isIgnored(r.nextBoolean());
        return builder.build();
    }

    // endregion

    // region Builder ofProto(RejectCodesOuterClass.RejectCodes)

    static RejectCodes ofProto(final RejectCodesOuterClass.RejectCodes proto) {
        final var builder = ImmutableRejectCodes.builder();
        builder.isNeverUse(proto.getNeverUse());
        builder.isTooClose(proto.getTooClose());
        builder.isTooFar(proto.getTooFar());
        builder.isRecycled(proto.getRecycled());
        builder.isIgnored(proto.getIgnored());
        return builder.build();
    }

    // endregion

    // region Proto toProto()

    @SuppressWarnings("NullableProblems")
    default RejectCodesOuterClass.RejectCodes toProto() {
        // Reads through the accessors, so a flag left at its default is written as false.
        final var builder = RejectCodesOuterClass.RejectCodes.newBuilder();
        builder.setNeverUse(isNeverUse());
        builder.setTooClose(isTooClose());
        builder.setTooFar(isTooFar());
        builder.setRecycled(isRecycled());
        builder.setIgnored(isIgnored());
        return builder.build();
    }

    // endregion

    // region Reject flags

    @Value.Default
    default boolean isNeverUse() {
        return false;
    }

    @Value.Default
    default boolean isTooClose() {
        return false;
    }

    @Value.Default
    default boolean isTooFar() {
        return false;
    }

    @Value.Default
    default boolean isRecycled() {
        return false;
    }

    @Value.Default
    default boolean isIgnored() {
        return false;
    }

    /**
     * With only isTooFar true, the OR is true and isOk returns false; any new flag must be added
     * to this OR.
     */
    default boolean isOk() {
        return !(isNeverUse() || isTooClose() || isTooFar() || isRecycled() || isIgnored());
    }

    // endregion
}
