/*
 * Marks a paired time record as holding either its A or its B side and attaches a source status to
 * it. Static helpers pick the highest or lowest status value across a list of such records.
 */
package com.landetia.ltg.common.stream.dto;

import com.landetia.ltg.common.dto.units.ImmutableSourceStatus;
import com.landetia.ltg.common.dto.units.SourceStatus;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.List;

public interface DataJoinRecord<A extends TimeRecord, B extends TimeRecord>
		extends DataPairRecord<A,B> {

	  /**
     * @return true if this contains A, false if this contains B
     */
    boolean isTypeA();
    
    SourceStatus getStatus();
    
    default boolean isTypeB(){
        return !isTypeA();
    }
    
    /**
     * Reduces the list pairwise, keeping the record with the larger status value. On ties the
     * later record wins, so values 2, 5, 5 return the third record's status. An empty list yields
     * a new status with value 0 and a blank name.
     */
    static SourceStatus getMaxBadness(List<? extends DataJoinRecord<?,?>> joinList) {
    	return joinList.stream()
    						 .reduce((a,b)->((a.getStatus().getValue() > b.getStatus().getValue())?a:b))
    						 .map(DataJoinRecord::getStatus)
    						 .orElse(ImmutableSourceStatus.builder().value(0).name("").build());
    }
    
    /**
     * Mirrors getMaxBadness but keeps the smaller value. Ties also go to the later record, and an
     * empty list gives the same value-0 status.
     */
    static SourceStatus getMinBadness(List<? extends DataJoinRecord<?,?>> joinList) {
    	return joinList.stream()
    						 .reduce((a,b)->((a.getStatus().getValue() < b.getStatus().getValue())?a:b))
    						 .map(DataJoinRecord::getStatus)
    						 .orElse(ImmutableSourceStatus.builder().value(0).name("").build());
    }
}
