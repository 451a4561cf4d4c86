/*
 * Sends lightning records and cluster settings through protobuf bytes and back, then checks a few
 * unit conversions. Records are generated by ofRandom, turned into protobuf, serialised, parsed
 * and converted back. Ld and LdFlash are compared in protobuf form, while PacketInfo and the
 * cluster settings are compared as value objects.
 */
package com.landetia.ltg.common.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ldflash.ImmutableLdFlashClusterSettings;
import com.landetia.ltg.common.dto.ldflash.LdFlash;
import com.landetia.ltg.common.dto.ldflash.LdFlashClusterSettings;
import com.landetia.ltg.common.dto.units.Angle;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.ImmutableGeoCoordinate;
import com.landetia.ltg.common.dto.units.PacketInfo;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.protobuf.ltg.ld.LdOuterClass;
import com.landetia.protobuf.ltg.ldflash.LdFlashClusterSettingsOuterClass;
import com.landetia.protobuf.ltg.ldflash.LdFlashOuterClass;
import com.landetia.protobuf.ltg.units.Packet;

import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Lightning records written as protobuf bytes and read back keep every field.
 */
class ProtoRoundTripTest {

    @Test
    void recordsSurviveTheWireFormat() throws Exception {
        // Seed 7 makes the 50 iterations generate the same records on every run, so a failure can
        // be reproduced.
        Random r = new Random(7);
        for (int i = 0; i < 50; i++) {
            LdOuterClass.Ld ld = Ld.ofRandom(r).toProto();
            // The comparison is between protobuf messages, so it covers the fields that toProto
            // writes.
            assertEquals(ld, Ld.ofProto(LdOuterClass.Ld.parseFrom(ld.toByteArray())).toProto());
            LdFlashOuterClass.LdFlash flash = LdFlash.ofRandom(r).toProto();
            assertEquals(flash, LdFlash.ofProto(LdFlashOuterClass.LdFlash.parseFrom(flash.toByteArray())).toProto());
            PacketInfo packet = PacketInfo.ofRandom(r);
            assertEquals(packet, PacketInfo.ofProto(Packet.PacketInfo.parseFrom(packet.toProto().toByteArray())));
        }
    }

    @Test
    void unsetClusterSettingsKeepTheirDefaults() {
        // An all-default message must give the same object as an empty builder, so fields absent
        // on the wire take the builder's defaults.
        assertEquals(ImmutableLdFlashClusterSettings.builder().build(), LdFlashClusterSettings.ofProto(
                LdFlashClusterSettingsOuterClass.LdFlashClusterSettings.getDefaultInstance()));
    }

    @Test
    void clusterSettingsKeepTheIgnoreMissingIcFlag() throws Exception {
        // True differs from the default, so the round trip shows that the flag is both written and
        // read.
        LdFlashClusterSettings settings = ImmutableLdFlashClusterSettings.builder().isIgnoreMissingIc(true).build();
        assertEquals(settings, LdFlashClusterSettings.ofProto(LdFlashClusterSettingsOuterClass.LdFlashClusterSettings
                .parseFrom(settings.toProto().toByteArray())));
    }

    @Test
    void unitsConvertAndWrap() {
        assertEquals(90f, Angle.ofRadians((float) Math.PI / 2).getDegrees(), 1e-4);
        // 190 - 0 = 190 degrees, and wrapping into [-180, 180) subtracts 360 to give -170.
        assertEquals(-170f, Angle.ofDegrees(190f).getSmallestAngleDifference(Angle.ZERO).getDegrees(), 1e-3);
        GeoCoordinate east = ImmutableGeoCoordinate.builder().latitude(Angle.ofDegrees(10f))
                .longitude(Angle.ofDegrees(190f)).build();
        // Longitude 190 is outside the range, so a new coordinate with -170 is returned.
        assertEquals(-170f, east.ensureSignedLongitude().getLongitude().getDegrees(), 1e-3);
        assertEquals(1.5, DeltaNanos.ofMinutes(90).getHours(), 1e-12);
        // End comes before start (1 s against 2 s), so the difference is minus one second in
        // nanoseconds.
        assertEquals(-DeltaNanos.ONE_SECOND.getNanos(),
                DeltaNanos.between(TimeNanos.ofNanos(2_000_000_000L), TimeNanos.ofNanos(1_000_000_000L)).getNanos());
    }
}
