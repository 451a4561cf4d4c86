/*
 * Loads a configuration file into a key-sorted table and serves each setting through a getter that
 * trims the text and falls back to a per-key default. The connection settings are copied into
 * public fields once, in setProperties, while most getters read the table on every call, so a
 * later setDatabaseType is seen by getDatabaseType but the copied fields keep their values.
 * Password getters decrypt the stored text only when it is non-empty.
 */
package com.zenrano.xcommon.conf_properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.crypto.CCipherProvider;
import com.zenrano.xcommon.utils.CConversionUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The properties of xstudio.conf: the database the server uses, the REST API the agent talks to,
 * attachments storage, SMTP and SSH tunnelling. Passwords are stored encrypted (CCipherProvider).
 */
public class CApplicationConfProperties {

	public static final String DATABASE_TYPE = "database.type";
	public static final String DATABASE_SERVER = "database.server";
	public static final String DATABASE_NAME = "database.name";
	public static final String DATABASE_TEMPLATE = "database.template";
	public static final String DATABASE_CLASSPATH = "database.classpath";
	public static final String DATABASE_JARPATH = "database.jarpath";
	public static final String DATABASE_USERNAME = "database.username";
	public static final String DATABASE_PASSWORD = "database.password";
	public static final String DATABASE_MAX_CONNECTIONS = "database.max_connections";
	public static final String DATABASE_CERTIFICATE = "database.certificate";
	public static final String DATABASE_ACCEPT_ANY_CERTIFICATE = "database.accept_any_certificate";
	public static final String DATES_REFERENCE_TIMEZONE = "dates.reference_timezone";
	public static final String REST_API_BASE_URL = "restapi.base_url";
	public static final String AI_SELECTION = "ai.selection";
	public static final String SERVLET_TRACE_LEVEL = "servlet.trace_level";
	public static final String TIMEOUT_KEEPALIVE_APPLICATION = "timeout.keepalive.application";
	public static final String ATTACHMENTS_STORAGE_TYPE = "attachments.storage.type";
	public static final String ATTACHMENTS_FILESYSTEM_PATH = "attachments.filesystem.path";
	public static final String ATTACHMENTS_FILESYSTEM_USERNAME = "attachments.filesystem.username";
	public static final String ATTACHMENTS_FILESYSTEM_PASSWORD = "attachments.filesystem.password";
	public static final String SMTP_HOST = "smtp.host";
	public static final String SMTP_PORT = "smtp.port";
	public static final String SMTP_USERNAME = "smtp.username";
	public static final String SMTP_PASSWORD = "smtp.password";
	public static final String SMTP_FROM = "smtp.from";
	public static final String SMTP_SECURE_CONNECTION = "smtp.secure_connection";
	public static final String SMTP_TLS_VERSION = "smtp.tls_version";
	public static final String SSH_ENABLED = "ssh.enabled";
	public static final String SSH_SERVER = "ssh.server";
	public static final String SSH_PORT = "ssh.port";
	public static final String SSH_USE_LOGIN = "ssh.use_login";
	public static final String SSH_USERNAME = "ssh.username";
	public static final String SSH_PASSWORD = "ssh.password";
	public static final String SSH_SOURCE_PORT = "ssh.source_port";
	public static final String SSH_DESTINATION_PORT = "ssh.destination_port";

	/**
	 * Null after a failed file read; in that case get() returns each default.
	 */
	private CSortedProperties properties;

	/**
	 * Copied from the table by setProperties, trimmed, and empty when the key is missing; they
	 * stay null only when the file could not be read.
	 */
	public String server;
	public String name;
	public String template;
	public String classPath;
	public String jarPath;
	public String username;
	public String aiSelection;
	/**
	 * True only for the exact text 1 after trimming; true, yes or any other text gives false.
	 */
	public boolean acceptAnyCertificate;

	/** Reads the file; getProperties() is null when it can't be read. */
	public CApplicationConfProperties(String filePath) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "parsing " + filePath + " file...");
		// try-with-resources closes the stream whether loading succeeds or not; an IOException
		// skips setProperties and leaves every field at its Java default.
		try (InputStream in = new FileInputStream(filePath)) {
			CSortedProperties loaded = new CSortedProperties();
			loaded.load(in);
			setProperties(loaded);
		} catch (IOException e) {
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "property file " + filePath + " not found !!!");
		}
	}

	/**
	 * The given table is kept as is, not copied; passing null makes every field take its default,
	 * so server is empty rather than null.
	 */
	public CApplicationConfProperties(CSortedProperties properties) {
		setProperties(properties);
	}

	private void setProperties(CSortedProperties loaded) {
		// Must come first, because each get() below reads this field.
		properties = loaded;
		server = get(DATABASE_SERVER, "");
		name = get(DATABASE_NAME, "");
		template = get(DATABASE_TEMPLATE, "");
		classPath = get(DATABASE_CLASSPATH, "");
		jarPath = get(DATABASE_JARPATH, "");
		username = get(DATABASE_USERNAME, "");
		aiSelection = get(AI_SELECTION, "None");
		acceptAnyCertificate = "1".equals(get(DATABASE_ACCEPT_ANY_CERTIFICATE, "0"));
	}

	/** The JDBC URL: the template with database_server and database_name replaced. */
	public String getConnectionString() {
		// Every occurrence of each placeholder is replaced; with server host1 and name main,
		// database_server/database_name becomes host1/main.
		return template.replace("database_server", server).replace("database_name", name);
	}

	public CSortedProperties getProperties() {
		return properties;
	}

	private String get(String key, String defaultValue) {
		// A key that is present but empty yields an empty string, not the default, so smtp.port=
		// gives an empty port rather than 25.
		String value = properties != null ? properties.getProperty(key) : null;
		return value != null ? value.trim() : defaultValue;
	}

	private int getInt(String key, int defaultValue) {
		try {
			// get() trims first, so " 42 " parses to 42; empty, non-numeric or out-of-int-range
			// text falls back to the default.
			return Integer.parseInt(get(key, "" + defaultValue));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private String decrypted(String key) {
		String value = get(key, "");
		// Missing or empty values skip decryption and give an empty string; otherwise the
		// decrypted bytes are read as UTF-8, and a null result from decrypt gives null.
		return value.isEmpty() ? "" : CConversionUtils.byteArrayToString(CCipherProvider.decrypt(value));
	}

	/** The database type and the connection keys are all there. */
	public boolean isValid() {
		// Checks presence only, so keys with empty values pass; the server is checked separately
		// by isVirgin.
		return properties != null && properties.getProperty(DATABASE_TYPE) != null && properties.getProperty(DATABASE_TEMPLATE) != null
				&& properties.getProperty(DATABASE_CLASSPATH) != null && properties.getProperty(DATABASE_JARPATH) != null;
	}

	/** No database server has been set up yet. */
	public boolean isVirgin() {
		// Null occurs only when the file could not be read, so an unreadable file also counts as
		// unconfigured.
		return server == null || server.isEmpty();
	}

	public String getDatabaseType() {
		return get(DATABASE_TYPE, "MySQL");
	}

	public void setDatabaseType(String databaseType) {
		// Changes only the in-memory table, which must be non-null; nothing is written back to the
		// file here.
		properties.setProperty(DATABASE_TYPE, databaseType);
	}

	public String getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return decrypted(DATABASE_PASSWORD);
	}

	public int getMaxNumberConnections() {
		// 20 when the key is missing or not an integer.
		return getInt(DATABASE_MAX_CONNECTIONS, 20);
	}

	public String getCertificate() {
		return get(DATABASE_CERTIFICATE, null);
	}

	public String getDatesReferenceTimezone() {
		// A null result can go straight to CCalendarUtils.setDefaultTimezone, which ignores null
		// and keeps its current zone.
		return get(DATES_REFERENCE_TIMEZONE, null);
	}

	public String getRestApiBaseUrl() {
		return get(REST_API_BASE_URL, "http://127.0.0.1:8080/xqual");
	}

	public short getServletTraceLevel() {
		// The int is narrowed to short, so values outside its range wrap: 70000 gives 4464.
		return (short) getInt(SERVLET_TRACE_LEVEL, 3);
	}

	public int getTimeoutKeepaliveApplication() {
		return getInt(TIMEOUT_KEEPALIVE_APPLICATION, 60);
	}

	public String getAttachmentsStorageType() {
		return get(ATTACHMENTS_STORAGE_TYPE, "Database");
	}

	public String getAttachmentsFileSystemPath() {
		return get(ATTACHMENTS_FILESYSTEM_PATH, "");
	}

	public String getAttachmentsFileSystemUsername() {
		return get(ATTACHMENTS_FILESYSTEM_USERNAME, "");
	}

	public String getAttachmentsFileSystemPassword() {
		return decrypted(ATTACHMENTS_FILESYSTEM_PASSWORD);
	}

	public String getSmtpHost() {
		return get(SMTP_HOST, "");
	}

	public String getSmtpPort() {
		return get(SMTP_PORT, "25");
	}

	public String getSmtpUsername() {
		return get(SMTP_USERNAME, "");
	}

	public String getSmtpPassword() {
		return decrypted(SMTP_PASSWORD);
	}

	public String getSmtpFrom() {
		return get(SMTP_FROM, "");
	}

	public String getSmtpSecureConnection() {
		return get(SMTP_SECURE_CONNECTION, "None");
	}

	public String getSmtpTlsVersion() {
		return get(SMTP_TLS_VERSION, "TLSv1.2");
	}

	public boolean isSshTunnelingEnabled() {
		// As with the certificate flag, only the text 1 enables tunnelling; the same rule holds
		// for ssh.use_login.
		return "1".equals(get(SSH_ENABLED, "0"));
	}

	public String getSshTunnelingServer() {
		return get(SSH_SERVER, "");
	}

	public int getSshTunnelingPort() {
		return getInt(SSH_PORT, 22);
	}

	public boolean isSshTunnelingUseXStudioLoginUsernamePassword() {
		return "1".equals(get(SSH_USE_LOGIN, "0"));
	}

	public String getSshTunnelingUsername() {
		return get(SSH_USERNAME, "");
	}

	public String getSshTunnelingPassword() {
		return decrypted(SSH_PASSWORD);
	}

	public int getSshTunnelingSourcePort() {
		// 0 is returned when the key is absent or not an integer, the same as for the destination
		// port.
		return getInt(SSH_SOURCE_PORT, 0);
	}

	public int getSshTunnelingDestinationPort() {
		return getInt(SSH_DESTINATION_PORT, 0);
	}
}
