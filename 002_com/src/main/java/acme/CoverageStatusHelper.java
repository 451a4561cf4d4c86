package acme;

import com.zenrano.xcommon.CLocalization;

/** The names of the specifications' statuses (term status.&lt;code&gt;), and the coverage that the tests give a specification. */
public class CoverageStatusHelper {

	public static String getStatusName(short status, CLocalization localization) {
		return (localization == null ? AppContext.localization : localization).getTerm("status." + status);
	}

	/** Sets the current version's coverage to 100 when tests cover the specification, else 0; that coverage. */
	public static short getCoverageStatus(int specificationId, boolean covered, CLocalization localization, String timetag) {
		short coverage = (short) (covered ? 100 : 0);
		DataAccess.getEngine().update("UPDATE table_spec_data SET coverage = ? WHERE specification_id = ? AND data_id IN (SELECT data_id FROM table_spec_data_tag WHERE tag_id = 10)",
				coverage, specificationId);
		return coverage;
	}
}
