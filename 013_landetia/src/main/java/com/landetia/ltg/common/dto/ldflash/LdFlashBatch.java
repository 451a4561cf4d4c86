package com.landetia.ltg.common.dto.ldflash;

import com.landetia.ltg.common.dto.units.MicroBatch;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.protobuf.ltg.ldflash.LdFlashOuterClass;

import java.util.Random;

import org.immutables.value.Value;

/**
 * A batch may hold zero flashes, unlike a flash, which needs at least one event.
 */
@Value.Immutable
public interface LdFlashBatch extends MicroBatch<LdFlash> {

    /**
     * Generate a random LD flash batch for testing
     *
     * @param r random generator
     * @return LD flash batch
     */
    static LdFlashBatch ofRandom(final Random r) {

        ImmutableLdFlashBatch.Builder builder = ImmutableLdFlashBatch.builder();

        // nextInt(5) gives 0 to 4 flashes, so empty batches are also generated.
        int numLdFlashes = r.nextInt(5);
        for (int i = 0; i < numLdFlashes; i++) {
            builder.addList(LdFlash.ofRandom(r));
        }

        // Randomly add packet info
        if (r.nextBoolean()) builder.packetInfo(PacketInfo.ofRandom(r));

        return builder.build();
    }

    /**
     * Convert protobuf to immutable object
     *
     * @param proto protobuf object
     * @return immutable object
     */
    static LdFlashBatch ofProto(final LdFlashOuterClass.LdFlashBatch proto) {

        ImmutableLdFlashBatch.Builder builder = ImmutableLdFlashBatch.builder();

        // One proto flash with no events makes LdFlash.ofProto throw, and the whole batch fails.
        proto.getListList().forEach(ld -> builder.addList(LdFlash.ofProto(ld)));
        if (proto.hasPacketInfo()) {
            builder.packetInfo(PacketInfo.ofProto(proto.getPacketInfo()));
        }

        return builder.build();
    }

    /**
     * Convert immutable to protobuf object
     *
     * @return protobuf
     */
    default LdFlashOuterClass.LdFlashBatch toProto() {

        var builder = LdFlashOuterClass.LdFlashBatch.newBuilder();

        getList().forEach(ld -> builder.addList(ld.toProto()));
        // Packet info is written only when present, so its absence survives a round trip.
        getPacketInfo().ifPresent(v -> builder.setPacketInfo(v.toProto()));

        return builder.build();
    }

}
