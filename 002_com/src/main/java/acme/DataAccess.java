package acme;

/**
 * Access to the server's SQL engines. The generic engine (getEngine and its other names) runs
 * statements over AppContext's connection pool; registerEngine records the typed engines that
 * DatabaseBootstrap sets up.
 */
public class DataAccess {

	private static final SqlEngine engine = new SqlEngine();
	private static final java.util.Map<Class<?>, Object> engines = new java.util.concurrent.ConcurrentHashMap<>();

	private static final DataAccess instance = new DataAccess();

	public static DataAccess getInstance() { return instance; }

	/** The content of a launcher configuration (the category's jar name, the configuration's name), from the server's API. */
	public String getConfigurationContent(String jarName, String configurationName) {
		return RestTestDatabase.getConfigurationContent(jarName, configurationName);
	}

	public static SqlEngine getEngine() { return engine; }
	public static SqlEngine getDefaultEngine() { return engine; }
	public static SqlEngine getSqlEngine() { return engine; }
	public static SqlEngine sqlEngine() { return engine; }

	private static final AiCreditStore aiCredits = new AiCreditStore();
	private static AiChatService aiEngine;

	/** The AI engine DatabaseBootstrap chose (null = None). */
	public static AiChatService getAiEngine() { return aiEngine; }

	public static AiCreditStore queries() { return aiCredits; }
	public static AiCreditStore aiCredits() { return aiCredits; }
	public static AiCreditStore aiUsage() { return aiCredits; }

	public static void registerEngine(AiChatService ai) {
		aiEngine = ai;
	}

	private static final DatabaseManager databaseManager = new DatabaseManager();

	public static DatabaseManager databaseManager() { return databaseManager; }

	/** The outside trackers, one entry a connector of requirement.conf / bugtracking.conf (null = integrated, generic or none). */
	public static RequirementConnector[] requirementConnectors = new RequirementConnector[0];
	public static BugTrackingConnector[] bugTrackingConnectors = new BugTrackingConnector[0];

	public static void setRequirementConnector(RequirementConnector connector, int index) {
		requirementConnectors[index] = connector;
	}

	public static void setBugTrackingConnector(BugTrackingConnector connector, int index) {
		bugTrackingConnectors[index] = connector;
	}

	public static void registerEngine(Object typedEngine) {
		engines.put(typedEngine.getClass(), typedEngine);
	}
}
