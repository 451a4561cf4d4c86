package com.landetia.ds.ltg.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import org.immutables.value.Value;

/**
 * Time range of the available data.
 */
@JsonSerialize(as = ImmutableAvailableTimes.class)
@JsonDeserialize(as = ImmutableAvailableTimes.class)
@Value.Immutable
public interface AvailableTimes {

	/**
	 * Inclusive of this time.
	 * @return oldest data available
	 */
	@Schema(description = "Inclusive oldest date and time available<br>As defined by section 5.6 (Internet date-time Format) of RFC-3339 standard")
	LocalDateTime start();

	/**
	 * Exclusive of this time.
	 * @return most recent data available
	 */
	@Schema(description = "Exclusive most recent date and time available<br>As defined by section 5.6 (Internet date-time Format) of RFC-3339 standard")
	LocalDateTime end();
}
