package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.landetia.ds.ltg.util.Utils;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Collection;
import java.util.Optional;

import javax.annotation.Nullable;

import org.immutables.value.Value;
import org.springframework.util.CollectionUtils;

/**
 * Min and max nullable amplitudes. Null means not present.
 */
@JsonSerialize(as = ImmutableAmplitudeRange.class)
@JsonDeserialize(as = ImmutableAmplitudeRange.class)
@Value.Immutable
public interface AmplitudeRange {

	/**
	 * @return inclusive
	 */
	@Schema(description = "Inclusive min range of the amplitude in kiloamperes")
	Optional<Float> min();

	/**
	 * @return inclusive
	 */
	@Schema(description = "Inclusive max range of the amplitude in kiloamperes")
	Optional<Float> max();

	/**
	 * This needs at least one bound. When both are present, min must be strictly below max, so min
	 * 5, max 5 is invalid. A single bound is always valid.
	 */
	@JsonIgnore
	default boolean isValid() {
		return min().map( min -> max()
			.map( max -> min < max ).orElse(Boolean.TRUE)
		).orElse( max().isPresent() );
	}

	/**
	 * @param param table column name of short amplitude value
	 * @param factor the multiplier to convert to short
	 * @return valid SQL filter on param, e.g. amplitude >= 8022 AND amplitude <= 18000
	 */
	default String asSqlFilter( final String param, final int factor ) {
		// This gives three shapes: both bounds, min only, or max only. With no bounds it returns
		// "", so callers must skip empty results.
		return min().map( min ->
			max().map( max ->
				new StringBuilder().append(param)
					.append(" >= ").append( Utils.toShort(min,factor) )
					.append(" AND ").append(param)
					.append(" <= ").append( Utils.toShort(max,factor) )
				.toString()
			).orElse( new StringBuilder().append(param)
				.append(" >= ").append( Utils.toShort(min,factor) ) // min
				.toString()
			)
		).orElse( max().map( max ->
			new StringBuilder().append(param)
				.append(" <= ").append( Utils.toShort(max,factor) ) // max
				.toString()
		).orElse("") );
	}

	/**
	 * Both ends are inclusive here, unlike the strict min < max in isValid. With no bounds, every
	 * value intersects. With a bound present, value is unboxed, so a null value throws.
	 */
	default boolean intersects( Float value ) {
		return min().map( min ->
			max().map( max -> value >= min && value <= max ).orElse( value >= min )
		).orElse( max().map( max -> value <= max ).orElse(true) );
	}

	/**
	 * @param param table column name of short amplitude value
	 * @param factor the multiplier to convert to short
	 * @param amplitudeRanges a list of all non-null, disjoint amplitude ranges, could be null
	 * @return valid SQL filter on param, e.g. (amplitude >= 7500 AND amplitude <= 9500 OR amplitude >= 10500 AND amplitude <= 14000)
	 */
	static String asSqlFilter( final String param, final int factor, @Nullable final Collection<AmplitudeRange> amplitudeRanges )  {
		// A null or empty collection gives no filter at all.
		if ( CollectionUtils.isEmpty(amplitudeRanges) ) return "";
		final StringBuilder builder = new StringBuilder().append("(");
		boolean first = true;
		for (final AmplitudeRange amplitudeRange : amplitudeRanges) {
			// Invalid ranges are skipped silently, so an unbounded range never contributes an
			// empty "" term.
			if ( amplitudeRange.isValid() ) {
				// The separator goes only between kept ranges. The outer parentheses keep the OR
				// group intact when the result is ANDed with other conditions.
				if (!first) builder.append(" OR ");
				builder.append( amplitudeRange.asSqlFilter(param, factor) );
				first = false;
			}
		}
		// no valid range: an empty "()" would not be valid SQL
		if (first) return "";
		builder.append(")");
		return builder.toString();
	}
}
