/*
 * Holds static state that the server and the agent read and write from anywhere. Most members
 * carry several names, and the set* methods and setTraceLevel assign one value to every name in a
 * single chained assignment, so readers see the same value under each; writing one field directly
 * changes that name alone. Some values are mirrored into ServerConfig (trace level, options,
 * mailer), and setServerProperties also derives the database type code and rebuilds the options,
 * so it is called before either is read.
 */
package acme;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.XMLParserConfiguration;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;
import com.zenrano.xtrigger.ITrigger;

/**
 * The process-wide state shared by the server and the agent: settings files, trace level, connector
 * tables, identity of the agent, registries of long tasks. The files name most members under several
 * names; each alias is set together with the member it stands for (setTraceLevel, the set* methods).
 */
public class AppContext {

	public static final String VERSION_NAME = "1.0";

	// ---- trace: the configured level every CTraceUtils.trace call compares against ----
	public static short traceLevel = 3;
	/**
	 * Each alias starts at 3 like traceLevel; setTraceLevel is what keeps them all equal.
	 */
	public static short logSource = 3, traceTag = 3, traceConfig = 3, TRACE_TAG = 3, logModule = 3, traceName = 3,
			traceSource = 3, tag = 3, traceLog = 3, TRACE_SOURCE = 3, TAG = 3, logTag = 3, traceSettings = 3,
			LOG_SOURCE = 3, traceCategory = 3, traceContext = 3, logger = 3, appName = 3,
			TRACE_CONTEXT = 3, traceEnabled = 3;

	public static void setTraceLevel(short level) {
		traceLevel = logSource = traceTag = traceConfig = TRACE_TAG = logModule = traceName = traceSource = tag = traceLog =
				TRACE_SOURCE = TAG = logTag = traceSettings = LOG_SOURCE = traceCategory = traceContext = logger = appName =
				TRACE_CONTEXT = traceEnabled = level;
		// ServerConfig keeps its own level field, so it is updated too or it would keep the old
		// level.
		ServerConfig.traceLevel = level;
	}

	// ---- settings files ----
	public static CApplicationConfProperties serverProperties, applicationProperties, config;
	public static CRequirementConfProperties requirementProperties, requirementConnectorSettings, testSettings, requirementConnectors;
	public static CBugTrackingConfProperties bugTrackingProperties, connectors, connectorSettings, connectorConfig,
			bugConnectorSettings, bugConnectors;
	public static CSsoConfProperties ssoProperties;
	/** The server options (AI, SNMP, policies); the names stand for one object. */
	public static ServerConfig options, settings, serverConfig, SERVER_CONFIG;
	static {
		// On class loading the option aliases take whatever ServerConfig.appContext then holds;
		// setOptions writes the same object back to it.
		setOptions(ServerConfig.appContext);
	}

	public static void setServerProperties(CApplicationConfProperties properties) {
		serverProperties = applicationProperties = config = properties;
		if (properties != null && properties.getProperties() != null) {
			String type = properties.getDatabaseType();
			// Exact, case-sensitive match: MySQL gives 1, Oracle 2, SQLServer 3; any other name,
			// such as mysql, or a null type gives 4. Without properties the previous code stays.
			databaseType = databaseTypeCode = (short) ("MySQL".equals(type) ? 1 : "Oracle".equals(type) ? 2 : "SQLServer".equals(type) ? 3 : 4);
		}
		// Options are rebuilt on every call, from null when no properties are given.
		setOptions(new ServerConfig(properties == null ? null : properties.getProperties()));
	}

	public static void setOptions(ServerConfig serverOptions) {
		// ServerConfig.appContext is included so both classes share one options object.
		options = settings = serverConfig = SERVER_CONFIG = ServerConfig.appContext = serverOptions;
	}

	public static void setRequirementProperties(CRequirementConfProperties properties) {
		requirementProperties = requirementConnectorSettings = testSettings = requirementConnectors = properties;
	}

	public static void setBugTrackingProperties(CBugTrackingConfProperties properties) {
		bugTrackingProperties = connectors = connectorSettings = connectorConfig = bugConnectorSettings = bugConnectors = properties;
	}

	// ---- connector tables (one entry a configured connector) ----
	public static short[] requirementTypes = new short[0], requirementConnectorTypes = requirementTypes;
	public static short[] bugTrackingTypes = new short[0], connectorTypes = bugTrackingTypes, bugConnectorTypes = bugTrackingTypes;
	public static short[] connectorEnabled = new short[0], connectorRights = new short[0];
	public static short[] requirementEngineTypes = new short[0], requirementEngineCategories = new short[0];
	public static short defaultRequirementEngine = 0;
	public static boolean requirementsEnabled = false, bugTrackingEnabled = false;
	public static short requirementType, bugtrackingType;

	/** Publishes the connector type tables under all their names, once their entries are set. */
	public static void setConnectorTypes(short[] requirement, short[] bugTracking) {
		// The caller's arrays are stored, not copied, so later writes to them show here;
		// requirementEngineTypes also takes the requirement table.
		requirementTypes = requirementConnectorTypes = requirementEngineTypes = requirement;
		bugTrackingTypes = connectorTypes = bugConnectorTypes = bugTracking;
		// Both flag tables are sized by the bug-tracking table, so it must not be null, and every
		// entry starts at 1: three connectors give {1, 1, 1}.
		connectorEnabled = new short[bugTracking.length];
		connectorRights = new short[bugTracking.length];
		for (int i = 0; i < bugTracking.length; i++) {
			connectorEnabled[i] = connectorRights[i] = 1;
		}
	}

	// ---- localization ----
	public static CLocalization terms = new CLocalization("en");
	/**
	 * All three names share one CLocalization; assigning terms alone later leaves the others on
	 * the old one.
	 */
	public static CLocalization localization = terms, defaultLocalization = terms;

	// ---- database, files, mail ----
	public static short databaseType = 4, databaseTypeCode = 4;
	public static short attachmentsStorageCode = 0;
	public static boolean javaClientMode = false;
	public static File trustStoreFile;
	public static CConnectionFactory connectionFactory, dbPool;
	public static CSmbFactory smbFactory;
	public static CLocalFileFactory localFileFactory;
	public static CMailFactory mailFactory, mailSender, mailer;
	public static boolean configurationReady = false;
	public static int rootFolderId = 1, defaultFolderId = 2, trashFolderId = 3;

	public static void setConnectionFactory(CConnectionFactory factory) {
		connectionFactory = dbPool = factory;
	}

	public static void setMailFactory(CMailFactory factory) {
		// The mail factory is also mirrored into ServerConfig.mailer.
		mailFactory = mailSender = mailer = ServerConfig.mailer = factory;
	}

	// ---- licences: filled only by a licence file; no key is made here ----
	public static final Map<String, String> licenseKeys = new ConcurrentHashMap<>();
	/**
	 * One map under two names: a key put through either is seen through both.
	 */
	public static final Map<String, String> licenses = licenseKeys;

	// ---- server jobs ----
	public static final Map<String, Object> longTasks = new ConcurrentHashMap<>();
	/**
	 * taskMap and requestTaskMap alias these two maps in the same way.
	 */
	public static final Map<String, Object> taskMap = longTasks;
	public static final Map<String, String> idempotencyStore = new ConcurrentHashMap<>();
	public static final Map<String, String> requestTaskMap = idempotencyStore;
	/**
	 * Threads are created on demand and reused when idle; being daemons named long-task,
	 * unfinished tasks don't keep the process from exiting.
	 */
	public static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "long-task");
		thread.setDaemon(true);
		return thread;
	});
	public static ITrigger trigger;
	public static String triggerName;

	/** Server JSON answers are XML answers converted keeping every value a string. */
	public static XMLParserConfiguration getJsonConversionOptions() {
		// With KEEP_STRINGS, XML text such as 007 or true stays the string "007" or "true" instead
		// of becoming a number or a boolean.
		return XMLParserConfiguration.KEEP_STRINGS;
	}

	// ---- agent identity ----
	public static String alias, agentAlias, agentId, agentName, defaultAgentId = "1";
	public static short osType;
	public static String xstudioWebBaseUrl, keepAliveUrl;
	public static CThread keepAliveThread;
	public static String defaultOperatorName = "", defaultOperatorEmail = "";
	public static String selfServiceAgentId, selfServiceAgentName, selfServiceOperatorName, selfServiceOperatorEmail,
			selfServiceInfo = "";
	public static short selfServiceStatus;
	public static Hashtable<String, String> primaryTimeTags = new Hashtable<>(), secondaryTimeTags = new Hashtable<>();
	public static Hashtable<String, String> testTypeIdNameHashtable = new Hashtable<>(), testTypeAliasHashtable = new Hashtable<>(),
			testTypeColorHashtable = new Hashtable<>();
	public static Hashtable<String, Integer> testTypeIndexHashtable = new Hashtable<>();
}
