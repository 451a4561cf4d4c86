/*
 * Pairs an integer value with a name and copies both field by field to and from the protobuf
 * Status.SourceStatus message. ofRandom builds instances with arbitrary values, drawing the name
 * from a small fixed list that includes empty and whitespace-only strings.
 */
package com.landetia.ltg.common.dto.units;

import com.landetia.protobuf.ltg.units.Status;

import java.util.Random;

import org.immutables.value.Value;

@Value.Immutable
public interface SourceStatus {

    /**
     * Draws from r twice, first for the value and then for the name index, so a seeded Random
     * yields a repeatable status.
     */
    static SourceStatus ofRandom(final Random r) {
        final String[] values = new String[]{"Example", "", ".", "$", "  "};
        return ImmutableSourceStatus.builder()
                .value(r.nextInt())
                .name(values[r.nextInt(values.length)])
                .build();
    }

    static SourceStatus ofProto(final Status.SourceStatus proto) {
        return ImmutableSourceStatus.builder()
                .value(proto.getValue())
                .name(proto.getName())
                .build();
    }

    default Status.SourceStatus toProto() {
        return Status.SourceStatus.newBuilder()
                .setValue(getValue())
                .setName(getName())
                .build();
    }

    int getValue();
    String getName();

}
