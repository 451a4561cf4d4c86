/*
 * Holds four flags describing a sensor message's azimuth, time and signal information, converting
 * to and from the protobuf Usage message field by field. Unset flags take defaults: unknown true,
 * the others false. isAllUsed answers false while the record is unknown, so callers must clear
 * isUnknown before the other flags count.
 */
package com.landetia.ltg.common.dto.sdq;

import com.landetia.protobuf.ltg.sdq.UsageOuterClass;

import java.util.Random;

import org.immutables.value.Value;

/**
 * Sensor Data Quality flags for whether the azimuth, time, or signal 
 * data are used, provided, or consistent.
 * Immutable java implementation of the protobuf
 * com.landetia.protobuf.ltg.sdq.Usage
 */
@Value.Immutable
@Value.Modifiable
public interface Usage {
    
    /**
     * Each of the four flags is drawn independently, so a result can be unknown and still carry
     * true usage flags.
     */
    static public Usage ofRandom( final Random r ) {
        final ImmutableUsage.Builder builder = ImmutableUsage.builder();
        builder.isUnknown(r.nextBoolean());
        builder.isAzimuthUsed(r.nextBoolean());
        builder.isTimeUsed(r.nextBoolean());
        builder.isSignalUsed(r.nextBoolean());
        return builder.build();
    }
    
    static public Usage ofProto( final UsageOuterClass.Usage message ) {
        final ImmutableUsage.Builder builder = ImmutableUsage.builder();
        builder.isUnknown( message.getUnknown() );
        builder.isAzimuthUsed( message.getAzimuthUsed() );
        builder.isTimeUsed( message.getTimeUsed() );
        builder.isSignalUsed( message.getSignalUsed() );
        return builder.build();
    }
    
    default UsageOuterClass.Usage toProto() {
        final UsageOuterClass.Usage.Builder builder = UsageOuterClass.Usage.newBuilder();
        builder.setUnknown( isUnknown() );
        builder.setAzimuthUsed( isAzimuthUsed() );
        builder.setTimeUsed( isTimeUsed() );
        builder.setSignalUsed( isSignalUsed() );
        return builder.build();
    }
    
    /**
     * Equivalent to a default-built instance, since isUnknown already defaults to true.
     */
    static final Usage UNKNOWN = ImmutableUsage.builder().isUnknown( true ).build();
    
    @Value.Default
    public default boolean isUnknown() {
        return true;
    }
    
    @Value.Default
    public default boolean isAzimuthUsed() {
        return false;
    }
    
    @Value.Default
    public default boolean isTimeUsed() {
        return false;
    }
    
    @Value.Default
    public default boolean isSignalUsed() {
        return false;
    }
    
    /**
     * Unknown overrides everything: even with all three flags true, an unknown record reports
     * false.
     */
    public default boolean isAllUsed() {
        if( isUnknown() ) {
            return false;
        }
        return isAzimuthUsed() && isTimeUsed() && isSignalUsed();
    }
}
