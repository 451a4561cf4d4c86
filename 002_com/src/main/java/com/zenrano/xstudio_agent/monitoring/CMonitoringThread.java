/*
 * Collects SNMP data for the monitored servers of one campaign session and stores it through
 * RestTestDatabase. The constructor builds one CSnmpManager for each server whose monitor id is
 * positive. start then launches the notifier timer and a SwingWorker that polls every manager,
 * pausing 500 ms between passes, until it is cancelled. The notifier's listener calls stop once
 * the session ends. The snmpManagers vector is shared by the worker and stop, and both lock on it,
 * so cleanup waits for a pass that is in progress.
 */
package com.zenrano.xstudio_agent.monitoring;

import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.snmp.CSnmpManager;

import java.util.List;
import java.util.Vector;

import javax.swing.SwingWorker;

public class CMonitoringThread extends CThread implements IConstantsResults, IConstantsThread, IAgentConstants
{
    private final String campaignSessionId ;
    /**
     * serverNames and serverAddresses are parallel: index i in both describes the same server.
     */
    private final Vector serverNames ;
    private final Vector serverAddresses ;
    final Vector snmpManagers ;
    private final String threadName ;
    private SwingWorker worker ;
    private final CMonitoringNotifier notifier ;

    /**
     * Creates a new instance of CMonitoringThread
     */
    public CMonitoringThread(String campaignSessionId, Vector serverNames, Vector serverAddresses)
    {
        this.campaignSessionId = campaignSessionId ;
        this.serverNames = serverNames;
        this.serverAddresses = serverAddresses;
        this.threadName = "Monitoring" ;

        CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "#montrng thread#  ", ">>> Instanciating a new thread for " + threadName) ;

        snmpManagers = new Vector() ;

        CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "#montrng thread#  ", "    - campaign session: " + campaignSessionId) ;

        // The loop runs over serverAddresses but also reads serverNames at the same index, so
        // serverNames needs at least as many entries.
        for(int i=0 ; i < serverAddresses.size() ;i++)
        {
            CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "#montrng thread#  ", "    - monitored server: " + serverNames.get(i) + " (" + serverAddresses.get(i) + ")") ;
            int monitorId = RestTestDatabase.findMonitorId(campaignSessionId, (String)serverNames.get(i));
            CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "#montrng thread#  ", "    - monitor id      : " + monitorId) ;

            try
            {
	            // A server without a positive monitor id gets no manager and is never polled. Port
	            // 161 is the standard SNMP agent port.
	            if (monitorId > 0) {
	                snmpManagers.add (new CSnmpManager (monitorId + "", (String)serverAddresses.get(i), 161));
	            }
            }
            catch (NumberFormatException nfe)
            {
                CTraceUtils.trace ((short) 1, AppContext.LOG_SOURCE, true, "#montrng thread#  ", "couldn't find appropriate monitorId");
            }
        }

        notifier = new CMonitoringNotifier (this) ;
    }

    public void stop ()
    {
        // cancel(true) interrupts the worker thread, so the worker can end while it is sleeping
        // between passes.
        worker.cancel(true);
        
        //cleaning up all the SNMP Managers once the current pass is over !
        synchronized (snmpManagers)
        {
        for (int i=0; i<snmpManagers.size(); i++)
        {
        	((CSnmpManager)snmpManagers.get(i)).cleanup() ;
        }
        }
    }

    public void start ()
    {
        CTraceUtils.trace ((short) 3, AppContext.LOG_SOURCE, true, "#montrng thread#  ", "starting monitoring thread...");
        notifier.start() ;
        
        worker = new SwingWorker() 
        {
            @Override
            public Object doInBackground() 
            {
                // Each pass runs while holding the lock on snmpManagers. The sleep after a pass
                // runs outside the lock, so stop can take the lock between passes.
                while (!isCancelled())
                {
                    synchronized (snmpManagers)
                    {
                    // This is checked again under the lock because stop may cancel while this pass
                    // is waiting for the lock. Without the check, the pass would then poll
                    // managers that were already cleaned up.
                    if (isCancelled())
                    {
                        break;
                    }
                    for (int i=0; i<snmpManagers.size(); i++)
                    {
                    	CSnmpManager snmpManager = (CSnmpManager) snmpManagers.get(i) ;
                    	try
                    	{
                    	// A disabled manager is skipped on every pass but remains in the vector.
                    	if (snmpManager.isEnabled())
                    	{
                    		System.err.println ("- - - - - > getting SNMP data from " + snmpManager.getHostname () + "...") ;
                    		List resultBindingList = snmpManager.getResultBindingList() ;
                    		System.err.println ("            inserting data in db...") ;

                    		// The bindings are converted to a JSON string and inserted under this
                    		// manager's monitor id.
                    		String jsonSnmpResultBindings = CConversionUtils.jsonToSnmpResultBinding(resultBindingList) ;

                    		System.out.println ("- - - - jsonSnmpResultBindings = " + jsonSnmpResultBindings) ;
                    		int nbResultInserted = RestTestDatabase.insertSnmpResults(snmpManager.getMonitorId(), jsonSnmpResultBindings);
                    		System.err.println ("            nbResultInserted = " + nbResultInserted) ;
                    	}
                    	else
                    	{
                    		System.err.println ("- - - - - > SNMP manager disabled") ;
                    	}
                    	}
                    	catch (Exception e)
                    	{
                    		CTraceUtils.trace ((short) 1, AppContext.LOG_SOURCE, true, "#montrng thread#  ", "error while monitoring " + snmpManager.getHostname () + ": " + e) ;
                    	}
                    }
                    }

                    CUtils.sleep (500L) ;
                }

                // The worker's result is null and done is empty, so nothing reads the outcome of
                // the loop.
                return null;
            }

            @Override
            public void done() 
            {
            }
        };
        worker.execute ();
    }

	public String getCampaignSessionId() {
		return campaignSessionId;
	}
}
