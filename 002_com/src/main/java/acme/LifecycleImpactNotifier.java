package acme;

import java.util.Vector;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CCalendarUtils;

/**
 * Carries a specification's change to the tests covering it (table_spec_test): their current
 * version (table_test_data, tag 10) gets the status the server's policy names, and each test's
 * history tells why; without such tests the specification's history says there was no impact.
 */
public class LifecycleImpactNotifier {

	@SuppressWarnings("rawtypes")
	public static int notifyImpact(int specificationId, int version, String testStatus, String changeLabel, String messageLabel, String noImpactLabel,
			String userId, CLocalization localization, String timetag) {
		String date = CCalendarUtils.calendarToString(CCalendarUtils.getTimezonedInstance());
		String specification = NodeTypeNames.getNodeLabel((short) 5, specificationId) + " v" + version;
		Vector tests = DataAccess.getEngine().rows("SELECT test_id FROM table_spec_test WHERE specification_id = ?", specificationId);
		if (tests.isEmpty()) {
			return DataAccess.getEngine().addHistoryEntry("5", "" + specificationId, date, userId, "20", localization.getTerm(changeLabel) + ": " + localization.getTerm(noImpactLabel));
		}
		int result = 0;
		for (Object row : tests) {
			String testId = (String) ((Vector) row).get(0);
			result = DataAccess.getEngine().update("UPDATE table_test_data SET status = ? WHERE test_id = ? AND data_id IN (SELECT data_id FROM table_test_data_tag WHERE tag_id = 10)",
					testStatus, testId);
			if (result < 0) return result;
			DataAccess.getEngine().addHistoryEntry("6", testId, date, userId, "20", localization.getTerm(messageLabel, specification, testStatus));
		}
		return tests.size();
	}
}
