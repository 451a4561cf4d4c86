package com.landetia.ltg.common.stream.dto;

import com.landetia.ltg.common.dto.units.ImmutableDefaultTimeRecord;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.Optional;

import org.immutables.value.Value;

/**
 * <p>
 * A generic container with a possible object for type A
 * and possible time record for type B. This allows representing data of 
 * a single type, or keepalive signals (or really both),
 * where the A type represents "data" in a more generic sense.
 * </p>
 * @param <T> The type of object that may contains the data of interest in Optional A.
 */
@Value.Immutable
public interface KeepAliveDataRecord<T extends TimeRecord> extends DataJoinRecord<T,TimeRecord>{

    /**
     * @return a new instance of KeepAliveDataRecord that contains Optional A with the given data and status.  
     * getBOptional() will return empty.
     */
    public static <T extends TimeRecord> KeepAliveDataRecord<T> ofData(T data, SourceStatus status){
        // Only A is set, so getBOptional() is empty. Optional.of throws on null data, and build()
        // throws if status was never set.
        return ImmutableKeepAliveDataRecord.<T>builder().aOptional(Optional.of(data)).isTypeA(true).status(status).build();
    }

    /**
     * @return a new instance of KeepAliveDataRecord that contains Optional B with the given time and status.  
     * getAOptional() will return empty.
     */
    public static <T extends TimeRecord> KeepAliveDataRecord<T> ofKeepAlive(TimeNanos time, SourceStatus status){
        // T cannot be inferred from the arguments, so it comes from the call site's target type.
        // The time is wrapped in a default time record stored as B.
        return ImmutableKeepAliveDataRecord.<T>builder()
                			.bOptional(Optional.of(ImmutableDefaultTimeRecord.builder().time(time).build()))
                			.isTypeA(false)
                			.status(status)
                			.build();
    }

    /**
     * @return true if this contains Data, where data is type A, false if this contains keep alive data. (type B)
     */
    default boolean isData() {
        return isTypeA();
    }
    
    /**
     * @return true if this contains a keep alive "signal", which is type B. false if is "real" data. (type A)
     */
    default boolean isKeepAlive() {
        return !isData();
    }

    /**
     * @return null if type B (keep alive)
     */
    default T getData(){
        // Keep-alive records return null here, not an empty Optional.
        return getAOptional().orElse(null);
    }

    /* (non-Javadoc)
     * @see com.landetia.ltg.common.dto.units.TimeRecord#getTime()
     */
    @Override
    default TimeNanos getTime() {
        // Time is read only from the optional that matches isTypeA. If that optional is absent,
        // EPOCH is returned even when the other one holds a time.
        return isTypeA() ? getAOptional().map(TimeRecord::getTime).orElse(TimeNanos.EPOCH)
        			    : getBOptional().map(TimeRecord::getTime).orElse(TimeNanos.EPOCH);
    }
}
