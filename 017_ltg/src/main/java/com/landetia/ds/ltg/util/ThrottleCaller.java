/*
 * Runs a task at most once per delay window across threads, tracked by an atomic timestamp of the
 * last run; a caller predicate can force a run anyway.
 */
package com.landetia.ds.ltg.util;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

public class ThrottleCaller {
	public static ThrottleCaller of(long delay) {
		return new ThrottleCaller(delay);
	}
	
	public static ThrottleCaller of1s() {
		return new ThrottleCaller(1000);
	}

	/**
	 * Starting at 0 lets the first call always run.
	 */
	final AtomicLong lastCall = new AtomicLong(0);
	final long delay;
	
	public ThrottleCaller(long delay) {
		this.delay = delay;
	}

	public void call(Runnable runnable) {
		call(runnable, () -> false);
	}
	public void call(Runnable runnable, BooleanSupplier overridePredicate) {
		long now = System.currentTimeMillis();
		long last = lastCall.get();
		// The gap must exceed delay strictly: with delay 1000 and last 5000, a call at 6000 is
		// skipped and one at 6001 runs. The CAS lets only one racing thread win, and the predicate
		// is evaluated only when the throttle check fails.
		if((now-last > delay && lastCall.compareAndSet(last, now)) || overridePredicate.getAsBoolean()) {
			lastCall.set(now);
			runnable.run();
		}
	}
}
