package acme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpSession;

import org.w3c.dom.NodeList;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * Takes the day's statistics in the background (MaintenanceActions.startStatsThread): for each
 * tracker and each of its projects the defect counts by status, severity and priority, and for each
 * SUT the counts of its results; a snapshot is keyed by the day, so a second run the same day
 * updates it.
 */
public class StatsCollectorThread extends CThread {

	private final HttpSession session;
	private final NodeList categories;
	@SuppressWarnings("rawtypes")
	private final HashMap projectIds;
	@SuppressWarnings("rawtypes")
	private final Vector sutIds;
	private Thread thread;

	@SuppressWarnings("rawtypes")
	public StatsCollectorThread(HttpSession session, NodeList categories, HashMap projectIds, Vector sutIds) {
		this.session = session;
		this.categories = categories;
		this.projectIds = projectIds;
		this.sutIds = sutIds;
	}

	@SuppressWarnings("rawtypes")
	void collect() {
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		for (Iterator entries = projectIds.entrySet().iterator(); entries.hasNext() && !Thread.currentThread().isInterrupted();) {
			Map.Entry entry = (Map.Entry) entries.next();
			for (Object projectId : (ArrayList) entry.getValue()) {
				for (short type = 1; type <= 3; type++) {
					ArrayList ids = new ArrayList();
					ids.add(projectId);
					MaintenanceActions.updateDefectHistory((Integer) entry.getKey(), type, ids, day);
				}
			}
		}
		if (Thread.currentThread().isInterrupted()) return;
		for (Object sutId : sutIds) {
			if (Thread.currentThread().isInterrupted()) return;
			MaintenanceActions.updateSutStats(session, (short) 1, (Integer) sutId, day);
		}
		message = "statistics of " + day + " taken (" + (categories == null ? 0 : categories.getLength()) + " categories)";
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[stats         ]  ", message);
	}

	@Override
	public void start() {
		thread = new Thread(this::collect, "stats-collector");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void stop() {
		if (thread != null) thread.interrupt();
	}
}
