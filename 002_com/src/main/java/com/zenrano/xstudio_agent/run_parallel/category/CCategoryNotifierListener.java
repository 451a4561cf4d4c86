/*
 * Polls the session state kept in RestTestDatabase on each timer tick and drives the local
 * category sessions from it. Each tick reports this agent as working about once a minute. It
 * applies any stop, pause or resume set from the studio to the category and instance sessions,
 * refreshes elapsed and remaining times, and checks whether every category thread state has
 * reached 4. Once they all have, it marks this agent finished and waits for the session's other
 * agents to finish or time out. It then stops its own timer, writes the end status and stop date,
 * tallies testcase results and starts an EmailSender with a summary. The flags below make each of
 * these end steps happen once.
 */
package com.zenrano.xstudio_agent.run_parallel.category;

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
import com.zenrano.xstudio_agent.run_parallel.CGlobalSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.CAgentSession;
import com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceSession;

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

/**
 * Each tick is a fresh call to actionPerformed, so the flags and counters below carry progress
 * from one tick to the next.
 */
public class CCategoryNotifierListener implements IConstantsThread, IAgentConstants, ActionListener
{
  //ATTRIBUTES
  private int              timerCheckWA= 1000;//high start value so that the first tick reports the working agent
  private final CCategoryNotifier creference;
  private final Timer      timerCheckStatus;

  private String              instanceSessionId;
  private String              sessionName;

  private String              sessionStartDate;
  private String              sessionStopDate;
  
  /**
   * Set once the end sequence has run; every later tick then returns at once.
   */
  boolean finished= false;
  /**
   * Makes the write of agent status '4' happen once, although the end check can repeat over many
   * ticks while other agents are still running.
   */
  boolean finishedMarked= false;
  /**
   * Makes the move of the global thread state to 4, and its notify, happen once.
   */
  boolean finishedTreated= false;
  
  /**
   * True while the studio holds the session at status '3'. It keeps the pause and resume branches
   * from repeating on every tick that reads the same status.
   */
  private boolean pause= false;
  
  CGlobalSession globalSession;
  int nbCategory;
  /**
   * Filled from getCampaignSessionId; it is the session id passed to every database call below.
   */
  int categorySessionId;

  /**
   * Holds CCategorySession objects. The stop and pause loops walk it up to nbCategory, while the
   * termination check walks it up to its size.
   */
  Vector categorySessionVector;
  
  CThreadState globalThreadState;
  
  /**
   * Maps an agent id to the time in milliseconds when that agent was first seen with a non-numeric
   * status, for the 30-second timeout.
   */
  HashMap agentInitialTimeVector;
  
  /**
   * Keeps the timer that drives this listener, so the listener can remove itself and stop the
   * timer once the session ends.
   */
  public CCategoryNotifierListener(CCategoryNotifier creference, Timer timerCheckStatus)
  {
    this.creference= creference;
    this.timerCheckStatus= timerCheckStatus;
    
    globalSession= this.creference.getGlobalSession();
    categorySessionId= globalSession.getCampaignSessionId();
    nbCategory= globalSession.getNbCategory();
    categorySessionVector= globalSession.getCategorySessionVector();
    globalThreadState= globalSession.getGlobalThreadState();
    
    agentInitialTimeVector= new HashMap();
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    // After the end sequence has run, any further tick does nothing.
    if (finished)
      return;
    
    timerCheckWA++;
    // Number of ticks in 60 s: 60000/500 = 120 from the studio and 60000/750 = 80 otherwise,
    // matching the delay chosen in CCategoryNotifier.
    int freq= 60000/(globalSession.isExecutedFromStudio()?500:750);//60s
    // timerCheckWA starts at 1000, above either value, so the first tick reports at once. After
    // the reset to 1, the next report comes after freq-1 more ticks, e.g. 119 ticks of 500 ms.
    if (timerCheckWA >= freq)
    {
      timerCheckWA= 1;
      long current_time= CCalendarUtils.getCurrentTimeMillis();
      // Reports this agent as working, stamped with the current time. A positive result is traced;
      // other results are ignored.
      short res= RestTestDatabase.markAgentWorking(AppContext.selfServiceAgentId, ""+current_time);
      if (res > 0)
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "working agent successful ("+res+")");
    }
    
    String increasedCategoryStatusCode= "";
    // Stop, pause and resume requests are polled only when running as a standalone agent. From the
    // studio, only the session status is read.
    if (!globalSession.isExecutedFromStudio())
    {
      String webaContent= RestTestDatabase.getAgentStatus(""+categorySessionId, globalSession.getCurrentAgentId());
      // Agent status '10' is a stop requested from the studio. The status is then set to '11', so
      // this branch matches only while it stays '10', and every instance session of every category
      // is stopped.
      if (webaContent.equalsIgnoreCase("10"))
      {
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY STOPPED FROM XSTUDIO!");
        RestTestDatabase.setAgentStatus(""+categorySessionId, globalSession.getCurrentAgentId(), "11");
        for (int categoryItem= 0; categoryItem < nbCategory; categoryItem++)
        {
          Vector localAgentSessionVector= ((CCategorySession)categorySessionVector.get(categoryItem)).getAgentSessionVector();
          for (int i= 0; i < localAgentSessionVector.size(); i++)
          {
            Vector localInstanceSessionVector= ((CAgentSession)localAgentSessionVector.get(i)).getInstanceSessionVector();
            for (int j= 0; j < localInstanceSessionVector.size(); j++)
              ((CInstanceSession)localInstanceSessionVector.get(j)).stop();
          }
        }
      }
      
      String sessionStatus= RestTestDatabase.getSessionStatus(""+categorySessionId);
      // Status '3' is a pause from the studio. Each category is paused, and the global thread
      // state is set to 3 and notified under its own lock, so a thread waiting on it wakes to see
      // the change.
      if (sessionStatus.equalsIgnoreCase("3"))
      {
        if (!pause)
        {
          CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY PAUSED FROM XSTUDIO!");

          for (int categoryItem= 0; categoryItem < nbCategory; categoryItem++)
            ((CCategorySession)categorySessionVector.get(categoryItem)).pause();

          synchronized(globalThreadState)
          {
            globalThreadState.setState((short)3);
            globalThreadState.notify();
          }

          pause= true;
        }
      }
      else if(sessionStatus.equalsIgnoreCase("2"))
      {
        if(pause)
        {
          CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "SESSION HAS BEEN MANUALLY RESUMED FROM XSTUDIO!");

          for (int categoryItem= 0; categoryItem < nbCategory; categoryItem++)
            ((CCategorySession)categorySessionVector.get(categoryItem)).resume();

          synchronized(globalThreadState)
          {
            globalThreadState.setState((short)2);
            globalThreadState.notify();
          }

          pause= false;
        }
      }
      // Kept so that the agent termination check below can tell a queued session ('5') from an
      // active one.
      increasedCategoryStatusCode= sessionStatus;
    }
    else
      increasedCategoryStatusCode= RestTestDatabase.getSessionStatus(""+categorySessionId);

    // All categories get their elapsed and remaining times refreshed from the same timestamp on
    // each tick.
    Calendar localCalendar= CCalendarUtils.getTimezonedInstance();
    Vector localCategorySessionDataVector= creference.getGlobalSession().getCategorySessionDataVector();
    for (int i= 0; i< localCategorySessionDataVector.size(); i++)
    {
      CCategorySessionData categorySessionData= (CCategorySessionData)localCategorySessionDataVector.get(i);
      categorySessionData.updateElapsedAndRemainingTimes(localCalendar.getTimeInMillis());
    }

    // Starts true, so an empty category vector counts as all terminated. The scan stops at the
    // first category whose thread state is not 4.
    boolean categoryTerminated= true;
    for (int categoryItem= 0; categoryItem < categorySessionVector.size(); categoryItem++)
    {
      // Reads each state under the same lock that CCategorySession holds when it changes the
      // state.
      synchronized(((CCategorySession)categorySessionVector.get(categoryItem)).getCategoryThreadState())
      {
        if (((CCategorySession)categorySessionVector.get(categoryItem)).getCategoryThreadState().getState() != 4)
        {
          categoryTerminated= false;
          break;
        }
      }
    }

    if (categoryTerminated == true)
    {
      // The global state 4 and its notify are sent once, even though this block runs again on
      // every tick while other agents are still working.
      if (!finishedTreated)
      {
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "<ALL LOCAL CATEGORIES TERMINATED !>");
        synchronized(globalSession.getGlobalThreadState())
        {
          globalSession.getGlobalThreadState().setState((short)4);
          globalSession.getGlobalThreadState().notify();
        }
        
        finishedTreated= true;
      }
      if (!finishedMarked)
      {
        // Marks this agent as done ('4') for the session; '4' is also the value the loop below
        // checks for each agent.
        RestTestDatabase.setAgentStatus(""+categorySessionId, globalSession.getCurrentAgentId(), "4");
        finishedMarked= true;
      }

      //check the agent terminations
      int nbNotTerminated= 0;
      int nbTimeout= 0;
      for (int i= 0; i< globalSession.getAgentVector().size(); i++)
      {
        String webaContent= RestTestDatabase.getAgentStatus(""+categorySessionId, ""+globalSession.getAgentVector().get(i));
        if (webaContent.equals("4"))
          continue;

        // Outside the queued status '5', a numeric status is traced as a thread state. A
        // non-numeric status either starts that agent's timeout clock or checks it.
        if (!increasedCategoryStatusCode.equals("5"))
        {
          CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "[Active Session] the session has been really started by the agent - not in the queue anymore: "+categorySessionId);
          try
          {
            short nb= Short.parseShort(webaContent);
            CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "agent "+globalSession.getAgentVector().get(i)+" has not yet finished its job (status: "+CThreadUtils.stateToString(nb)+")");
          }
          catch(NumberFormatException nfe)
          {
            CTraceUtils.trace((short)2, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "agent "+globalSession.getAgentVector().get(i)+" has no status yet at "+CCalendarUtils.getCurrentTime());
            
            // The first tick without a status records the time; later ticks compare against that
            // recorded time.
            if (agentInitialTimeVector.get(globalSession.getAgentVector().get(i)) == null)//agent waiting to be launched
            {
              agentInitialTimeVector.put((Integer)globalSession.getAgentVector().get(i), CCalendarUtils.getCurrentTimeMillis());//remember when it was first seen without status
            }
            else
            {
              Long agentInitialTime= (Long)agentInitialTimeVector.get(globalSession.getAgentVector().get(i));
              Long currentTime= CCalendarUtils.getCurrentTimeMillis();
              // Example: an agent first seen at t=1000 ms and checked at t=31500 ms gives 30500 >
              // 30000, so it counts as timed out on that tick. Timeouts are recounted on each
              // tick, not stored.
              if (currentTime - agentInitialTime > 30000)//30s
              {
                CTraceUtils.trace((short)2, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "agent "+globalSession.getAgentVector().get(i)+" is not responding (timeout="+(currentTime.longValue()-agentInitialTime.longValue())+"ms)!");
                nbTimeout++;
              }
            }
          }
        }
        else//case where the session is put in a queue
          CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "[Inactive Session] the session is still in a queue: "+categorySessionId);
        // Every agent not at '4' is counted here, whether it is queued, running, waiting for a
        // status or timed out.
        nbNotTerminated++;
      }
      
      CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "Agent (not terminated/not responding): "+nbNotTerminated+"/"+nbTimeout);
      // The session ends when no agent is pending or every pending agent has timed out. For
      // example, 3 pending with 3 timeouts ends it, while 3 pending with 2 timeouts waits for the
      // next tick.
      if (nbNotTerminated == 0 || nbNotTerminated == nbTimeout)
      {
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "#cat ses thread#  ", "ALL (available) agents terminated their jobs");
        Toolkit.getDefaultToolkit().beep();

        // Removes this listener and stops the timer, repeating until the timer reports that it is
        // no longer running.
        while (timerCheckStatus.isRunning())
        {
          timerCheckStatus.removeActionListener(this);
          timerCheckStatus.stop();
        }

        //write END status
        if (globalSession.isSelfService())
          RestTestDatabase.setSelfServiceSessionStatus(""+categorySessionId, AppContext.selfServiceAgentId, AppContext.selfServiceStatus);
        else
          RestTestDatabase.setSessionStatus(""+categorySessionId, "4");

        //write END DATE to the database
        sessionStopDate= CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
        System.out.println("- - - - sessionStopDate = "+sessionStopDate);
        // Writes the stop date into the campaign_session_stopDate column of table_sess for this
        // campaign session id.
        RestTestDatabase.updateSessionField(""+categorySessionId, sessionStopDate, "table_sess", "campaign_session_id", "campaign_session_stopDate");

        //generate email
        String jsonContentSessionDetails= RestTestDatabase.getSessionDetails(""+categorySessionId);
        System.out.println("- - - - - jsonContentSessionDetails = "+jsonContentSessionDetails);
        // Items 0, 1, 2 and 4 of the session details are read into the id, name, start date and
        // stop date. The stop date read back replaces the locally formatted one.
        instanceSessionId= CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 0);
        sessionName= CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 1);
        sessionStartDate= CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 2);
        sessionStopDate= CConversionUtils.getJsonformItemValue(jsonContentSessionDetails, 4);
        System.out.println("- - - - - sessionId        = "+instanceSessionId);
        System.out.println("- - - - - sessionName      = "+sessionName);
        System.out.println("- - - - - sessionStartDate = "+sessionStartDate);
        System.out.println("- - - - - sessionStopDate  = "+sessionStopDate);
        /////////////////////////////////////////////////////////////////////////////////////////////
        String jsonEmail= RestTestDatabase.getOperatorEmail(""+categorySessionId);
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "- operator email: "+jsonEmail);
        // Follower emails are taken from the 'email' field under 'user' in the followers list.
        Vector listFollowersEmail= CConversionUtils.jsonListToStringVector(RestTestDatabase.getFollowers(""+categorySessionId), "user", "email");
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "- followers email: "+listFollowersEmail);
        /////////////////////////////////////////////////////////////////////////////////////////////
        String jsonContentSessionTestcasesResults= RestTestDatabase.getSessionTestcaseResults(""+categorySessionId);
        System.out.println("- - - - - jsonContentSessionTestcasesResults = "+jsonContentSessionTestcasesResults);
        // Testcase results are tallied by status: 0 not executed, 1 success, 2 failure, 3
        // indefinite and 4 not executable. Any other value is printed and left out of the counts.
        int NB_SUCCESS= 0;
        int NB_FAILURE= 0;
        int NB_INDEFINITE= 0;
        int NB_NOT_EXECUTED= 0;
        int NB_NOT_EXECUTABLE= 0;
        // Any parse, cast or number failure inside this block is traced by the catches below. The
        // counters keep whatever was counted before the failure.
        try
        {
          JSONObject jsonObject= new JSONObject(jsonContentSessionTestcasesResults);
          Object jsonListObject= jsonObject.get("list");
          if (jsonListObject instanceof JSONObject == false)
            CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "'list' does not exist");
          JSONObject jsonListObj= (JSONObject) jsonListObject;
          JSONArray jsonArrayTestcase= CConversionUtils.jsonConvertToArrayIfNeeded(jsonListObj.get("testcase"));
          // A null array from the conversion is traced and leaves every counter at zero.
          if (jsonArrayTestcase == null)
            CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "'testcase array' does not exist");
          else
            for (int i= 0; i < jsonArrayTestcase.length(); i++)
            {
              JSONObject jsonObj= jsonArrayTestcase.getJSONObject(i);
              short status= Short.parseShort(jsonObj.getString("status"));
              switch (status)
              {
                case 0:
                  NB_NOT_EXECUTED++;
                  break;
                case 1:
                  NB_SUCCESS++;
                  break;
                case 2:
                  NB_FAILURE++;
                  break;
                case 3:
                  NB_INDEFINITE++;
                  break;
                case 4:
                  NB_NOT_EXECUTABLE++;
                  break;
                default:
                  System.out.println("- - - - unknown result: "+status);
              }
            }
        }
        catch (JSONException e1)
        {
          CTraceUtils.trace((short)2, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "JSONException occured!");
        }
        catch (Exception e1)
        {
          CTraceUtils.trace((short)2, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "JSONException occured!");
        }
        //send email
        int nbTotalTestcases= NB_SUCCESS + NB_FAILURE + NB_INDEFINITE + NB_NOT_EXECUTED + NB_NOT_EXECUTABLE;
        CTraceUtils.trace((short)3, AppContext.TRACE_SOURCE, true, "[sess fact     ]  ", "sending email with the statistics: "+
                          "\n"+"- Success       : "+NB_SUCCESS+
                          "\n"+"- Failure       : "+NB_FAILURE+
                          "\n"+"- Indefinite    : "+NB_INDEFINITE+
                          "\n"+"- Not Executed  : "+NB_NOT_EXECUTED+
                          "\n"+"- Not Executable: "+NB_NOT_EXECUTABLE);

        //add instance session tag
        StringBuffer buffer= new StringBuffer();
        // Builds the tag fragment for the email. The session name and SUT fields pass through
        // escapeAttributeString; dates and counts are written as they are.
        buffer.append("<id>CS_"+instanceSessionId+"</id>");
        buffer.append("<name>"+CTextUtils.escapeAttributeString(sessionName)+"</name>");
        buffer.append("<startDate>"+sessionStartDate+"</startDate>");
        buffer.append("<stopDate>"+sessionStopDate+"</stopDate>");
        buffer.append("<sutName>"+CTextUtils.escapeAttributeString(globalSession.getSutName())+"</sutName>");
        buffer.append("<sutVersion>"+CTextUtils.escapeAttributeString(globalSession.getSutVersion())+"</sutVersion>");
        // The executed count leaves out not-executed testcases; for example, 10 total with 2 not
        // executed gives 8.
        buffer.append("<nbTestcasesExecuted>"+(nbTotalTestcases-NB_NOT_EXECUTED)+"</nbTestcasesExecuted>");
        buffer.append("<nbTestcases>"+nbTotalTestcases+"</nbTestcases>");
        buffer.append("<nbSuccess>"+NB_SUCCESS+"</nbSuccess>");
        buffer.append("<nbFailure>"+NB_FAILURE+"</nbFailure>");
        buffer.append("<nbIndefinite>"+NB_INDEFINITE+"</nbIndefinite>");
        buffer.append("<nbNotExecuted>"+NB_NOT_EXECUTED+"</nbNotExecuted>");
        buffer.append("<nbNotExecutable>"+NB_NOT_EXECUTABLE+"</nbNotExecutable>");
        buffer.append("<nbTotal>"+nbTotalTestcases+"</nbTotal>");
        // Each percentage passes its counter's share of the total, e.g. 7 successes out of 10
        // passes 0.7, with 2 as the rounding argument.
        buffer.append("<percentageSuccess>"+CConversionUtils.roundPercentageToString((double)NB_SUCCESS/nbTotalTestcases, 2)+"</percentageSuccess>");
        buffer.append("<percentageFailure>"+CConversionUtils.roundPercentageToString((double)NB_FAILURE/nbTotalTestcases, 2)+"</percentageFailure>");
        buffer.append("<percentageIndefinite>"+CConversionUtils.roundPercentageToString((double)NB_INDEFINITE/nbTotalTestcases, 2)+"</percentageIndefinite>");
        buffer.append("<percentageNotExecuted>"+CConversionUtils.roundPercentageToString((double)NB_NOT_EXECUTED/nbTotalTestcases, 2)+"</percentageNotExecuted>");
        buffer.append("<percentageNotExecutable>"+CConversionUtils.roundPercentageToString((double)NB_NOT_EXECUTABLE/nbTotalTestcases, 2)+"</percentageNotExecutable>");
        // The operator email, the follower list and the studio flag go to EmailSender together
        // with the fragment.
        new EmailSender(jsonEmail, listFollowersEmail, globalSession.isExecutedFromStudio(), buffer.toString()).start();
                        
        // Set last, so every later tick returns at the top of actionPerformed.
        finished= true;
      }
    }
  }
}//end class
