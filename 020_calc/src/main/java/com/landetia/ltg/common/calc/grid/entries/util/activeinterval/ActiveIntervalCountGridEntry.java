/*
 * Counts the time intervals that received at least a threshold number of events. Each accepted
 * event is keyed by its time floored with the interval duration. A change of key closes the
 * running interval, scoring it if its count met the threshold. Reading the values closes the last
 * interval before reporting the total.
 */
package com.landetia.ltg.common.calc.grid.entries.util.activeinterval;

import com.landetia.ltg.common.calc.geometry.grid.Voxel;
import com.landetia.ltg.common.calc.grid.dimensions.VoxelInfo;
import com.landetia.ltg.common.calc.grid.entries.GridEntry;
import com.landetia.ltg.common.calc.grid.entries.GridEntrySpecification;
import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;
import com.landetia.ltg.common.dto.units.TimeRecord;

import java.util.List;
import java.util.function.BiFunction;

/**
 * Counts the number of intervals with at least a specified number of events
 * observed.
 *
 * @param <T>
 *            The event type.
 */
public final class ActiveIntervalCountGridEntry<T extends TimeRecord> implements GridEntry<T> {

	public static <T extends TimeRecord> GridEntrySpecification<T> getGridEntrySpecification(
			final DeltaNanos intervalDuration,
			final int eventCountThreshold) {
		return new GridEntrySpecification<T>() {

			@Override
			public BiFunction<Voxel, VoxelInfo, GridEntry<T>> getGridEntryFunction() {
				// Every voxel gets its own entry, so counters are never shared between cells.
				return (v, vi) -> new ActiveIntervalCountGridEntry<T>(intervalDuration, eventCountThreshold);
			}

			@Override
			public List<String> getFieldNames() {
				return List.of("activeIntervalCount");
			}

		};

	}

	private final DeltaNanos intervalDuration;
	private final int eventCountThreshold;

	/**
	 * Starts at time zero, so the first event in any other interval closes an empty run before
	 * counting begins.
	 */
	private TimeNanos currentIntervalStartTime = TimeNanos.ofNanos(0);

	private int numCountsCurrentInterval = 0;

	private int activeIntervalCount = 0;

	private ActiveIntervalCountGridEntry(DeltaNanos intervalDuration, int eventCountThreshold) {
		this.intervalDuration = intervalDuration;
		this.eventCountThreshold = eventCountThreshold;
	}

	@Override
	public List<String> getFieldValues() {
		// With duration 10 and threshold 2, events whose interval starts are 0, 0, 10, 20, 20
		// score at 10 (count 2) but not at 20 (count 1). This final close scores the last run,
		// giving 2.
		finalizeInterval();
		return List.of(String.format("%d", activeIntervalCount));
	}

	@Override
	public void accept(T t) {
		TimeNanos eventIntervalStartTime = t.getTime()
				.floorToModulo(intervalDuration);

		// Only a change of key closes a run. An interval whose events arrive in separate runs is
		// therefore scored once per run.
		if (currentIntervalStartTime.compareTo(eventIntervalStartTime) != 0) {
			finalizeInterval();
			currentIntervalStartTime = eventIntervalStartTime;
		}
		numCountsCurrentInterval++;
	}

	private void finalizeInterval() {
		if (numCountsCurrentInterval>=eventCountThreshold) {
			activeIntervalCount++;
		}
		// The counter is reset whether or not the interval scored.
		numCountsCurrentInterval = 0;
	}

}
