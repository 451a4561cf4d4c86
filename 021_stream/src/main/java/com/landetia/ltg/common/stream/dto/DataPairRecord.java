/*
 * Exposes the two sides of a paired time record as optionals that may each be absent. The presence
 * checks derive from those optionals, so hasBoth is true only when both sides are present.
 */
package com.landetia.ltg.common.stream.dto;

import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.Optional;

public interface DataPairRecord<A extends TimeRecord, B extends TimeRecord>
		extends TimeRecord {

    Optional<A> getAOptional();
    
    Optional<B> getBOptional();

    default boolean hasTypeA() {
        return getAOptional().isPresent();
    }
    
    default boolean hasTypeB() {
        return getBOptional().isPresent();
    }
    
    default boolean hasBoth() {
        return hasTypeA() && hasTypeB();
    }
}
