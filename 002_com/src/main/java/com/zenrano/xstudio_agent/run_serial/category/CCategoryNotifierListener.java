/*
 * Handles each tick of the notifier's Swing timer, which fires on the event dispatch thread, and
 * watches one serial campaign session until every agent has finished, then reports it. On each
 * tick it refreshes this agent's uptime about once a minute, and outside the studio it applies
 * manual stop, pause and resume requests read from RestTestDatabase to the first category session
 * and the global thread state. It also updates the elapsed and remaining times. Once the category
 * thread state reaches 4, it marks the global state ended and polls every agent's session status
 * until all report "4" or the remaining ones count as not responding. It then stops the timer,
 * closes the session in the database, counts testcase results and hands an XML-like summary to
 * EmailSender.
 */
package com.zenrano.xstudio_agent.run_serial.category;

import acme.RestTestDatabase;
import acme.AppContext;
import acme.EmailSender;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.CThreadUtils;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.run_serial.CGlobalSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.CAgentSession;
import com.zenrano.xstudio_agent.run_serial.category.agent.instance.CInstanceSession;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCategoryNotifierListener
    implements IConstantsThread, IAgentConstants, ActionListener
{
    /**
     * Counts ticks since the last uptime update. Starting at 1000 puts it above either threshold
     * (120 or 80), so the first tick updates the uptime and resets it to 1.
     */
    private int tickCounter = 1000;  // high start value so that the first tick already traces
    private final CCategoryNotifier notifier;
    private final Timer timer;
    private String sessionCode;
    private String sessionName;
    private String startDate;
    private String stopDate;

    /**
     * One-shot guards. emailSent ends all work for later ticks, statusUpdated makes the agent
     * status "4" write happen once, and allCategoriesTerminated makes the global end notification
     * happen once. paused remembers the last manual pause applied, so a status that stays the same
     * over many ticks is acted on only when it changes.
     */
    boolean emailSent = false;
    boolean statusUpdated = false;
    boolean allCategoriesTerminated = false;
    private boolean paused = false;

    CGlobalSession globalSession;
    int campaignSessionId;
    int categoryCount;
    Vector categorySessions;
    CThreadState globalThreadState;
    /**
     * Maps an agent id taken from the agent vector to the time in milliseconds when that agent was
     * first seen without a numeric status. Entries are never removed, so the 30-second window is
     * always measured from that first sighting.
     */
    HashMap agentTimeouts;

    //  CCategoryNotifierListener
    //
    public CCategoryNotifierListener( CCategoryNotifier notifier, Timer timer )
    {
        this.notifier = notifier;
        this.timer = timer;
        globalSession = this.notifier.getGlobalSession();
        campaignSessionId = globalSession.getCampaignSessionId();
        categoryCount = globalSession.getNbCategory();
        categorySessions = globalSession.getCategorySessionVector();
        globalThreadState = globalSession.getGlobalThreadState();
        agentTimeouts = new HashMap();
    }

    //  actionPerformed
    //
    @Override
    public void actionPerformed( ActionEvent event )
    {
        if ( emailSent == true )  // everything has already been done
            return;

        tickCounter++;
        int notificationDelay;
        if ( globalSession.isExecutedFromStudio() == true )
            notificationDelay = 500;
        else
            notificationDelay = 750;
        // Ticks per minute for the current delay: 60000 / 500 = 120 from the studio, 60000 / 750 =
        // 80 otherwise. After the reset to 1, the next update comes 119 ticks later, about 59.5 s
        // at 500 ms.
        int tickRef = 60000 / notificationDelay;
        if ( tickCounter >= tickRef )
        { 
            // a trace every minute to check if the agent is working 
            tickCounter = 1;

            // get the current system time
            long machineTime = CCalendarUtils.getCurrentTimeMillis();
            String sMachineTime = machineTime + "";
            
            // update the machine time ( last uptime ) of the agent to know it is working correctly
            short ret = RestTestDatabase.updateAgentMachineTime( AppContext.agentId, sMachineTime );
            // Only a positive return is traced; any other result is ignored, and the next attempt
            // comes about a minute later.
            if ( ret > 0 )
                CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "working agent successful (" + ret + ")" );
        }

        String sCampaignSessionStatus = "";
        String sAgentSessionStatus = "";
        if ( globalSession.isExecutedFromStudio() == false )
        {
            // Outside the studio the agent polls its own session status on each tick. "10" is
            // answered by writing "11", so the next tick no longer reads "10". Then every instance
            // session of every agent session in the single category session is stopped.
            sAgentSessionStatus = RestTestDatabase.getAgentSessionStatus( campaignSessionId + "", globalSession.getCurrentAgentId() );
            if ( sAgentSessionStatus.equalsIgnoreCase( "10" ) )  // stopped manually from xStudio
            {
                CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY STOPPED FROM XSTUDIO!" );
                RestTestDatabase.setAgentSessionStatus( campaignSessionId + "", globalSession.getCurrentAgentId(), "11" );
                CCategorySession categorySession = (CCategorySession)categorySessions.elementAt( 0 );
                Vector agentSessions = categorySession.getAgentSessionVector();
                for ( int i = 0; i < agentSessions.size(); i++ )
                {
                    CAgentSession agentSession = (CAgentSession)agentSessions.elementAt( i );
                    Vector instanceSessions = agentSession.getInstanceSessionVector();
                    for ( int j = 0; j < instanceSessions.size(); j++ )
                    {
                        CInstanceSession instanceSession = (CInstanceSession)instanceSessions.elementAt( j );
                        instanceSession.stop();  // just declare that whole session is stopped!
                    }
                }
            }

            sCampaignSessionStatus = RestTestDatabase.getCampaignSessionStatus( campaignSessionId + "" );
            if ( sCampaignSessionStatus.equalsIgnoreCase( "3" ) )  // paused manually from xStudio
            {
                // The paused flag turns a lasting "3" into a single pause action: the category
                // session is paused, and the global thread state is set to 3 with notify waking
                // one thread waiting on it. Later ticks that read "3" do nothing.
                if ( paused == false )
                {
                    CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY PAUSED FROM XSTUDIO!" );
                    CCategorySession categorySession = (CCategorySession)categorySessions.elementAt( 0 );
                    categorySession.pause();
                    synchronized ( globalThreadState )
                    {
                        globalThreadState.setState( (short) 3 );
                        globalThreadState.notify();
                    }
                    paused = true;
                }
            }
            else if ( sCampaignSessionStatus.equalsIgnoreCase( "2" ) )  // resumed manually from xStudio
            {
                // Resume is applied only after a pause this listener applied itself, so reading
                // "2" during normal running does nothing.
                if ( paused == true )
                {
                    CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY RESUMED FROM XSTUDIO!" );
                    CCategorySession categorySession = (CCategorySession)categorySessions.elementAt( 0 );
                    categorySession.resume();
                    synchronized ( globalThreadState )
                    {
                        globalThreadState.setState( (short) 2 );
                        globalThreadState.notify();
                    }
                    paused = false;
                }
            }
        }
        else
        {
            // From the studio only the campaign status is read, and it is used below to recognise
            // a queued session; manual stop, pause and resume are not polled on this path.
            sCampaignSessionStatus = RestTestDatabase.getCampaignSessionStatus( campaignSessionId + "" );
        }

        // update time remaining
        Calendar now = CCalendarUtils.getTimezonedInstance();
        CCategorySessionData categorySessionData = (CCategorySessionData)notifier.getGlobalSession().getCategorySessionDataVector().elementAt( 0 );
        // Runs on every tick, even before the category ends, using the current timezoned time in
        // milliseconds.
        categorySessionData.updateElapsedAndRemainingTimes( now.getTimeInMillis() );

        CCategorySession firstCategorySession = (CCategorySession)categorySessions.elementAt( 0 );  // there is only one category session...
        CThreadState categoryThreadState = firstCategorySession.getCategoryThreadState();
        synchronized ( categoryThreadState )
        {
            // Until the category thread state reaches 4 the tick ends here. The read is locked
            // because CCategorySession changes this state inside blocks synchronized on the same
            // object.
            if ( categoryThreadState.getState() != 4 )
                return;
        }

        // if we get here, the category session is stopped

        if ( allCategoriesTerminated == false )
        {
            // On the first tick after the category ends, the global thread state is set to 4 and
            // one waiting thread is notified. The flag stops this from repeating while other
            // agents are still awaited.
            CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "<ALL LOCAL CATEGORIES TERMINATED !>" );
            synchronized ( globalSession.getGlobalThreadState() )
            {
                globalSession.getGlobalThreadState().setState( (short) 4 );
                globalSession.getGlobalThreadState().notify();
            }
            allCategoriesTerminated = true;
        }

        int countOfAgentNotTerminated = 0;
        int countOfAgentNotTerminatedNorResponding = 0;

        if ( statusUpdated == false )
        {
            // This agent's own session status is written as "4" once, before the loop below reads
            // every agent's status, so if this agent is in the agent vector it already reads as
            // ended.
            RestTestDatabase.setAgentSessionStatus( campaignSessionId + "", globalSession.getCurrentAgentId(), "4" );
            statusUpdated = true;
        }

        // all those agents added in the notifier list
        for ( int i = 0; i < globalSession.getAgentVector().size(); i++ )
        {
            String sExAgentID = globalSession.getAgentVector().elementAt( i ) + "";  // get the executing agentID
            sAgentSessionStatus = RestTestDatabase.getAgentSessionStatus( campaignSessionId + "", sExAgentID );

            // Any status other than "4" counts the agent as not terminated, whether it is queued,
            // running or has no status yet.
            if ( sAgentSessionStatus.equals( "4" ) == false )  // agent has not ended yet
            {
                // When the campaign status is "5" (traced as still queued), the agent counts as
                // not terminated but can never count as not responding, so the listener keeps
                // waiting.
                if ( sCampaignSessionStatus.equals( "5" ) == false )
                {
                    CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "[Active Session] the session has been really started by the agent - not in the queue anymore: " + campaignSessionId );
                    
                    try 
                    {
                        // A status that parses as a short is only traced. One that does not parse
                        // throws NumberFormatException and enters the no-status timeout below.
                        short status = Short.parseShort( sAgentSessionStatus );
                        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "agent " + sExAgentID + " has not yet finished its job (status: " + CThreadUtils.stateToString( status ) + ")" );
                    }
                    catch ( NumberFormatException e ) 
                    {
                        CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "#cat ses thread#  ", "agent " + sExAgentID + " has no status yet at " + CCalendarUtils.getCurrentTime() );
                        
                        // remember when the agent was first seen without status
                        if ( agentTimeouts.get( globalSession.getAgentVector().elementAt( i ) ) == null )  
                        {
                            // The first no-status sighting records the time. Example: recorded at
                            // 10000 ms, a tick at 41000 ms gives 31000 > 30000 and the agent
                            // counts as not responding, while a tick at 40000 ms (exactly 30000)
                            // does not.
                            agentTimeouts.put( (Integer)globalSession.getAgentVector().elementAt( i ), CCalendarUtils.getCurrentTimeMillis() );
                        } 
                        else // only for 30 seconds
                        {
                            Long before = (Long)agentTimeouts.get( globalSession.getAgentVector().elementAt( i ) );
                            Long now2 = CCalendarUtils.getCurrentTimeMillis();
                            if ( now2 - before > 30000 ) 
                            {  
                                CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "#cat ses thread#  ", "agent " + sExAgentID + " is not responding (timeout=" + ( now2 - before ) + "ms)!" );
                                countOfAgentNotTerminatedNorResponding++;
                            }
                        }
                    }
                }
                else
                {
                    CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "[Inactive Session] the session is still in a queue: " + campaignSessionId );
                } 
                // Incremented for every unfinished agent, including queued ones and those already
                // counted as not responding.
                countOfAgentNotTerminated++;
            }
        }

        // The tick goes on only if no agent is unfinished, or if every unfinished agent is also
        // not responding. Example: 3 agents with 1 unfinished and not responding gives 1/1 and the
        // session is closed; 2 unfinished with 1 not responding gives 2/1, and the tick returns to
        // wait.
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "Agent (not terminated/not responding): " + countOfAgentNotTerminated + "/" + countOfAgentNotTerminatedNorResponding );

        // "all agents have sent the ended flag" .OR. "all existing agents are not responding"
        if ( countOfAgentNotTerminated != 0 && countOfAgentNotTerminated != countOfAgentNotTerminatedNorResponding )  
            return;
        
        // In any case that all agents have ended jobs of this session...
        
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "#cat ses thread#  ", "ALL (available) agents terminated their jobs" );
        Toolkit.getDefaultToolkit().beep();  // short sound

        // Removing the listener and stopping the timer ends the ticks. stop clears isRunning, so
        // the loop body runs once.
        while ( timer.isRunning() == true )
        { 
            // prevent multiple creation of email
            timer.removeActionListener( this );
            timer.stop();
        }

        // A self-service session is closed through endSelfServiceSession with this agent's id and
        // info; any other session has its campaign status set to "4".
        if ( globalSession.isSelfService() == true )
            RestTestDatabase.endSelfServiceSession( campaignSessionId + "", AppContext.agentId, AppContext.selfServiceInfo );
        else
            RestTestDatabase.setCampaignSessionStatus( campaignSessionId + "", "4" );  // update session status to 4 (=ended)

        // update stop date
        Calendar calCampaignSessionStopDate = CCalendarUtils.getTimezonedInstance();
        // The stop date written here is this agent's current timezoned time. The stopDate field is
        // then overwritten below by the value read back from the session info.
        stopDate = CCalendarUtils.calendarToString( calCampaignSessionStopDate );    
        RestTestDatabase.updateField( campaignSessionId + "", stopDate, "table_sess", "campaign_session_id", "campaign_session_stopDate" );

        // Get campaign session info
        String jsonSessionInfo = RestTestDatabase.getCampaignSessionInfo( campaignSessionId + "" );
        sessionCode = CConversionUtils.getJsonformItemValue( jsonSessionInfo, 0 );
        sessionName = CConversionUtils.getJsonformItemValue( jsonSessionInfo, 1 );
        startDate = CConversionUtils.getJsonformItemValue( jsonSessionInfo, 2 );
        // Session info is read as positional JSON-form items: 0 code, 1 name, 2 start date and 4
        // stop date. Item 3 is not used.
        stopDate = CConversionUtils.getJsonformItemValue( jsonSessionInfo, 4 );

        // Get campaign session user email
        String campaignEmail = RestTestDatabase.getCampaignSessionEmail( campaignSessionId + "" );
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "- to email: " + campaignEmail );

        // Get execution flow email followers
        String jsonFollowers = RestTestDatabase.getCampaignSessionFollowers( campaignSessionId + "" );
        // Followers are collected from the user email entries of the followers JSON and are passed
        // to EmailSender together with the campaign owner's address.
        Vector followersEmail_collected = CConversionUtils.jsonListToStringVector( jsonFollowers, "user", "email" );
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "- followers email: " + followersEmail_collected );

        // Get the list of testcases executed in the session with theirs resources

        String jsonTestcases = RestTestDatabase.getCampaignSessionTestcases( campaignSessionId + "" );

        int countSuccess = 0;
        int countFailure = 0;
        int countIndefinite = 0;
        int countNotExecuted = 0;
        int countNotExecutable = 0;

        try
        {
            // Expects a root object whose "list" object holds "testcase". Any failure while
            // parsing is caught below, and the counts keep whatever they had reached, possibly all
            // zero.
            JSONObject jsonTestcases_root = new JSONObject( jsonTestcases );
            Object obj = jsonTestcases_root.get( "list" );
            // This check only traces. For a non-object value, the cast on the next line throws,
            // and the outer catch (Exception) ends the counting with all counts at zero.
            if ( obj instanceof JSONObject == false )
                CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "'list' does not exist" );

            JSONObject jsonTestcases_list = (JSONObject)obj;
            obj = jsonTestcases_list.get( "testcase" );

            try 
            {
                // jsonConvertToArrayIfNeeded gives the testcases as an array. A null result is
                // only traced and leaves every count at zero.
                JSONArray json_testcases = CConversionUtils.jsonConvertToArrayIfNeeded( obj );
                if ( json_testcases == null )
                    CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "'testcase array' does not exist" );
                else
                {
                    for ( int i = 0; i < json_testcases.length(); i++ )
                    {
                        JSONObject json_testcase = json_testcases.getJSONObject( i );

                        String sTestcaseStatus = json_testcase.getString( "status" );
                        // A non-numeric status throws NumberFormatException, which the inner catch
                        // does not take. It reaches the outer catch (Exception), and only the
                        // testcases before it stay counted.
                        short testcaseStatus = Short.parseShort( sTestcaseStatus );

                        // Status mapping: 1 success, 2 failure, 3 indefinite, 0 not executed, 4
                        // not executable. Any other value is only printed and is left out of every
                        // count and of the total.
                        switch ( testcaseStatus )
                        {
                            case 1:
                                countSuccess++;
                                break;

                            case 2:
                                countFailure++;
                                break;

                            case 3:
                                countIndefinite++;
                                break;

                            case 0:
                                countNotExecuted++;
                                break;

                            case 4:
                                countNotExecutable++;
                                break;
                                
                            default:
                                System.out.println( "- - - - unknown result: " + testcaseStatus );
                                break;
                        }
                    }
                }
            }
            catch ( JSONException e )
            {
                CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "[sess fact     ]  ", "JSONException occured!" );
            }            
        }
        catch ( JSONException e )
        {
            CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "[sess fact     ]  ", "JSONException occured!" );
        }
        catch ( Exception e )
        {
            CTraceUtils.trace( (short) 2, AppContext.traceSource, true, "[sess fact     ]  ", "JSONException occured!" );
        }

        // Get the execution statistics

        int countExecution = countSuccess + countFailure + countIndefinite + countNotExecuted + countNotExecutable;

        // Trace the statistics
        CTraceUtils.trace( (short) 3, AppContext.traceSource, true, "[sess fact     ]  ", "sending email with the statistics: " +
                            "\n- Success       : " + countSuccess +
                            "\n- Failure       : " + countFailure +
                            "\n- Indefinite    : " + countIndefinite +
                            "\n- Not Executed  : " + countNotExecuted +
                            "\n- Not Executable: " + countNotExecutable );

        StringBuffer sb = new StringBuffer();
        // The session code is prefixed with CS_. Name and SUT fields are escaped with
        // escapeAttributeString, while dates and counts are inserted as they are.
        sb.append( "<id>CS_" + sessionCode + "</id>" );
        sb.append( "<name>" + CTextUtils.escapeAttributeString( sessionName ) + "</name>" );
        sb.append( "<startDate>" + startDate + "</startDate>" );
        sb.append( "<stopDate>" + stopDate + "</stopDate>" );
        sb.append( "<sutName>" + CTextUtils.escapeAttributeString( globalSession.getSutName() ) + "</sutName>" );
        sb.append( "<sutVersion>" + CTextUtils.escapeAttributeString( globalSession.getSutVersion() ) + "</sutVersion>" );
        // Executed excludes only the not-executed testcases. Example: 5 success, 2 failure and 1
        // not executed give a total of 8, of which 7 were executed.
        sb.append( "<nbTestcasesExecuted>" + ( countExecution - countNotExecuted ) + "</nbTestcasesExecuted>" );
        sb.append( "<nbTestcases>" + countExecution + "</nbTestcases>" );
        sb.append( "<nbSuccess>" + countSuccess + "</nbSuccess>" );
        sb.append( "<nbFailure>" + countFailure + "</nbFailure>" );
        sb.append( "<nbIndefinite>" + countIndefinite + "</nbIndefinite>" );
        sb.append( "<nbNotExecuted>" + countNotExecuted + "</nbNotExecuted>" );
        sb.append( "<nbNotExecutable>" + countNotExecutable + "</nbNotExecutable>" );
        sb.append( "<nbTotal>" + countExecution + "</nbTotal>" ); // same as nbTestcases...
        // Each percentage divides a count by the total as doubles before rounding with 2 as the
        // precision argument. Example: 5 successes out of 8 passes 0.625.
        sb.append( "<percentageSuccess>" + CConversionUtils.roundPercentageToString( (double)countSuccess / (double)countExecution, 2 ) + "</percentageSuccess>" );
        sb.append( "<percentageFailure>" + CConversionUtils.roundPercentageToString( (double)countFailure / (double)countExecution, 2 ) + "</percentageFailure>" );
        sb.append( "<percentageIndefinite>" + CConversionUtils.roundPercentageToString( (double)countIndefinite / (double)countExecution, 2 ) + "</percentageIndefinite>" );
        sb.append( "<percentageNotExecuted>" + CConversionUtils.roundPercentageToString( (double)countNotExecuted / (double)countExecution, 2 ) + "</percentageNotExecuted>" );
        sb.append( "<percentageNotExecutable>" + CConversionUtils.roundPercentageToString( (double)countNotExecutable / (double)countExecution, 2 ) + "</percentageNotExecutable>" );

        // Send the summary by email
        EmailSender es = new EmailSender( campaignEmail, followersEmail_collected, globalSession.isExecutedFromStudio(), sb.toString() );
        // EmailSender receives the owner address, the followers, the studio flag and the summary
        // fragment, and start is called on it right away.
        es.start(); 

        // Set last, after the timer is stopped; the check at the start of actionPerformed then
        // makes any further call return at once.
        emailSent = true; // prevent to send more than once
    }
}
