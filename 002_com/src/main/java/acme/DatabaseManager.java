package acme;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.zenrano.xcommon.utils.CTraceUtils;

/** Creates the schema (sql/xstudio_mariadb.sql on the class path, version 102) in the connected database. */
public class DatabaseManager {

	static final String SCHEMA = "/sql/xstudio_mariadb.sql";

	/** Runs the schema's statements; 0 when all ran, -1 when one failed or the script is missing. */
	public int initialize() {
		String script;
		try (InputStream in = DatabaseManager.class.getResourceAsStream(SCHEMA)) {
			if (in == null) return -1;
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return -1;
		}
		StringBuilder statement = new StringBuilder();
		for (String line : script.split("\n")) {
			if (line.trim().startsWith("--")) continue;
			statement.append(line).append('\n');
			if (line.trim().endsWith(";")) {
				String sql = statement.toString().trim();
				statement.setLength(0);
				if (DataAccess.getEngine().execute((short) 4, sql.substring(0, sql.length() - 1), null) < 0) return -1;
			}
		}
		CTraceUtils.trace((short) 3, AppContext.logSource, true, "[thread utils  ]  ", "database schema created");
		return 0;
	}

	/** Upgrades a database of an older version; this build ships no schema older than 102, so none can be. */
	public int update(int fromVersion) {
		CTraceUtils.trace((short) 1, AppContext.logSource, true, "[thread utils  ]  ", "no upgrade from database version " + fromVersion + " in this build");
		return -1;
	}
}
