/*
 * Polls the shared connection factory in the background until cancelled, asking it each pass to
 * free connections beyond the owning thread's limit, and records check and free times on that
 * thread.
 */
package acme;

import javax.swing.SwingWorker;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

/** The work of a FreeConnectionsThread: every poll interval, closes the pooled connections above its limit. */
public class FreeConnectionsWorker extends SwingWorker<Void, Void> {

	private final FreeConnectionsThread thread;

	public FreeConnectionsWorker(FreeConnectionsThread thread) {
		this.thread = thread;
	}

	@Override
	protected Void doInBackground() {
		thread.finished = false;
		// Cancellation is checked only at the top of each pass.
		while (!isCancelled()) {
			thread.lastCheckTime = CCalendarUtils.getCurrentTimeMillis();
			// Read again on every pass, so a factory set after start-up is used and a null one
			// just skips the pass.
			CConnectionFactory factory = AppContext.connectionFactory;
			if (factory != null && factory.freeConnections(thread.connectionLimit) > 0) {
				thread.lastFreeTime = thread.lastCloseTime = thread.lastCheckTime;
				CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread alive  #  ", "connections freed");
			}
			CUtils.sleep(FreeConnectionsThread.pollIntervalMs);
		}
		return null;
	}

	/**
	 * SwingWorker calls done after the work ends or is cancelled, so finished becomes true either
	 * way.
	 */
	@Override
	protected void done() {
		thread.finished = true;
	}
}
