/*
 * Holds one user's settings for two groups of third-party connectors, requirement and bug
 * tracking, both as a sorted properties set and as parallel public arrays indexed by connector.
 * One constructor builds the properties from caller arrays and encrypts each password before
 * storing it. The other parses property text. Both then call loadConnectors, which rebuilds the
 * arrays from the properties. saveProperties and toDisplayableString serialize only the
 * properties, so later edits to the public arrays are never written back, while the two password
 * getters decrypt one connector's stored value on demand.
 */
package com.zenrano.xcommon.conf_properties;

import acme.DataAccess;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.crypto.CCipherProvider;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class CUserPreferencesConfProperties implements IConstants
{
	/**
	 * Key under which saveProperties hands the serialized text to DataAccess; set once by
	 * whichever constructor runs.
	 */
	private final String storageKey;
	
	// -------------------------------------- Requirement connectors properties keys
	public static final String CONNECTOR_REQUIREMENT_USER_BASED_SETTINGS_ENABLED = "thirdparty.requirement.user_based_settings.enabled";
	/**
	 * These constants are base names only: every read and write passes them through
	 * CConfPropertiesUtils.getIndexedPropertyName with a connector index to get the real key for
	 * that connector.
	 */
	public static final String CONNECTOR_REQUIREMENT_USERNAME = "thirdparty.requirement.database.connection.username";
	public static final String CONNECTOR_REQUIREMENT_PASSWORD = "thirdparty.requirement.database.connection.password";
	public static final String CONNECTOR_REQUIREMENT_FILTER_PROJECTS = "thirdparty.requirement.filter.projects";
	public static final String CONNECTOR_REQUIREMENT_FILTER_ISSUE_TYPES = "thirdparty.requirement.filter.issuetypes";
	public static final String CONNECTOR_REQUIREMENT_FILTER_STATUS = "thirdparty.requirement.filter.status";
	public static final String CONNECTOR_REQUIREMENT_FILTER_CUSTOM_ARGUMENT = "thirdparty.requirement.filter.custom_argument";
	public static final String CONNECTOR_REQUIREMENT_CUSTOM_FIELDS = "thirdparty.requirement.custom_fields";
	/**
	 * Starts at -1 as a "not yet counted" marker. loadConnectors scans the properties for
	 * connectors only while this is negative. The array constructor sets it to the caller's array
	 * length first, so no scan happens there.
	 */
	public int nbRequirementConnectors = -1;
	
	// --------------- Requirement connectors properties structure
	public boolean[] thirdPartyRequirementUserBasedSettingsEnabled;
	/**
	 * Parallel arrays, each of length nbRequirementConnectors, where slot i belongs to connector
	 * i. The password array keeps the stored encrypted string form; use
	 * getThirdPartyRequirementPassword to get plain text.
	 */
	public String[] thirdPartyRequirementUsername;
	public String[] thirdPartyRequirementPassword;
	public String[] thirdPartyRequirementFilterProjects;
	public String[] thirdPartyRequirementFilterIssueTypes;
	public String[] thirdPartyRequirementFilterStatus;
	public String[] thirdPartyRequirementFilterCustomArgument;
	public String[] thirdPartyRequirementCustomFields;
	
	// -------------------------------------- BugTracking connectors properties keys
	public static final String CONNECTOR_BUGTRACKING_USER_BASED_SETTINGS_ENABLED = "thirdparty.bugtracking.user_based_settings.enabled";
	public static final String CONNECTOR_BUGTRACKING_USERNAME = "thirdparty.bugtracking.database.connection.username";
	public static final String CONNECTOR_BUGTRACKING_PASSWORD = "thirdparty.bugtracking.database.connection.password";
	public static final String CONNECTOR_BUGTRACKING_FILTER_PROJECTS = "thirdparty.bugtracking.filter.projects";
	public static final String CONNECTOR_BUGTRACKING_FILTER_ISSUE_TYPES = "thirdparty.bugtracking.filter.issuetypes";
	public static final String CONNECTOR_BUGTRACKING_FILTER_STATUS = "thirdparty.bugtracking.filter.status";
	public static final String CONNECTOR_BUGTRACKING_FILTER_CUSTOM_ARGUMENT = "thirdparty.bugtracking.filter.custom_argument";
	public static final String CONNECTOR_BUGTRACKING_CUSTOM_FIELDS = "thirdparty.bugtracking.custom_fields";
	/**
	 * Same -1 marker rule as nbRequirementConnectors, applied to the bug tracking scan in
	 * loadConnectors.
	 */
	public int nbBugTrackingConnectors = -1;
	
	// --------------- BugTracking connectors properties structure
	public boolean[] thirdPartyBugTrackingUserBasedSettingsEnabled;
	/**
	 * Parallel to thirdPartyBugTrackingUserBasedSettingsEnabled, slot i per connector, with the
	 * password slot holding the encrypted string form.
	 */
	public String[] thirdPartyBugTrackingUsername;
	public String[] thirdPartyBugTrackingPassword;
	public String[] thirdPartyBugTrackingFilterProjects;
	public String[] thirdPartyBugTrackingFilterIssueTypes;
	public String[] thirdPartyBugTrackingFilterStatus;
	public String[] thirdPartyBugTrackingFilterCustomArgument;
	public String[] thirdPartyBugTrackingCustomFields;

	/**
	 * The properties are what gets saved and displayed; the public arrays are only derived from
	 * them by loadConnectors.
	 */
	private CSortedProperties properties;//le fichier de properties
	
	/**
	 * The length of each group's enabled array fixes its connector count, so every other array of
	 * that group must be at least that long or the loop throws ArrayIndexOutOfBoundsException.
	 * Enabled values are stored as given and later read as true only when equal to "1", ignoring
	 * case.
	 */
	public CUserPreferencesConfProperties(String storageKey,
			final String[] thirdPartyRequirementUserBasedSettingsEnabled,
			final String[] thirdPartyRequirementUsername,
			final String[] thirdPartyRequirementPassword,
			final String[] thirdPartyRequirementFilterProjects,
			final String[] thirdPartyRequirementFilterIssueTypes,
			final String[] thirdPartyRequirementFilterStatus,
			final String[] thirdPartyRequirementFilterCustomArgument,
			final String[] thirdPartyRequirementCustomFields,
			final String[] thirdPartyBugTrackingUserBasedSettingsEnabled,
			final String[] thirdPartyBugTrackingUsername,
			final String[] thirdPartyBugTrackingPassword,
			final String[] thirdPartyBugTrackingFilterProjects,
			final String[] thirdPartyBugTrackingFilterIssueTypes,
			final String[] thirdPartyBugTrackingFilterStatus,
			final String[] thirdPartyBugTrackingFilterCustomArgument,
			final String[] thirdPartyBugTrackingCustomFields)
	{
		properties = new CSortedProperties();
		this.storageKey = storageKey;
		
		// With two enabled entries, for example, indices 0 and 1 are written for each of the eight
		// requirement keys, sixteen properties in all.
		nbRequirementConnectors = thirdPartyRequirementUserBasedSettingsEnabled.length;
		for (int i = 0; i < nbRequirementConnectors; i++)
		{
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USER_BASED_SETTINGS_ENABLED, i), thirdPartyRequirementUserBasedSettingsEnabled[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USERNAME, i), thirdPartyRequirementUsername[i]);
			// The password is encrypted and its bytes are turned into a string before storing; the
			// password getter reverses both steps, so a value stored any other way fails to
			// decrypt there.
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_PASSWORD, i), CConversionUtils.byteArrayToByteArrayString(CCipherProvider.encrypt(thirdPartyRequirementPassword[i])));
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_PROJECTS, i), thirdPartyRequirementFilterProjects[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_ISSUE_TYPES, i), thirdPartyRequirementFilterIssueTypes[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_STATUS, i), thirdPartyRequirementFilterStatus[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_CUSTOM_ARGUMENT, i), thirdPartyRequirementFilterCustomArgument[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_CUSTOM_FIELDS, i), thirdPartyRequirementCustomFields[i]);
		}
		
		// The bug tracking count comes from its own enabled array, independent of the requirement
		// count, and may be zero.
		nbBugTrackingConnectors = thirdPartyBugTrackingUserBasedSettingsEnabled.length;
		for (int i = 0; i < nbBugTrackingConnectors; i++)
		{
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USER_BASED_SETTINGS_ENABLED, i), thirdPartyBugTrackingUserBasedSettingsEnabled[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USERNAME, i), thirdPartyBugTrackingUsername[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_PASSWORD, i), CConversionUtils.byteArrayToByteArrayString(CCipherProvider.encrypt(thirdPartyBugTrackingPassword[i])));
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_PROJECTS, i), thirdPartyBugTrackingFilterProjects[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_ISSUE_TYPES, i), thirdPartyBugTrackingFilterIssueTypes[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_STATUS, i), thirdPartyBugTrackingFilterStatus[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_CUSTOM_ARGUMENT, i), thirdPartyBugTrackingFilterCustomArgument[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_CUSTOM_FIELDS, i), thirdPartyBugTrackingCustomFields[i]);
		}
		// Both counts are already set here, so loadConnectors skips its scan and only fills the
		// arrays back from the properties just written.
		loadConnectors();
	}

	/**
	 * Load a particular preferences set
	 * @param propertyFileStorageKey the key to store the preferences set
	 * @param propertiesContent the property file content
	 */
	public CUserPreferencesConfProperties(String propertyFileStorageKey, String propertiesContent)
	{
		// Assigned before the try so the storage key is kept even when parsing fails.
		this.storageKey = propertyFileStorageKey;
		// Any exception from parsing or loadConnectors is caught and only traced. If it comes
		// before loadConnectors finishes, the counts may stay -1 and the public arrays null, so
		// callers get no signal beyond the trace.
		try
		{
			properties = new CSortedProperties();
			properties.load( new StringReader(propertiesContent));
			// Both counts are still -1 at this point, so loadConnectors counts connectors by
			// scanning the parsed keys.
			loadConnectors();
		}
		catch(Exception e)
		{
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Getting properties file failed !!!" + e);
		}
	}
	
	/**
	 * Counts each connector group when its count is negative, then reallocates and fills that
	 * group's arrays from the properties. It is only called from the constructors, so later
	 * changes made through getProperties are not reflected in the arrays.
	 */
	private void loadConnectors()
	{
		// Requirement connectors (at most 64 are scanned)
		if (nbRequirementConnectors < 0)
		{
			nbRequirementConnectors = 0;
			// The count stops at the first index whose enabled key is missing. If enabled keys
			// exist at 0, 1 and 3, the count is 2 and index 3 is ignored. At most 64 indices are
			// checked.
			for (int i = 0; i < 64; i++)
			{
				String key = CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USER_BASED_SETTINGS_ENABLED, i);
				if (properties.getProperty(key) == null)
				{
					nbRequirementConnectors = i;
					break;
				}
				CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "detected a new requirement connector at index " + i + " in the property file");
				// Updating the count on each hit keeps it right when all 64 indices exist and the
				// loop ends without reaching the break, giving 64.
				nbRequirementConnectors = i + 1;
			}
		}
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "Number of requirement connectors detected in the property file: " + nbRequirementConnectors);
		// Fresh arrays replace any earlier ones, sized by the count just settled.
		thirdPartyRequirementUserBasedSettingsEnabled = new boolean[nbRequirementConnectors];
		thirdPartyRequirementUsername = new String[nbRequirementConnectors];
		thirdPartyRequirementPassword = new String[nbRequirementConnectors];
		thirdPartyRequirementFilterProjects = new String[nbRequirementConnectors];
		thirdPartyRequirementFilterIssueTypes = new String[nbRequirementConnectors];
		thirdPartyRequirementFilterStatus = new String[nbRequirementConnectors];
		thirdPartyRequirementFilterCustomArgument = new String[nbRequirementConnectors];
		thirdPartyRequirementCustomFields = new String[nbRequirementConnectors];
		for (int i = 0; i < nbRequirementConnectors; i++)
		{
			// A missing key gives false, and only "1" in any case gives true, so a value such as
			// "true" also reads as false.
			thirdPartyRequirementUserBasedSettingsEnabled[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USER_BASED_SETTINGS_ENABLED, i)) == null)? false : (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USER_BASED_SETTINGS_ENABLED, i)).equalsIgnoreCase("1"));
			// Missing string settings become "" rather than null, so the array slots are never
			// null.
			thirdPartyRequirementUsername[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USERNAME, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_USERNAME, i));
			// Copied as stored, which means still encrypted; decryption happens only in
			// getThirdPartyRequirementPassword.
			thirdPartyRequirementPassword[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_PASSWORD, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_PASSWORD, i));
			thirdPartyRequirementFilterProjects[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_PROJECTS, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_PROJECTS, i));
			thirdPartyRequirementFilterIssueTypes[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_ISSUE_TYPES, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_ISSUE_TYPES, i));
			thirdPartyRequirementFilterStatus[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_STATUS, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_STATUS, i));
			thirdPartyRequirementFilterCustomArgument[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_CUSTOM_ARGUMENT, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_FILTER_CUSTOM_ARGUMENT, i));
			thirdPartyRequirementCustomFields[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_CUSTOM_FIELDS, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_REQUIREMENT_CUSTOM_FIELDS, i));
		}
		
		// BugTracking connectors (at most 64 are scanned)
		if (nbBugTrackingConnectors < 0)
		{
			// Same scan as for requirement connectors, keyed on the bug tracking enabled key and
			// capped at 64.
			nbBugTrackingConnectors = 0;
			for (int i = 0; i < 64; i++)
			{
				String key = CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USER_BASED_SETTINGS_ENABLED, i);
				if (properties.getProperty(key) == null)
				{
					nbBugTrackingConnectors = i;
					break;
				}
				CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "detected a new bug connector at index " + i + " in the property file");
				nbBugTrackingConnectors = i + 1;
			}
		}
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "Number of bug connectors detected in the property file: " + nbBugTrackingConnectors);
		// Bug tracking arrays are rebuilt the same way and sized by nbBugTrackingConnectors.
		thirdPartyBugTrackingUserBasedSettingsEnabled = new boolean[nbBugTrackingConnectors];
		thirdPartyBugTrackingUsername = new String[nbBugTrackingConnectors];
		thirdPartyBugTrackingPassword = new String[nbBugTrackingConnectors];
		thirdPartyBugTrackingFilterProjects = new String[nbBugTrackingConnectors];
		thirdPartyBugTrackingFilterIssueTypes = new String[nbBugTrackingConnectors];
		thirdPartyBugTrackingFilterStatus = new String[nbBugTrackingConnectors];
		thirdPartyBugTrackingFilterCustomArgument = new String[nbBugTrackingConnectors];
		thirdPartyBugTrackingCustomFields = new String[nbBugTrackingConnectors];
		for (int i = 0; i < nbBugTrackingConnectors; i++)
		{
			// Same rules as the requirement loop: false or "" for missing keys, "1" for enabled,
			// password kept encrypted.
			thirdPartyBugTrackingUserBasedSettingsEnabled[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USER_BASED_SETTINGS_ENABLED, i)) == null)? false : (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USER_BASED_SETTINGS_ENABLED, i)).equalsIgnoreCase("1"));
			thirdPartyBugTrackingUsername[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USERNAME, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_USERNAME, i));
			thirdPartyBugTrackingPassword[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_PASSWORD, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_PASSWORD, i));
			thirdPartyBugTrackingFilterProjects[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_PROJECTS, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_PROJECTS, i));
			thirdPartyBugTrackingFilterIssueTypes[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_ISSUE_TYPES, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_ISSUE_TYPES, i));
			thirdPartyBugTrackingFilterStatus[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_STATUS, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_STATUS, i));
			thirdPartyBugTrackingFilterCustomArgument[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_CUSTOM_ARGUMENT, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_FILTER_CUSTOM_ARGUMENT, i));
			thirdPartyBugTrackingCustomFields[i] = (properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_CUSTOM_FIELDS, i)) == null)? "" : properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(CONNECTOR_BUGTRACKING_CUSTOM_FIELDS, i));
		}
	}

	/**
	 * Serializes the properties, not the public arrays, and passes the text to DataAccess under
	 * storageKey.
	 */
	public void saveProperties()
	{
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "Saving properties file...");
		String content = "";
		try
		{
			StringWriter writer = new StringWriter();
			// The header text passed to store is written into the output as a comment line above
			// the entries.
			properties.store(writer, "This property file shouldn't be edited manually (i.e. passwords are encrypted).");
			content = writer.toString();
			writer.close();
		}
		catch (IOException e)
		{
			// After a store failure, content is still "", and the save below still runs with that
			// empty string.
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Saving properties file failed !!!");
		}
		// The save happens outside the try, so it runs whether or not serialization succeeded.
		DataAccess.getInstance().save(storageKey, content);
	}
	
	public boolean isValid()
	{
		// Always true; no field or property is checked.
		return true;//no validity check
	}
	public boolean isVirgin()
	{
		// Always false, whatever the properties hold.
		return false;
	}
	
	/**
	 * Produces the same text that saveProperties would store, with passwords still in their
	 * encrypted form, and returns it instead of saving it. On failure it returns "".
	 */
	public String toDisplayableString()
	{
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "printing properties file...");
		String content = "";
		try
		{
			StringWriter writer = new StringWriter();
			properties.store(writer, "This property file shouldn't be edited manually (i.e. passwords are encrypted).");
			content = writer.toString();
			writer.close();
		}
		catch (IOException e)
		{
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Saving properties file failed !!!");
		}
		return content;
	}

	/**
	 * Returns the live properties object, so changes through it affect later saves and displays
	 * but not the public arrays.
	 */
	public CSortedProperties getProperties()
	{
		return properties;
	}
	
	/**
	 * Decrypts the stored password of one requirement connector and turns the bytes back into a
	 * string. Any exception inside the try, including a bad format or an index out of range,
	 * prints a message to standard error and yields the literal "wrong_password".
	 */
	public String getThirdPartyRequirementPassword(int connectorIndex)
	{
		try {
			return CConversionUtils.byteArrayToString(CCipherProvider.decrypt(this.thirdPartyRequirementPassword[connectorIndex]));
		} catch (Exception e) {
			System.err.println("Invalid password format - probably plaintext in the configuration while it MUST be encrypted!");
		}
		return "wrong_password";
	}

	/**
	 * Same decrypt-or-"wrong_password" behaviour as getThirdPartyRequirementPassword, applied to
	 * the bug tracking password array.
	 */
	public String getThirdPartyBugTrackingPassword(int connectorIndex)
	{
		try {
			return CConversionUtils.byteArrayToString(CCipherProvider.decrypt(this.thirdPartyBugTrackingPassword[connectorIndex]));
		} catch (Exception e) {
			System.err.println("Invalid password format - probably plaintext in the configuration while it MUST be encrypted!");
		}
		return "wrong_password";
	}
}
