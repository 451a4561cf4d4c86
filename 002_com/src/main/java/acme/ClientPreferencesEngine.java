package acme;

/** The SQL engine of the users' stored preferences (table_preferences: a storage key and its content). */
public class ClientPreferencesEngine extends SqlEngine {

	/** Stores the content under the key (replacing what was there); the rows written, -1 when it fails. */
	public int save(String storageKey, String content) {
		return update("INSERT INTO table_preferences (storage_key, content) VALUES (?, ?) ON DUPLICATE KEY UPDATE content = VALUES(content)", storageKey, content);
	}
}
