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

	/** The campaign sessions' engine DatabaseBootstrap registered (or a new one): the session plan it reads and the results it stores. */
	public static CampaignSqlEngine queryStore() { return (CampaignSqlEngine) engines.computeIfAbsent(CampaignSqlEngine.class, type -> new CampaignSqlEngine()); }
	public static CampaignSqlEngine executionStore() { return queryStore(); }

	/** The registered typed engine of the class (a new one when DatabaseBootstrap registered none). */
	static <T> T typed(Class<T> type) {
		return type.cast(engines.computeIfAbsent(type, k -> {
			try {
				return k.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}));
	}

	// ---- the server's typed stores ----
	public static FolderTree getTreeManager() { return typed(FolderTree.class); }
	public static FolderTree getDocumentManager() { return typed(FolderTree.class); }
	public static FolderTree getUpdateManager() { return typed(FolderTree.class); }
	public static FolderTree getDeleteManager() { return typed(FolderTree.class); }
	public static SqlEngine getHistoryManager() { return engine; }
	public static ReportSqlEngine getKernel() { return typed(ReportSqlEngine.class); }
	public static UserSqlEngine getDashboardDao() { return typed(UserSqlEngine.class); }
	public static UserSqlEngine getNotificationDao() { return typed(UserSqlEngine.class); }
	public static UserSqlEngine getNotificationWriter() { return typed(UserSqlEngine.class); }
	public static ChannelSqlEngine getChannelTreeAccess() { return typed(ChannelSqlEngine.class); }
	public static ChannelSqlEngine getSelectDataAccess() { return typed(ChannelSqlEngine.class); }
	public static ChannelSqlEngine getInsertDataAccess() { return typed(ChannelSqlEngine.class); }
	public static ChannelSqlEngine getUpdateDataAccess() { return typed(ChannelSqlEngine.class); }
	public static ChannelSqlEngine getDeleteDataAccess() { return typed(ChannelSqlEngine.class); }
	public static ChannelSqlEngine getOrderDataAccess() { return typed(ChannelSqlEngine.class); }
	public static SpecificationSqlEngine getSpecificationReader() { return typed(SpecificationSqlEngine.class); }
	public static SpecificationSqlEngine getSpecificationWriter() { return typed(SpecificationSqlEngine.class); }
	public static SpecificationSqlEngine getSpecificationTableEngine() { return typed(SpecificationSqlEngine.class); }
	public static SpecificationSqlEngine getRelationEngine() { return typed(SpecificationSqlEngine.class); }
	public static SpecificationSqlEngine getTreeEngine() { return typed(SpecificationSqlEngine.class); }
	public static SqlEngine getQueryEngine() { return engine; }
	public static SqlEngine getQueryAccess() { return engine; }
	public static SqlEngine getDatabase() { return engine; }
	public static FolderTree getFolderAccess() { return typed(FolderTree.class); }
	public static SqlEngine getUpdater() { return engine; }
	public static SqlEngine getWriter() { return engine; }
	public static TestSqlEngine getTestAccess() { return typed(TestSqlEngine.class); }
	public static FolderTree getImporter() { return typed(FolderTree.class); }
	public static SqlEngine getLinkStore() { return engine; }
	/** The engine of a tracker (bugtracking.conf's connector index): the integrated one's statements run through the generic engine. */
	public static SqlEngine getEngine(int connectorIndex) { return engine; }
	public static SqlEngine getEngineRegistry() { return engine; }
	public static FolderTree getNodeManager() { return typed(FolderTree.class); }
	public static FolderTree getXmlProvider() { return typed(FolderTree.class); }

	/** The requirement engine of an outside tracker (requirement.conf's connector index), null when that connector has none. */
	public static RequirementEngine getRequirementEngine(short connectorIndex) {
		return connectorIndex >= 0 && connectorIndex < requirementConnectors.length && requirementConnectors[connectorIndex] instanceof RequirementEngine
				? (RequirementEngine) requirementConnectors[connectorIndex] : null;
	}

	/** Stores a user's preferences (CUserPreferencesConfProperties) under their key. */
	public int save(String storageKey, String content) { return typed(ClientPreferencesEngine.class).save(storageKey, content); }
}
