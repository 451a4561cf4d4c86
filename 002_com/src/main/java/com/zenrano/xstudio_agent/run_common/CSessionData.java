/*
 * Base class for session statistics: five result counters, their percentage shares, a progress
 * tracker, and elapsed, remaining and cumulated times. Sessions can form a chain through
 * parentSessionData. Time updates travel up that chain so a parent reflects its children, while
 * counter, percentage and progress updates stay local. Subclasses change counters and then call
 * updatePercentages, and callers pass the current time to updateElapsedAndRemainingTimes.
 */
package com.zenrano.xstudio_agent.run_common;

import acme.ProgressTracker;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.type.CResultNumber;
import com.zenrano.xcommon.type.CTime;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xstudio_agent.IAgentConstantsLogSettings;

import java.util.Calendar;

public abstract class CSessionData implements IConstantsResults, IAgentConstantsLogSettings, ISessionData
{
    /**
     * This is null for a root session, which ends the upward propagation of time updates.
     */
    protected CSessionData parentSessionData ;
    
    protected ProgressTracker progress ;
    protected CTime elapsedTime ;
    protected CTime remainingTime ;
    protected CTime cumulatedTime ;
    
    protected CResultNumber resultSuccess ;
    protected CResultNumber resultFailure ;
    protected CResultNumber resultNotExecuted ;
    protected CResultNumber resultNotExecutable ;
    protected CResultNumber resultIndefinite ;
    
    protected CPercentageNumber percentageSuccess ;
    protected CPercentageNumber percentageFailure ;
    protected CPercentageNumber percentageNotExecuted ;
    protected CPercentageNumber percentageNotExecutable ;
    protected CPercentageNumber percentageRelative ;
    
    private long initTimeMillis ;
    private long minimumRemainingTimeMillis ;
    /**
     * initTimeMillis and lastMeasureTimeMillis both start at construction time. Only
     * initTimeMillis is used in the elapsed calculation.
     */
    private long lastMeasureTimeMillis ;
    
    /**
     * Creates a new instance of CSessionData
     */
    public CSessionData ()
    {
        this (null) ;
    }

    /**
     * Creates a new instance of CSessionData
     */
    public CSessionData (CSessionData parentSessionData)
    {
        this.parentSessionData = parentSessionData ;

        progress = new ProgressTracker () ;
        elapsedTime = new CTime () ;
        remainingTime = new CTime () ;
        cumulatedTime = new CTime () ;

        resultSuccess = new CResultNumber ((short) 1) ;
        resultFailure = new CResultNumber ((short) 2) ;
        resultNotExecuted = new CResultNumber ((short) 0) ;
        resultNotExecutable = new CResultNumber ((short) 4) ;
        resultIndefinite = new CResultNumber ((short) 3) ;

        percentageSuccess = new CPercentageNumber () ;
        percentageFailure = new CPercentageNumber () ;
        percentageNotExecuted = new CPercentageNumber () ;
        percentageNotExecutable = new CPercentageNumber () ;
        percentageRelative = new CPercentageNumber () ;
        
        // Both timestamps are read from the same Calendar, so they start out equal.
        Calendar instance = CCalendarUtils.getTimezonedInstance () ;
        initTimeMillis = instance.getTimeInMillis () ;
        lastMeasureTimeMillis = instance.getTimeInMillis () ;
    }
    
    @Override
    public void updatePercentages ()
    {
        // The total is the sum of all five counters, so the five shares computed below add up to
        // 1.
        long totalResult =   resultFailure.getResultNumber () +
                        resultNotExecuted.getResultNumber () +
                    resultNotExecutable.getResultNumber () +
                        resultIndefinite.getResultNumber () +
                        resultSuccess.getResultNumber () ;
        
        // When no results have been counted, this block is skipped. That avoids dividing by zero
        // and leaves the earlier percentages unchanged.
        if (totalResult > 0l)
        {
            // For example, 1 failure, 2 not executed and 1 success give a total of 4, which yields
            // failure 0.25, not executed 0.5 and success 0.25.
            percentageFailure.setPercentageNumber ((double) resultFailure.getResultNumber () / (double) totalResult) ;
            percentageNotExecuted.setPercentageNumber ((double) resultNotExecuted.getResultNumber () / (double) totalResult) ;
            percentageNotExecutable.setPercentageNumber ((double) resultNotExecutable.getResultNumber () / (double) totalResult) ;
            // percentageRelative holds the share of the indefinite counter.
            percentageRelative.setPercentageNumber ((double) resultIndefinite.getResultNumber () / (double) totalResult) ;
            percentageSuccess.setPercentageNumber ((double) resultSuccess.getResultNumber () / (double) totalResult) ;
        }
    }
    
    @Override
    public void updateElapsedAndRemainingTimes (long currentTime)
    {
    	long x = elapsedTime.getTimeMillis () ;
    	long y = currentTime - initTimeMillis ;
        // Taking the maximum keeps elapsed time from going backwards. For example, if 5000 ms were
        // already recorded and currentTime minus the init time is 4000, elapsed stays at 5000.
        // This also applies after setInitTimesMillis moves the baseline later.
        long newElapsedTime = Math.max (x,y) ;
        
        // The remaining time is estimated from the tracker's done and total values and the new
        // elapsed time.
        long newRemainingTime = CCalendarUtils.calculateExtimatedTimeLeft (progress.getDone (), progress.getTotal (), newElapsedTime) ;
        
        if ((newRemainingTime > 0) && (newRemainingTime < minimumRemainingTimeMillis))
        {
        	minimumRemainingTimeMillis = newRemainingTime ; 
        } 
        
        elapsedTime.setTimeMillis (newElapsedTime) ;
        remainingTime.setTimeMillis (newRemainingTime) ;
        
        if (parentSessionData != null)
        {
            // The parent receives the same currentTime and computes its elapsed time from its own
            // init time.
            parentSessionData.updateElapsedAndRemainingTimes (currentTime) ;
        }
    }
    
    @Override
    public void updateCumulatedTime (long millis)
    {
        // The same amount is added here and in every ancestor. For example, 200 ms added to a
        // child also adds 200 ms to its parent and grandparent.
        cumulatedTime.increment (millis) ;
        
        if (parentSessionData != null)
        {
            parentSessionData.updateCumulatedTime (millis) ;
        }
    }

    @Override
    public void incrementProgress (long units)
    {
        // Unlike the time updates, progress is not passed on to the parent.
        progress.addProgress (units) ;
    }
    
    @Override
    public long getInitialTimeMillis ()
    {
        return (initTimeMillis) ;
    }


    @Override
    public long getLastMeasureTimeMillis ()
    {
        return (lastMeasureTimeMillis) ;
    }
    
    @Override
    public ProgressTracker getProgress ()
    {
        return (progress) ;
    }

    @Override
    public CTime getElapsedTime ()
    {
        return (elapsedTime) ;
    }

    @Override
    public CTime getRemainingTime ()
    {
        return (remainingTime) ;
    }
    
    @Override
    public CTime getCumulatedTime ()
    {
        return (cumulatedTime) ;
    }

    @Override
    public CResultNumber getResultFailure ()
    {
        return (resultFailure) ;
    }

    @Override
    public CResultNumber getResultNotExecuted ()
    {
        return (resultNotExecuted) ;
    }

    @Override
    public CResultNumber getResultNotExecutable ()
    {
        return (resultNotExecutable) ;
    }

    /**
     * Returns the indefinite counter, whose share updatePercentages stores in percentageRelative.
     */
    @Override
    public CResultNumber getResultRelative ()
    {
        return (resultIndefinite) ;
    }

    @Override
    public CResultNumber getResultSuccess ()
    {
        return (resultSuccess) ;
    }

    @Override
    public CPercentageNumber getPercentageFailure ()
    {
        return (percentageFailure) ;
    }

    @Override
    public CPercentageNumber getPercentageNotExecuted ()
    {
        return (percentageNotExecuted) ;
    }

    @Override
    public CPercentageNumber getPercentageNotExecutable ()
    {
        return (percentageNotExecutable) ;
    }

    @Override
    public CPercentageNumber getPercentageRelative ()
    {
        return (percentageRelative) ;
    }

    @Override
    public CPercentageNumber getPercentageSuccess ()
    {
        return (percentageSuccess) ;
    }

    /**
     * Moves the baseline used by the next elapsed calculation. Because of the maximum taken there,
     * elapsed time still cannot shrink.
     */
    @Override
    public void setInitTimesMillis (long initTimesMillis)
    {
        this.initTimeMillis = initTimesMillis ;
    }
    
    @Override
    public void setLastMeasureTimeMillis (long lastMeasureTimeMillis)
    {
        this.lastMeasureTimeMillis = lastMeasureTimeMillis ;
    }
}
