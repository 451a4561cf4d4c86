package com.zenrano.xstudio_agent.run_serial.category.agent.instance;

import acme.AppContext;

import com.zenrano.xcommon.thread.CThreadState;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.IAgentConstants;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.Timer;

public class CInstanceNotifierListener implements IConstantsThread, IAgentConstants, ActionListener {

	private final CInstanceNotifier instanceNotifier;
	private final Timer timer;

	private boolean terminated = false;
	private boolean threadsInactive = false;
	private boolean finalizationCompleted = false;


	/**
	 * CInstanceNotifierListener Constructor.
	 * @param instanceNotifier A reference to the owning instance notifier
	 * @param timer A reference to the inner timer
	 */
	public CInstanceNotifierListener(CInstanceNotifier instanceNotifier, Timer timer) {

  	this.instanceNotifier = instanceNotifier;
  	this.timer = timer;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The timer can still deliver a queued tick after it is stopped; this flag turns such
		// ticks into no-ops.
		if(!terminated){
			// Creates a local instance sessions vector reference
			Vector instanceSessionVector = instanceNotifier.getAgentSession().getInstanceSessionVector();
			// Creates a local calendar instance
			Calendar timezonedInstance = CCalendarUtils.getTimezonedInstance();
			// Creates a local session data vector reference
			Vector instanceSessionDataVector = instanceNotifier.getAgentSession().getInstanceSessionDataVector();
			// Looks for all started instances to update their date-time remainder (elapsed + estimated)
			for(int i=0;i<instanceSessionDataVector.size();i++){
				// Both vectors are read with the same index, so entry i of each must describe the
				// same instance. State 4 is the value stop() sets. Only sessions that are not
				// stopped get their times advanced by the delta since the last measure.
				synchronized (((CInstanceSession)instanceSessionVector.get(i)).getInstanceThreadState()) {
					if(((CInstanceSession)instanceSessionVector.get(i)).getInstanceThreadState().getState()!=4){
						((CInstanceSessionData)instanceSessionDataVector.get(i)).updateElapsedAndRemainingTimes(timezonedInstance.getTimeInMillis());
						((CInstanceSessionData)instanceSessionDataVector.get(i)).updateCumulatedTime(timezonedInstance.getTimeInMillis()-((CInstanceSessionData)instanceSessionDataVector.get(i)).getLastMeasureTimeMillis());
						((CInstanceSessionData)instanceSessionDataVector.get(i)).setLastMeasureTimeMillis(timezonedInstance.getTimeInMillis());
					}
				}
			}
			// Checks if all instances are stopped, if not, keep checking another time
			if(!threadsInactive){
				int counter = 0;
				// The scan ends at the first inactive session; later entries are not checked. An
				// empty vector counts as all stopped.
				while (counter<instanceSessionVector.size()&&(((CInstanceSession)instanceSessionVector.get(counter)).isInstanceActive())) {
					synchronized (((CInstanceSession)instanceSessionVector.get(counter)).getInstanceThreadState()) {
						// Returning leaves threadsInactive false, so the next tick rescans from
						// the first session.
						if(((CInstanceSession)instanceSessionVector.get(counter)).getInstanceThreadState().getState()!=4){
							// All local threads are not yet terminated
							return;
						}
					}
					counter++;
				}
				// All local threads are terminated
				threadsInactive = true;
			}
			// OK, all threads are inactive (all instances are terminated or were never started), then checks if the individual local instance thread has all its finalization completed =====
			if(threadsInactive && !finalizationCompleted){
				// Searches for IUT instances started on this local category thread
				int counter = 0;
				// A session started with agentActive false has no individual thread. The exception
				// from that null is swallowed and the session counts as finalized.
				while (counter<instanceSessionVector.size()&&(((CInstanceSession)instanceSessionVector.get(counter)).isInstanceActive())) {
					try {
						// Checks if the local thread has all its finalization completed
						if(!((CInstanceSession)instanceSessionVector.get(counter)).getIndividualThread().isFinalizationCompleted()) {
							CTraceUtils.trace((short) 3, AppContext.appName, true, "#cat ses thread#  ", "all local threads set as terminated but finalization not completed yet...");
							return;
						}
					} catch (Exception e) {
					}
					counter++;
				}
				finalizationCompleted = true;
			}
			if(threadsInactive && finalizationCompleted){
				// Display the message in the application trace
				CTraceUtils.trace((short) 3, AppContext.appName, true, "#cat ses thread#  ", "<ALL LOCAL INSTANCES TERMINATED !>");
				// We have to stop the application timer
				while(timer.isRunning()){
					// Stops the timer associated to this listener
					timer.removeActionListener(this);
					// The listener is removed before stopping, so no further tick reaches it.
					timer.stop();
				}
				synchronized (instanceNotifier.getAgentSession().getAgentThreadState()) {
					CThreadState agentThreadState = instanceNotifier.getAgentSession().getAgentThreadState();
					// Only a running (2) or paused (3) agent moves to 4. notify() wakes one thread
					// waiting on this state object.
					if(agentThreadState.getState()==2 || agentThreadState.getState()==3){
						// Updates the agent thread status
						agentThreadState.setState((short) 4);
						// Notifies possible threads sleeping, that the job is done
						agentThreadState.notify();
					}
				}
				// Set last, so every later tick skips the whole check.
				terminated = true;
			}
		}
	}
}
