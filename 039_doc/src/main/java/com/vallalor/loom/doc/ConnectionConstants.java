/*
 * Holds the string keys and values that describe a data connection: attribute names looked up in a
 * connection's attribute map, connection class identifiers, companion file lists for spatial
 * formats, and OAuth parameter names. LoomLoader compares connection classes against these values
 * to decide which connections have relative paths rewritten, lose an access token, or get a
 * directory attribute added.
 */
package com.vallalor.loom.doc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every member is a public static final constant, so the class is used only through its static
 * fields.
 */
public class ConnectionConstants {
  /**
   * LoomLoader.addDirectoryIfNecessary fills this key when it is absent or empty, using the folder
   * part of an absolute file path.
   */
  public static final String DIRECTORY_ATTRIBUTE_NAME = "directory";
  public static final String FILE_ATTRIBUTE_NAME = "filename";
  /**
   * addDirectoryIfNecessary reads the connector class from this key in the attribute map, not from
   * the connection's class getter.
   */
  public static final String CLASS_ATTRIBUTE_NAME = "class";
  public static final String DBNAME_ATTRIBUTE_NAME = "dbname";
  public static final String TABLE_NAME_ATTRIBUTE_NAME = "tablename";
  public static final String SERVER_ATTRIBUTE_NAME = "server";
  public static final String PORT_ATTRIBUTE_NAME = "port";
  public static final String USERNAME_ATTRIBUTE_NAME = "username";
  public static final String PASSWORD_ATTRIBUTE_NAME = "password";
  public static final String KEYPAIR_AUTH = "auth-keypair";
  public static final String PRIVATE_KEY = "priv-key";
  public static final String PRIVATE_KEY_FILE = "priv-key-file";
  public static final String PRIVATE_KEY_PASSWORD = "priv-key-file-pwd";

  public static final String SERVER_USERID_ATTRIBUTE_NAME = "server-userid";

  // Connection class names
  public static final String TEXT_CONNECTION_CLASS = "textscan";
  public static final String EXCEL_CONNECTION_CLASS = "excel-direct";
  public static final String OGR_CONNECTION_CLASS = "ogrdirect";
  public static final String CSV_CONNECTION_CLASS = "csv";
  public static final String JSON_CONNECTION_CLASS = "json";
  public static final String HYPER_CONNECTION_CLASS = "hyper";
  public static final String DATAENGINE_CONNECTION_CLASS = "dataengine";
  public static final String STAT_CONNECTION_CLASS = "stat-direct";
  public static final String PDF_CONNECTION_CLASS = "pdf";
  public static final String SQLPROXY_CONNECTION_CLASS = "sqlproxy";
  public static final String TABLEAU_SERVER_SITE_CONNECTION_CLASS = "tableau-server-site";
  /**
   * A prefix rather than a whole class: LoomLoader matches it with startsWith, so any class
   * beginning with it counts as a cloud file connection.
   */
  public static final String CLOUDFILE_CLASS_PREFIX = "cloudfile:";
  public static final String ACCESS_CONNECTION_CLASS = "msaccess";

  // Spatial file related constants
  public static final String SHP_PRIMARY_EXTENSION = "shp";
  public static final String MAPINFO_PRIMARY_EXTENSION = "tab";
  public static final String MAPINFO_INTERCHANGE_PRIMARY_EXTENSION = "mif";
  public static final String GDB_PRIMARY_FILE = "gdb";
  /**
   * Extensions are stored without a leading dot, and "shp.xml" is a double extension.
   * Arrays.asList lists have a fixed size, so adding or removing elements throws
   * UnsupportedOperationException.
   */
  public static final List<String>
      SHP_SUPPORT_EXTENTIONS = Arrays.asList("shx",
      "dbf", "prj",
      "cpg", "sbn",
      "shp.xml");
  public static final List<String>
      MAPINFO_SUPPORT_EXTENTIONS = Arrays.asList("map",
      "dat", "dbf",
      "id", "ind");
  public static final List<String>
      MAPINFO_INTERCHANGE_SUPPORT_EXTENTIONS =
      Collections.singletonList("mid");
  /**
   * Holds a whole file name rather than an extension, unlike the other support lists;
   * singletonList cannot be modified.
   */
  public static final List<String>
      GDB_SUPPORT_FILES =
      Collections.singletonList("timestamps");
  public static final List<String>
      GDB_SUPPORT_EXTENTIONS =
      Arrays.asList("gdbindexes",
      "gdbtable", "gdbtablx",
      "spx", "atx",
      "freelist");

  // OAuth Configuration Parameters
  public static final String OAUTH_CLIENT_SECRET = "CLIENTSECRET";
  public static final String OAUTH_ACCESS_TOKEN = "ACCESSTOKEN";
  public static final String OAUTH_REFRESH_TOKEN = "REFRESHTOKEN";
  public static final String OAUTH_CLIENT_ID = "CLIENTID";
}
