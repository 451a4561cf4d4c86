package acme;

import com.zenrano.xcommon.CLocalization;

/** The configured requirement connectors: which one is the integrated tracker, and connector values. */
public class ConnectorRegistry {

	/** The index of the "Integrated" requirement connector in requirement.conf, -1 when none is. */
	public static int getIntegratedConnectorId() {
		if (AppContext.requirementProperties == null) return -1;
		String[] selection = AppContext.requirementProperties.requirementSelection;
		for (int i = 0; i < selection.length; i++) {
			if ("Integrated".equals(selection[i])) return i;
		}
		return -1;
	}

	/** Value 1 is the language requirement descriptions are written in: the user's language. */
	public static String getLocalizedValue(short kind, CLocalization localization) {
		return kind == 1 && localization != null ? localization.getLanguage() : "";
	}

	/** Marks whether an integrated requirement is linked to specifications (table_req_int.connector_status 1 / 0). */
	public static int updateConnectorStatus(int requirementId, boolean linked, CLocalization localization, String timetag) {
		return DataAccess.getEngine().update("UPDATE table_req_int SET connector_status = ? WHERE requirement_id = ?", linked ? 1 : 0, requirementId);
	}
}
