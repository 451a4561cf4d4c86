package com.landetia.ds.ltg.dto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ContinuingCurrentProbability {

	/**
	 * Each band is half-open [low, high) over 0.0 to 1.0, and the bands are contiguous; HIGHEST
	 * also includes exactly 1.0. Negatives, values above 1.0 and NaN match no band.
	 */
	LOWEST(0.0,0.1),
	LOWER(0.1,0.25),
	MEDIUM(0.25,0.35),
	HIGHER(0.35,0.45),
	HIGHEST(0.45,1.0);

	static final Logger log = LoggerFactory.getLogger(ContinuingCurrentProbability.class);

	final double low,high;

	ContinuingCurrentProbability( final double low, final double high ) {
		this.low = low;
		this.high = high;
	}

	public static ContinuingCurrentProbability from( final double percent ) {
		for ( final ContinuingCurrentProbability prob : values() ) {
			// 0.45 falls into HIGHEST, not HIGHER, because the upper bound is exclusive.
			if ( percent >= prob.low && ( percent < prob.high || ( prob == HIGHEST && percent == prob.high ) ) ) return prob;
		}
		// Out-of-range input is logged and mapped to LOWEST instead of failing.
		log.warn( "Invalid continuing current probability: {}", percent );
		return LOWEST;
	}
}
