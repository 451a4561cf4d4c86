/*
 * Holds the settings of up to 16 SSO connectors as indexed properties in a CSortedProperties and
 * mirrors them into parallel public arrays, one entry per connector. Four constructors fill the
 * properties from arrays, a remote URL, a local file or an existing object. Each ends by calling
 * loadConnectors, except when a local file is missing or fails to load; loadConnectors counts the
 * connectors and copies every value into its array, filling in defaults. The indexed setters
 * update an array entry and its property together, and updatePropertiesFromVariables copies all
 * arrays back after direct edits to the public fields. saveProperties writes the properties to
 * filePath, which setPropertiesFilePath can replace.
 */
package com.zenrano.xcommon.conf_properties;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * This Class contains all the Properties of a Sso configuration.
 */
public class CSsoConfProperties implements IConstants
{
	// ---- PROPERTIES STRINGS ----
	// -----------------------------

	private final String	selectionKey   = "feature.sso.selection";
	/**
	 * Like the selection key above, these are base names only; each is passed with a connector
	 * index to CConfPropertiesUtils.getIndexedPropertyName, so every connector has its own set of
	 * keys.
	 */
	private final String	urlIdpKey      = "feature.sso.urlidp";
	private final String	keyKey         = "feature.sso.key";
	private final String	secretKey      = "feature.sso.secret";

	/**
	 * The enabled and userenabled keys hold "1" or "0" rather than true/false, and loadConnectors
	 * treats any other text by the rules noted there.
	 */
	private final String	selfRegistrationEnabledKey			= "feature.sso.selfregistration.enabled";
	private final String	selfRegistrationFolderIdKey			= "feature.sso.selfregistration.folderid";
	private final String	selfRegistrationPositionKey			= "feature.sso.selfregistration.position";
	private final String	selfRegistrationLanguageKey			= "feature.sso.selfregistration.language";
	private final String	selfRegistrationLocationKey			= "feature.sso.selfregistration.location";
	private final String	selfRegistrationProfileKey			= "feature.sso.selfregistration.profile";
	private final String	selfRegistrationTeamIdKey			= "feature.sso.selfregistration.teamid";
	private final String	selfRegistrationNameFormatKey		= "feature.sso.selfregistration.nameformat";
	private final String	selfRegistrationUserEnabledKey		= "feature.sso.selfregistration.userenabled";

	/**
	 * Used by loadConnectors as the name format of any connector that has no name format property.
	 */
	public static final String   NAME_FORMAT_EMAIL				           = "Email address";
	public static final String   NAME_FORMAT_EMAIL_PREFIX		           = "Email prefix";

	// ---- MEMBERS VARIABLES ----
	// ---------------------------

	/** Encapsulated Properties */
	private CSortedProperties	properties;

	/** Properties file path in the filesystem */
	private String				filePath;

	/** File input stream */
	private FileInputStream		inputStream;

	/** File output stream */
	private FileOutputStream	outputStream;

	/**
	 * Parallel arrays indexed by connector number, each of length nbConnectors after
	 * loadConnectors. They are public, so direct edits do not reach the properties until
	 * updatePropertiesFromVariables is called.
	 */
	public   String[]	ssoSelection;
	public   String[]	urlIdp;
	public   String[]	key;
	public   String[]	secret;
	public   boolean[] selfRegistrationEnabled;
	public   String[]	selfRegistrationFolderId;
	public   String[]	selfRegistrationPosition;
	public   String[]	selfRegistrationLanguage;
	public   String[]	selfRegistrationLocation;
	public   String[]	selfRegistrationProfile;
	public   String[]	selfRegistrationTeamId;
	public   String[]	selfRegistrationNameFormat;
	public   boolean[] selfRegistrationUserEnabled;

	/**
	 * Set by loadConnectors to the number of consecutive connectors found from index 0, so it is
	 * never more than 16.
	 */
	public   int   nbConnectors = 0;

	// -----------------------------------------------------------------------------------

	/**
	 * This constructors creates the Properties object from the parameters
	 */
	public CSsoConfProperties(String[] ssoSelection, String[] urlIdp, String[] key, String[] secret, boolean[] selfRegistrationEnabled, String[] selfRegistrationFolderId, String[] selfRegistrationPosition, String[] selfRegistrationLanguage, String[] selfRegistrationLocation, String[] selfRegistrationProfile, String[] selfRegistrationTeamId, String[] selfRegistrationNameFormat, boolean selfRegistrationUserEnabled[])
	{
		// This constructor leaves filePath null, so a path must be set before saveProperties can
		// write anywhere.
		properties = new CSortedProperties();
		// Every other array must have at least as many entries as ssoSelection, or the loop below
		// throws ArrayIndexOutOfBoundsException.
		nbConnectors  = ssoSelection.length;

		for (int i=0;i<nbConnectors;++i)
		{
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selectionKey, i), ssoSelection[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(urlIdpKey, i), urlIdp[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(keyKey, i), key[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(secretKey, i), secret[i]);
			// Booleans are written as "1" or "0", the same form loadConnectors parses back.
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationEnabledKey, i), selfRegistrationEnabled[i]?"1":"0");
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationFolderIdKey, i), selfRegistrationFolderId[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationPositionKey, i), selfRegistrationPosition[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationLanguageKey, i), selfRegistrationLanguage[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationLocationKey, i), selfRegistrationLocation[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationProfileKey, i), selfRegistrationProfile[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationTeamIdKey, i), selfRegistrationTeamId[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationNameFormatKey, i), selfRegistrationNameFormat[i]);
			properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(selfRegistrationUserEnabledKey, i), selfRegistrationUserEnabled[i]?"1":"0");
		}

		// Rebuilds the fields from the properties just written, so the fields hold new arrays
		// rather than the caller's, and the count is capped: with 20 entries in ssoSelection,
		// nbConnectors ends as 16.
		loadConnectors();
	}
	/**
	 * This constructor creates the Properties object from a remote URL
	 *
	 * @param fileURL is the URL of the distant properties file to load
	 */
	public CSsoConfProperties(URL fileURL)
	{
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "checking if property file exists...");
		// filePath keeps the URL text, which saveProperties later uses as a local file name.
		this.filePath  = fileURL.toString();

		try
		{
			// try to open the remote properties file
			URLConnection fileConnection = fileURL.openConnection();
			// Waits up to 30 seconds to connect and up to 5 minutes for each read before an
			// IOException ends up in the catch below.
			fileConnection.setConnectTimeout(30*1000);
			fileConnection.setReadTimeout(5*60*1000);
			// No charset is given, so the reader decodes the remote file with the platform default
			// charset.
			InputStreamReader reader = new InputStreamReader(fileConnection.getInputStream());

			try
			{
				// create the properties object
				this.properties = new CSortedProperties();
				properties.load(reader);

				// Runs only after a successful load; a failed read goes to the catch, which builds
				// an empty set instead.
				loadConnectors();
			}
			finally
			{
				// close the input stream
				reader.close();
			}
		}

		catch (IOException e1)
		{
			// a remote file that can't be read leaves no connector
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Getting remote properties file failed !!!" + e1);
			this.properties = new CSortedProperties();
			// With no properties, loadConnectors yields nbConnectors 0 and zero-length arrays, so
			// isValid returns true and every indexed getter throws.
			loadConnectors();
		}
	}

	/**
	 * This constructor creates the Properties object from a file path
	 */
	public CSsoConfProperties(String filePath)
	{
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "parsing sso.conf file...");
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "checking if property file \"" + filePath + "\" exists...");
		this.filePath = filePath;

		try
		{
			// try to open the property file

			boolean fileExists = true;

			// Stays null when the file can't be opened, and the close in the finally block below
			// is then never reached.
			inputStream = null;

			try
			{
				inputStream = new FileInputStream(filePath);
				CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "property file found in " + new File(filePath).getAbsolutePath());
			}

			catch (FileNotFoundException e)
			{
				CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "property file not found !!!");
				// In this case properties stays null and loadConnectors is not run, so
				// nbConnectors stays 0, the arrays stay null and getProperties returns null.
				fileExists = false;
			}

			if (fileExists)
			{
				// create the properties object
				this.properties = new CSortedProperties();
				try
				{
					properties.load(inputStream);
			
					// If load throws, this call is skipped, the stream is still closed, and the
					// exception is only traced by the outer catch.
					loadConnectors();
				}
				finally
				{
					// close the input stream
					inputStream.close();
				}
			}

			// the properties themselves hold secrets, so they are not printed
			System.out.println("- - -  properties = " + (properties == null ? "null" : "<loaded>"));
		}

		catch(Exception e1)
		{
			// Any failure from loading or closing is only traced, so the object is still created
			// and callers must check the arrays or getProperties before use.
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Getting properties file failed !!!" + e1);
		}
	}

	/**
	 * This constructor creates the Properties from the properties passed in parameters
	 */
	public CSsoConfProperties(CSortedProperties properties)
	{
		try
		{
			// createproperties object
			this.properties  = properties;
			
			// The caller's object is kept, not copied, so later setters change it in place and the
			// caller sees those changes.
			loadConnectors();
		}

		catch(Exception e1)
		{
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Getting properties file failed !!!" + e1);
		}
	}

	/**
	 * This method fills the different lists with the properties.
	 */
	private void loadConnectors()
	{
		// load connectors
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "-----------------------------------");
		// Scanning stops at the first index with no selection property or after index 15,
		// whichever comes first.
		nbConnectors = 16;
		for (int i=0;i<16;++i)
		{
			String value = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(selectionKey, i));
			if (value!=null)
				CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "====> SSO Connector(" + i + "): " + value);
			else
			{
				// With selections at indexes 0, 1, 2 and 4, the loop stops at index 3, so
				// nbConnectors is 3 and the entry at index 4 is ignored.
				nbConnectors = i;
				break;
			}
		}
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "-----------------------------------");
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "Number of SSO connectors: " + nbConnectors);
		// Fresh arrays are built on each call and replace any earlier ones, so references taken
		// before this call no longer match the object.
		ssoSelection = new String[nbConnectors];
		urlIdp = new String[nbConnectors];
		key = new String[nbConnectors];
		secret = new String[nbConnectors];
		selfRegistrationEnabled = new boolean[nbConnectors];
		selfRegistrationFolderId = new String[nbConnectors];
		selfRegistrationPosition = new String[nbConnectors];
		selfRegistrationLanguage = new String[nbConnectors];
		selfRegistrationLocation = new String[nbConnectors];
		selfRegistrationProfile = new String[nbConnectors];
		selfRegistrationTeamId = new String[nbConnectors];
		selfRegistrationNameFormat = new String[nbConnectors];
		selfRegistrationUserEnabled = new boolean[nbConnectors];

		for (int i=0;i<nbConnectors;++i)
		{
			// Never null here, because the counting loop above stopped at the first index with no
			// selection.
			ssoSelection[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selectionKey, i));
			urlIdp[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.urlIdpKey, i));
			// Missing URL, key and secret values become empty strings, so these getters never
			// return null after loading.
			if(urlIdp[i] == null)
				urlIdp[i] = "";
			key[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.keyKey, i));
			if(key[i] == null)
				key[i] = "";
			secret[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.secretKey, i));
			if(this.secret[i] == null)
				this.secret[i] = "";

			String value = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationEnabledKey, i));
			// Only the exact text "1" enables it: "true", "yes" or a missing property all give
			// false.
			selfRegistrationEnabled[i] = value!=null && value.equals("1");
			selfRegistrationFolderId[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationFolderIdKey, i));
			if(selfRegistrationFolderId[i] == null)
				selfRegistrationFolderId[i] = "31";
			selfRegistrationPosition[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationPositionKey, i));
			if(selfRegistrationPosition[i] == null)
				selfRegistrationPosition[i] = "Tester";
			selfRegistrationLanguage[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationLanguageKey, i));
			if(selfRegistrationLanguage[i] == null)
				selfRegistrationLanguage[i] = "English";
			selfRegistrationLocation[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationLocationKey, i));
			if(selfRegistrationLocation[i] == null)
				selfRegistrationLocation[i] = "United States";
			selfRegistrationProfile[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationProfileKey, i));
			if(selfRegistrationProfile[i] == null)
				selfRegistrationProfile[i] = "Viewer";
			selfRegistrationTeamId[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationTeamIdKey, i));
			if(selfRegistrationTeamId[i] == null)
				selfRegistrationTeamId[i] = "10";
			selfRegistrationNameFormat[i] = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationNameFormatKey, i));
			// A missing name format falls back to NAME_FORMAT_EMAIL rather than
			// NAME_FORMAT_EMAIL_PREFIX.
			if(selfRegistrationNameFormat[i] == null)
				selfRegistrationNameFormat[i] = NAME_FORMAT_EMAIL;
			value = this.properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationUserEnabledKey, i));
			// Unlike the enabled flag, a missing value counts as true: absent gives true, "1"
			// gives true, and "0" or any other text gives false.
			selfRegistrationUserEnabled[i] = value==null || value.equals("1");
		}
	}

	/**
	 * This method saves the properties to the properties file path.
	 */
	public void saveProperties()
	{
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "Saving properties file in " + this.filePath );

		try
		{
			// try to write the properties file
			this.outputStream = new FileOutputStream(this.filePath);
			try
			{
				this.properties.store(outputStream, "This property file shouldn't be edited manually (i.e. passwords are encrypted).");
			}
			finally
			{
				// close the output stream
				this.outputStream.close();
			}
		}

		catch (FileNotFoundException e)
		{
			// Neither failure propagates and the method returns nothing, so callers can't tell
			// from the call alone whether the save worked.
			CTraceUtils.trace((short) 2, (short) 3, true, "[properties    ]  ", "remote properties at location " + filePath + " or properties couldn't be saved");
		}

		catch (IOException e1)
		{
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "Saving properties file failed !!!");
		}
	}

	/**
	 * This method checks if the properties are valid.
	 */
	public boolean isValid()
	{
	  // After loadConnectors every entry is non-null, so this can only fail if setSsoSelection or
	  // a direct write to ssoSelection stored null; zero connectors counts as valid.
	  for (int i=0;i<nbConnectors;++i)
	  {
		  if (this.ssoSelection[i]==null)
			  return false;
	  }

		return true;
	}

	/**
	 * This method always returns false.
	 */
	public boolean isVirgin()
	{
		return false;
	}

	/**
	 * This method allows to get the properties encapsulated in the SsoConfProperties.
	 */
	public CSortedProperties getProperties()
	{
		// Returns the held object itself, so edits made through it change what saveProperties
		// writes but not the arrays.
		return this.properties;
	}

	/**
	 * All indexed getters and setters accept only 0 to nbConnectors - 1. Any other index throws
	 * ArrayIndexOutOfBoundsException, and a local file that can't be read leaves the arrays null.
	 */
	public String getSsoSelection(int index)
	{
		return this.ssoSelection[index];
	}

	/**
	 * Never null after loadConnectors, since a missing property is read as an empty string; the
	 * same holds for getKey and getSecret.
	 */
	public String getUrlIdp(int index)
	{
		return this.urlIdp[index];
	}

	public String getKey(int index)
	{
		return this.key[index];
	}

	public String getSecret(int index)
	{
		return this.secret[index];
	}

	/**
	 * True only when the stored value was exactly "1" at load time, or after
	 * setSelfRegistrationEnabled(true).
	 */
	public boolean isSelfRegistrationEnabled(int index)
	{
		return this.selfRegistrationEnabled[index];
	}

	/**
	 * Returns the loaded value or, when none was stored, the fixed default set by loadConnectors.
	 */
	public String getSelfRegistrationFolderId(int index)
	{
		return this.selfRegistrationFolderId[index];
	}

	public String getSelfRegistrationPosition(int index)
	{
		return this.selfRegistrationPosition[index];
	}

	public String getSelfRegistrationLanguage(int index)
	{
		return this.selfRegistrationLanguage[index];
	}

	public String getSelfRegistrationLocation(int index)
	{
		return this.selfRegistrationLocation[index];
	}

	public String getSelfRegistrationProfile(int index)
	{
		return this.selfRegistrationProfile[index];
	}

	public String getSelfRegistrationTeamId(int index)
	{
		return this.selfRegistrationTeamId[index];
	}

	public String getSelfRegistrationNameFormat(int index)
	{
		return this.selfRegistrationNameFormat[index];
	}

	/**
	 * True when the property was missing at load time, unlike isSelfRegistrationEnabled, which is
	 * false when missing.
	 */
	public boolean isSelfRegistrationUserEnabled(int index)
	{
		return this.selfRegistrationUserEnabled[index];
	}

	/**
	 * The array is written first, so an out-of-range index throws before the property changes, and
	 * neither setter can add a connector beyond nbConnectors.
	 */
	public void setSsoSelection(String param, int index)
	{
		this.ssoSelection[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selectionKey, index), param);
	}
	
	public void setUrlIdp(String param, int index)
	{
		this.urlIdp[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.urlIdpKey, index), param);
	}

	public void setKey(String param, int index)
	{
		this.key[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.keyKey, index), param);
	}

	public void setSecret(String param, int index)
	{
		this.secret[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.secretKey, index), param);
	}

	/**
	 * Stores "1" or "0" so that a later loadConnectors reads back the same boolean.
	 */
	public void setSelfRegistrationEnabled(boolean param, int index)
	{
		this.selfRegistrationEnabled[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationEnabledKey, index), param?"1":"0");
	}

	public void setSelfRegistrationFolderId(String param, int index)
	{
		this.selfRegistrationFolderId[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationFolderIdKey, index), param);
	}

	public void setSelfRegistrationPosition(String param, int index)
	{
		this.selfRegistrationPosition[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationPositionKey, index), param);
	}

	public void setSelfRegistrationLanguage(String param, int index)
	{
		this.selfRegistrationLanguage[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationLanguageKey, index), param);
	}

	public void setSelfRegistrationLocation(String param, int index)
	{
		this.selfRegistrationLocation[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationLocationKey, index), param);
	}

	public void setSelfRegistrationProfile(String param, int index)
	{
		this.selfRegistrationProfile[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationProfileKey, index), param);
	}

	public void setSelfRegistrationTeamId(String param, int index)
	{
		this.selfRegistrationTeamId[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationTeamIdKey, index), param);
	}

	public void setSelfRegistrationNameFormat(String param, int index)
	{
		this.selfRegistrationNameFormat[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationNameFormatKey, index), param);
	}

	/**
	 * Stores "0" for false rather than removing the property, since a missing value would be read
	 * back as true.
	 */
	public void setSelfRegistrationUserEnabled(boolean param, int index)
	{
		this.selfRegistrationUserEnabled[index] = param;
		this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationUserEnabledKey, index), param?"1":"0");
	}

	/**
	 * Copies every array entry back into its property for indexes 0 to nbConnectors - 1; it must
	 * run before saveProperties whenever the public arrays were edited directly, or the file keeps
	 * the old values.
	 */
	public void updatePropertiesFromVariables()
	{
		for (int i=0;i<nbConnectors;++i)
		{
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selectionKey, i), this.ssoSelection[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.urlIdpKey, i), this.urlIdp[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.keyKey, i), this.key[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.secretKey, i), this.secret[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationEnabledKey, i), this.selfRegistrationEnabled[i]?"1":"0");
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationFolderIdKey, i), this.selfRegistrationFolderId[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationPositionKey, i), this.selfRegistrationPosition[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationLanguageKey, i), this.selfRegistrationLanguage[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationLocationKey, i), this.selfRegistrationLocation[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationProfileKey, i), this.selfRegistrationProfile[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationTeamIdKey, i), this.selfRegistrationTeamId[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationNameFormatKey, i), this.selfRegistrationNameFormat[i]);
			this.properties.setProperty(CConfPropertiesUtils.getIndexedPropertyName(this.selfRegistrationUserEnabledKey, i), this.selfRegistrationUserEnabled[i]?"1":"0");
		}
	}

	/**
	 * Only the array and properties-object constructors leave filePath null, so those instances
	 * need a path here before saveProperties is called.
	 */
	public void setPropertiesFilePath(String path)
	{
	  this.filePath = path;
	}
}
