/*
 * Holds server options read from a Properties set, with three typed readers. get trims the text,
 * flag parses a switch, and number parses an int, and each falls back to a default when the key is
 * missing. The constructor reads the six specification and result policies once, while every
 * getter reads its key again on each call. The mail and link statics are shared by all instances,
 * and only a constructor given real properties overwrites them.
 */
package acme;

import java.util.Properties;

import com.zenrano.xcommon.CMailFactory;

/**
 * The server options (AI endpoint, SNMP, attachments, notifications, specification policies), read from
 * the server settings file (keys below); a missing key takes the default written beside it.
 */
public class ServerConfig {

	public static short traceLevel = 3;
	/** The options in force (AppContext.options and its aliases are the same object). */
	public static ServerConfig appContext = new ServerConfig(null);
	public static CMailFactory mailer;
	/**
	 * Static fields, shared by every instance: they stay "" until a constructor given non-null
	 * properties reads the smtp and web keys.
	 */
	public static String supportEmail = "";
	public static String webBaseUrl = "";

	/**
	 * Never null after construction, so get, flag and number need no null check.
	 */
	private final Properties properties;

	/**
	 * These six fields are read once, in the constructor: later changes to the Properties object
	 * do not reach them, unlike the getters below.
	 */
	public String specificationScoringType;
	public boolean updatePolicySpecImpactTestEnabled;
	public String updatePolicyTestStatusUpdatedTo;
	public boolean downgradePolicySpecImpactTestEnabled;
	public String downgradePolicyTestStatusUpdatedTo;
	public boolean notExecutableSignificantResultInTestcases;

	public ServerConfig(Properties properties) {
		this.properties = properties == null ? new Properties() : properties;
		specificationScoringType = get("specification.scoring_type", "SMART");
		updatePolicySpecImpactTestEnabled = flag("specification.update_policy.impact_test", false);
		updatePolicyTestStatusUpdatedTo = get("specification.update_policy.test_status", "");
		downgradePolicySpecImpactTestEnabled = flag("specification.downgrade_policy.impact_test", false);
		downgradePolicyTestStatusUpdatedTo = get("specification.downgrade_policy.test_status", "");
		notExecutableSignificantResultInTestcases = flag("results.not_executable_significant", false);
		// Tests the parameter, not the field, so an instance built from null, such as appContext,
		// keeps the statics' earlier values.
		if (properties != null) {
			supportEmail = get("smtp.support_email", supportEmail);
			webBaseUrl = get("web.base_url", webBaseUrl);
		}
	}

	private String get(String key, String defaultValue) {
		String value = properties.getProperty(key);
		// A key set to blanks gives "", not the default, because only a missing key falls back.
		return value == null ? defaultValue : value.trim();
	}

	private boolean flag(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		// Example: " TRUE " and "1" give true, "yes" and "0" give false, and a missing key gives
		// the default.
		return value == null ? defaultValue : value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
	}

	private int number(String key, int defaultValue) {
		try {
			// get has already trimmed " 42 " to 42; text such as "abc", or a value past the int
			// range, throws and yields the default.
			return Integer.parseInt(get(key, "" + defaultValue));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Each getter looks its key up on every call, so it sees later changes to the stored
	 * Properties object.
	 */
	public String getAiUrl() { return get("ai.url", ""); }
	public String getAiKey() { return get("ai.key", ""); }
	public String getAiModelOpenAi() { return get("ai.model.openai", ""); }
	public String getAiModelBedrock() { return get("ai.model.bedrock", ""); }
	public String getAiAccessKey() { return get("ai.access_key", ""); }
	public String getAiSecretKey() { return get("ai.secret_key", ""); }
	public boolean isAiProxyEnabled() { return flag("ai.proxy.enabled", false); }
	public String getAiProxyHost() { return get("ai.proxy.host", ""); }
	public String getAiProxyPort() { return get("ai.proxy.port", ""); }
	public String getAiProxyUsername() { return get("ai.proxy.username", ""); }
	public String getAiProxyPassword() { return get("ai.proxy.password", ""); }
	public String getSnmpVersion() { return get("snmp.version", "1"); }
	public String getSnmpCommunityName() { return get("snmp.community", "public"); }
	public int getAttachmentsTestExecutionAttachmentMaxSize() { return number("attachments.test_execution.max_size", 10485760); }
	public int getSimilarityMinScorePercent() { return number("similarity.min_score_percent", 70); }
	public boolean isSpecificationInLifecycleEnabled() { return flag("specification.lifecycle", false); }
	public boolean isCoverageTestStatusAndExecutabilityEnabled() { return flag("coverage.test_status_and_executability", false); }
	public boolean isEverySingleStepInitializedToNotExecuted() { return flag("results.steps_initialized_not_executed", false); }
	public boolean isEmailNotificationPerFailedTestcaseEnabled() { return flag("notification.failed_testcase", false); }
	public boolean isNotImplementedTestcaseNotificationEnabled() { return flag("notification.not_implemented_testcase", false); }
}
