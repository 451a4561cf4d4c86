/*
 * Caches one SunPosition per update interval and recomputes it only when a requested time falls
 * past the cached interval start. Each apply floors the time with floorToModulo and compares the
 * result with currentEpoch, and only a later value triggers updateEpoch. Times at or before the
 * cached epoch return the stored position unchanged.
 */
package com.landetia.ltg.common.calc.geoenv.sunposition;

import com.landetia.ltg.common.dto.units.DeltaNanos;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.util.function.Function;

public final class SunPositionCache implements Function<TimeNanos, SunPosition>
{
    public static SunPositionCache of(DeltaNanos updateInterval)
    {
        return new SunPositionCache(updateInterval);
    }

    private final DeltaNanos updateInterval;
    private long numUpdates = 0;
    private TimeNanos currentEpoch;
    private SunPosition sunPosition;

    private SunPositionCache(DeltaNanos updateInterval)
    {
        this.updateInterval = updateInterval;
        // The seed computation counts as an update, so getNumUpdates returns 1 right after
        // construction.
        updateEpoch(TimeNanos.EPOCH);
    }

    public DeltaNanos getUpdateInterval()
    {
        return updateInterval;
    }

    private void updateEpoch(TimeNanos epoch)
    {
        this.currentEpoch = epoch;
        this.sunPosition = SunPosition.ofTime(epoch);
        numUpdates += 1;
    }

    public SunPosition getSunPosition()
    {
        return sunPosition;
    }

    public long getNumUpdates()
    {
        return numUpdates;
    }

    public TimeNanos getCurrentEpoch()
    {
        return currentEpoch;
    }

    private void ensureUpdate(TimeNanos time)
    {
        TimeNanos thisEpoch = time.floorToModulo(getUpdateInterval());
        // The strict comparison means a time whose floor equals currentEpoch reuses the cached
        // position, and so does any earlier time, so the epoch never moves backwards.
        if (thisEpoch.compareTo(currentEpoch) > 0)
        {
            updateEpoch(thisEpoch);
        }
    }

    @Override
    public SunPosition apply(TimeNanos time)
    {
        ensureUpdate(time);
        return sunPosition;
    }

}
