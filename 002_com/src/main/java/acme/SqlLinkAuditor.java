package acme;

import com.zenrano.xcommon.CLocalization;

/** Records whether a SUT is linked to requirements (table_sut.requirement_linked), after its links changed. */
public class SqlLinkAuditor {

	public static int audit(int sutId, boolean linked, CLocalization localization, String locale) {
		return DataAccess.getEngine().update("UPDATE table_sut SET requirement_linked = ? WHERE sut_id = ?", linked ? 1 : 0, sutId);
	}
}
