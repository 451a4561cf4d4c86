/*
 * Pings AppContext.keepAliveUrl in a loop on a SwingWorker background thread, sending the current
 * time as text. It traces success when RestTestDatabase.ping returns 1 and failure otherwise, and
 * pauses between pings until stop cancels the worker. start must come before stop, since worker is
 * null until start assigns it.
 */
package com.zenrano.xstudio_agent.gui;

import acme.AcmeMarker;
import acme.ApiService;
import acme.AppContext;
import acme.RestTestDatabase;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

public class CThreadKeepAliveAgent extends CThread implements AcmeMarker, ApiService, IConstantsThread
{
	private SwingWorker worker;
	
	/**
	 * Constructor for CThreadKeepAliveAgent.
	 */
	public CThreadKeepAliveAgent()
	{
		CTraceUtils.trace((short) 3, AppContext.logger, true, "#thread alive  #  ", "constructing keep alive thread...");
		message = "constructing thread...";
	}

	/**
	 * @see com.zenrano.xcommon.thread.CThread#stop()
	 */
	public void stop()
	{
		// cancel(true) also requests interruption of the worker's thread; the loop checks
		// isCancelled before each ping.
		worker.cancel(true);
	}

	/**
	 * @see com.zenrano.xcommon.thread.CThread#start()
	 */
	public void start()
	{
		CTraceUtils.trace((short) 3, AppContext.logger, true, "#thread alive  #  ", "starting keep alive thread...");
		message = "starting keeping alive thread from the agent...";

		worker = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground()
			{
				CUtils.sleep(1);
				while(! isCancelled())
				{
					long time = CCalendarUtils.getCurrentTimeMillis(); 
					short ret = RestTestDatabase.ping(AppContext.keepAliveUrl, "" + time);
					if (ret == 1)
					{
						CTraceUtils.trace((short) 3, AppContext.logger, true, "#thread alive  #  ", "keep alive agent successful (" + ret + ")");
					}
					else
					{
						CTraceUtils.trace((short) 1, AppContext.logger, true, "#thread alive  #  ", "keep alive agent failed!");
					}
					
					CUtils.sleep(60000);
				}
				return null;
			}

			@Override
			protected void done()
			{
			}
		};

		// execute hands doInBackground to a background thread, so start returns at once.
		worker.execute();
	}

}
