/*
 * Contract for session statistics, implemented by CSessionData. The update methods recalculate
 * shares, times and progress. In CSessionData the getters return the held objects themselves, so a
 * change made through a returned object affects the session.
 */
package com.zenrano.xstudio_agent.run_common;

import acme.ProgressTracker;

import com.zenrano.xcommon.type.CPercentageNumber;
import com.zenrano.xcommon.type.CResultNumber;
import com.zenrano.xcommon.type.CTime;

public interface ISessionData
{
    public void updatePercentages () ;
    
    /**
     * In CSessionData, currentTime is compared with an init time taken from a Calendar in
     * milliseconds, so callers should pass milliseconds on the same clock.
     */
    public void updateElapsedAndRemainingTimes (long currentTime) ;
  
    public void updateCumulatedTime (long millis) ;
    
    public void incrementProgress (long units) ;
    
    public long getInitialTimeMillis () ;
    
    public long getLastMeasureTimeMillis () ;
    
    public ProgressTracker getProgress () ;
    
    public CTime getElapsedTime () ;
    
    public CTime getRemainingTime () ;
    
    public CTime getCumulatedTime () ;
 
    public CResultNumber getResultFailure () ;
    
    public CResultNumber getResultNotExecuted () ;
    
    public CResultNumber getResultNotExecutable () ;
    
    /**
     * Pairs with getPercentageRelative. In CSessionData, both track the indefinite result count.
     */
    public CResultNumber getResultRelative () ;
    
    public CResultNumber getResultSuccess () ;
    
    public CPercentageNumber getPercentageFailure () ;
    
    public CPercentageNumber getPercentageNotExecuted () ;
    
    public CPercentageNumber getPercentageNotExecutable () ;
    
    public CPercentageNumber getPercentageRelative () ;
    
    public CPercentageNumber getPercentageSuccess () ;
    
    /**
     * In CSessionData, a later baseline cannot make the recorded elapsed time smaller.
     */
    public void setInitTimesMillis (long initTimeMillis) ;
    
    public void setLastMeasureTimeMillis (long lastMeasureTimeMillis) ;
}
