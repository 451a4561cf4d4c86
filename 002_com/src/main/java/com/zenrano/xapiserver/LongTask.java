/*
 * Tracks the state of one background job: its identity, the source and target node coordinates, a
 * progress value, a done flag, a result label and an output text. A worker thread advances
 * progress while it runs and then makes one terminal call, either markSucceeded,
 * succeedWithOutput, complete, failWithOutput, fail or failWithException. Other threads read the
 * state through toJson. Each of these methods is synchronized on the same instance, so a terminal
 * call sets result, progress, done, termination time and output as one step that toJson cannot
 * observe half-done.
 */
package com.zenrano.xapiserver;

import acme.NodeTypeNames;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTextUtils;

public class LongTask implements ProgressCallback
{
    //===================================================
    private final String taskId;

    private final String methodName;

    private final String description;

    /**
     * Stamped once in the constructor from CCalendarUtils and never changed, so it gives the
     * task's start time.
     */
    private final long creationTime;
    
    /**
     * Zero means the task has not terminated yet; toJson relies on this and prints an empty
     * terminationDateTime until a terminal method stamps it.
     */
    private long terminationTime = 0;

    /**
     * The source coordinates are final, but the target ones below can be replaced through their
     * setters after construction, for example once a worker knows where its output went.
     */
    private final short sourceTreeType;
    private final short sourceType;
    private final int sourceId;

    private short targetTreeType;
    private short targetType;
    private int targetId;

    /**
     * Success paths force this to 100, while failure paths leave it at whatever value the worker
     * last reported.
     */
    private int progress = 0;

    private boolean done = false;

    /**
     * Stays null until a terminal method sets it to "Success", "Error" or "Exception".
     */
    private String result;

    /**
     * Holds the worker's result text on success, the message given to failWithOutput, or the JSON
     * built by errorJson after an exception.
     */
    private String output;

    //===================================================
    public LongTask( String taskId, String methodName, String description,
                     short sourceTreeType, short sourceType, int sourceId,
                     short targetTreeType, short targetType, int targetId )
    {
        this.taskId = taskId;
        this.methodName = methodName;
        this.description = description;
        this.creationTime = CCalendarUtils.getCurrentTimeMillis();
        this.sourceTreeType = sourceTreeType;
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.targetTreeType = targetTreeType;
        this.targetType = targetType;
        this.targetId = targetId;
    }

    //===================================================
    public synchronized long getCreationTime()
    {
        return this.creationTime;
    }

    //===================================================
    public synchronized boolean isDone()
    {
        return this.done;
    }

    //===================================================
    public synchronized void setProgress( int progr )
    {
        this.progress = progr;
    }

    //===================================================
    public synchronized void addProgress( int progr )
    {
        // No bound is applied, so a task at 95 that adds 10 reports 105.
        this.progress = this.progress + progr;
    }
    
    //===================================================
    private synchronized void setTerminationTime( long timeMillis )
    {
    	// The private setters are synchronized as well; the terminal methods call them while
    	// already holding this monitor, which Java's reentrant locks allow.
    	this.terminationTime = timeMillis;
    }

    //===================================================
    private synchronized void setDone( boolean val )
    {
        this.done = val;
    }

    //===================================================
    private synchronized void setResult( String val )
    {
        this.result = val;
    }

    //===================================================
    private synchronized void setOutput( String val )
    {
        this.output = val;
    }

    //===================================================
    public void setTargetTreeType( short targetTreeType )
    {
        this.targetTreeType = targetTreeType;
    }

    //===================================================
    public void setTargetType( short targetType )
    {
        this.targetType = targetType;
    }

    //===================================================
    public void setTargetId( int targetId )
    {
        this.targetId = targetId;
    }
    
    //===================================================
    @Override
    public String toString()
    {
        // The source is shown as a label from NodeTypeNames for sourceType and sourceId; before
        // termination, string concatenation renders the null result as "null".
        StringBuffer response = new StringBuffer();
        
        response.append( ">>> long task " + taskId + " " + methodName + " from " 
        	+ NodeTypeNames.getNodeLabel( sourceType, sourceId ) + ": " + progress + "% " + result + "\n" );
        
        return response.toString();
    }

    //===================================================
    public synchronized String toJson()
    {
        // Builds the JSON object by hand in a fixed key order; description, result and output go
        // through escapeJsonValue, and the numeric and boolean fields are written unquoted.
        StringBuffer response = new StringBuffer();
        
        response.append( "{" );

        response.append( "\"longTaskId\": " + "\"" + taskId + "\"" + "," );
        response.append( "\"methodName\": " + "\"" + methodName + "\"" + "," );
        response.append( "\"description\": " + "\"" + CTextUtils.escapeJsonValue( description ) + "\"" + "," );
        response.append( "\"creationDateTime\": " + "\"" 
        	+ CCalendarUtils.millisTimeToDateString( this.creationTime ) + "\"" + "," );
        // While terminationTime is still 0 the value is an empty string rather than a formatted
        // date.
        response.append( "\"terminationDateTime\": " + "\"" 
                	+ ( (this.terminationTime > 0) ? CCalendarUtils.millisTimeToDateString( this.terminationTime ) : "" ) + "\"" + "," );
        response.append( "\"sourceTreeType\": " + sourceTreeType + "," );
        response.append( "\"sourceType\": " + sourceType + "," );
        response.append( "\"sourceId\": " + sourceId + "," );
        response.append( "\"targetTreeType\": " + targetTreeType + "," );
        response.append( "\"targetType\": " + targetType + "," );
        response.append( "\"targetId\": " + targetId + "," );
        response.append( "\"progress\": " + progress + "," );
        response.append( "\"done\": " + done + "," );
        response.append( "\"result\": " + "\"" + CTextUtils.escapeJsonValue( result ) + "\"" + "," );
        response.append( "\"output\": " + "\"" + CTextUtils.escapeJsonValue( output ) + "\"" );

        response.append( "}" );//ends long task

        return response.toString();
    }
    
    //===================================================
    private String errorJson( Exception exc )
    {
        StringBuffer errors = new StringBuffer();

        errors.append( "{" );

        // The value is exc.toString(), which is the exception class name followed by its message,
        // not a full stack trace.
        errors.append( "\"ExceptionStack\": " + "\"" + CTextUtils.escapeJsonValue( exc.toString() ) + "\"" );

        errors.append( "}" );
        
        return errors.toString();
    }

    //===================================================
    public synchronized void markSucceeded()
    {
        // Because all four steps run under one lock, a reader never sees done set to true without
        // "Success" and progress at 100.
        setResult( "Success" );
        setProgress( 100 );
        setDone( true );
        setTerminationTime( CCalendarUtils.getCurrentTimeMillis() );
    }

    //===================================================
    public synchronized void succeedWithOutput( String outp )
    {
        setResult( "Success" );
        setProgress( 100 );
        setDone( true );
        setTerminationTime( CCalendarUtils.getCurrentTimeMillis() );
        setOutput( outp );
    }

    //===================================================
    public synchronized void failWithOutput( String errorMess )
    {
        // Unlike the success paths, progress is left alone, so a task that fails at 30 still
        // reports 30 with done set to true.
        setResult( "Error" );
        setDone( true );
        setTerminationTime( CCalendarUtils.getCurrentTimeMillis() );
        setOutput( errorMess );
    }

    //===================================================
    public synchronized void failWithException( Exception exc )
    {
        setResult( "Exception" );
        setDone( true );
        setTerminationTime( CCalendarUtils.getCurrentTimeMillis() );
        // The output becomes a one-key JSON object from errorJson, and the result label
        // "Exception" tells it apart from the plain "Error" case.
        setOutput( errorJson( exc ) );
    }

    //===================================================
    public void complete( String outp )
    {
        // Delegates to succeedWithOutput, so it has the same effect and takes the same lock.
        succeedWithOutput( outp );
    }

    //===================================================
    public void fail( String errorMess )
    {
        failWithOutput( errorMess );
    }

}
