/*
 * Brings the application's storage and outside connections up at startup. connectDatabase checks
 * the server properties and loads a JDBC driver jar from the web application's library folder
 * through a class loader of its own. It then builds the connection URL with encoding and TLS
 * options, creates the connection factory and registers the SQL engines in DataAccess, and finally
 * settles the schema version, creating or upgrading the schema through checkDatabaseVersion.
 * connectRequirementDatabases and connectBugTrackingDatabases map each configured selection string
 * to a numeric type code and a connector object stored by index, then probe each connector.
 * checkDatabaseIntegrity compares the live schema description with a reference file picked by
 * database type. State is shared through AppContext and DataAccess, so the version and integrity
 * checks depend on connectDatabase having stored a factory and registered the engines first.
 */
package acme;

import com.zenrano.xapiserver.ServerApiClient;
import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.CFileWriter;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import javax.servlet.ServletContext;

/**
 * Every member is static, and results are published into AppContext and DataAccess rather than
 * kept here, apart from the two integrity file fields.
 */
public class DatabaseBootstrap implements ApiEndpoint, AcmeMarker, ApiService {
   /**
    * Status codes returned by the connect methods and checkDatabaseVersion; callers and the
    * connector checks in this class compare results against STATUS_OK.
    */
   public static short STATUS_OK = 0;
   /**
    * Returned when startup cannot go on: missing or corrupt property files, a malformed driver
    * URL, or a schema version this build will not touch.
    */
   public static short STATUS_ERROR = 1;
   /**
    * Returned for problems the caller may report and survive: a missing driver jar, a driver that
    * cannot be loaded, no connection, or a failed connector probe.
    */
   public static short STATUS_WARNING = 2;
   /**
    * Assigned only when checkDatabaseIntegrity sees a mismatch, pointing at the reference
    * description it wrote out; it stays null until then.
    */
   public static File theoreticalIntegrityFile;
   /**
    * Assigned alongside theoreticalIntegrityFile on a mismatch and holds the description read from
    * the live database.
    */
   public static File measuredIntegrityFile;

   /**
    * The checks run in a fixed order, and each one can end the method: properties present,
    * properties valid, not a first connection, driver jar found and loadable, connection obtained,
    * and schema version acceptable. The context must be non-null, because its real path is logged
    * and used to locate the driver jar.
    */
   public static short connectDatabase(ServletContext context) {
      File driverFile = null;
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "connecting to the database...");
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "servlet context: " + context.getRealPath("/"));
      // A null properties object means the configuration file could not be read, so nothing else
      // can be configured and ERROR is returned.
      if (AppContext.serverProperties.getProperties() == null) {
         printError(
            AppContext.terms.getTerm("error.title.Missing_file"),
            AppContext.terms.getTerm("error.content._Missing_file", "xstudio.conf"),
            AppContext.terms.getTerm("error.resolution.Reinstall_xstudio")
         );
         return STATUS_ERROR;
      } else {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "property file found");
         // Validity is checked only after presence, so a corrupt file is reported with its own
         // message rather than as a missing one.
         if (!AppContext.serverProperties.isValid()) {
            printError(
               AppContext.terms.getTerm("error.title.Corrupted_file"),
               AppContext.terms.getTerm("error.content._Corrupted_file", "xstudio.conf"),
               AppContext.terms.getTerm("error.resolution.Reinstall_xstudio")
            );
            return STATUS_ERROR;
         } else {
            CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "valid property file");
            CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "checking this is the first connection...");
            // A virgin property set marks the first connection and skips all driver and database
            // work; see the else branch at the end.
            if (!AppContext.serverProperties.isVirgin()) {
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "not the first connection");
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "setting default timezone...");
               // The timezone is set from the properties before any driver is loaded or any engine
               // is registered.
               CCalendarUtils.setDefaultTimezone(AppContext.serverProperties.getDatesReferenceTimezone());
               // Any type name other than the four accepted ones, including one that differs only
               // in case, is written back into the properties as MySQL, so later reads of
               // getDatabaseType see one of the four.
               if (!AppContext.serverProperties.getDatabaseType().equals("MySQL")
                  && !AppContext.serverProperties.getDatabaseType().equals("Oracle")
                  && !AppContext.serverProperties.getDatabaseType().equals("SQLServer")
                  && !AppContext.serverProperties.getDatabaseType().equals("MariaDB")) {
                  AppContext.serverProperties.setDatabaseType("MySQL");
               }

               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "checking the jar file url...");
               URL url = null;
               Driver driver = null;

               try {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "Looking for JDBC driver: Servlet mode");
                  // Only the part after the last '/' of jarPath is kept, for example
                  // "drivers/x-1.2.jar" becomes "x-1.2.jar", because the jar is always looked up
                  // under WEB-INF/lib.
                  String driverName = CFileUtils.getFilenameOutOfAPath(AppContext.serverProperties.jarPath, '/');
                  driverFile = resolveDriverFile(context, driverName);
                  // When resolveDriverFile fell back to another jar, jarPath is replaced with the
                  // chosen jar's bare file name, so later readers of jarPath see the jar actually
                  // used.
                  if (!driverFile.getName().equals(driverName)) {
                     AppContext.serverProperties.jarPath = driverFile.getName();
                  }

                  // A missing jar returns WARNING without printing an error; resolveDriverFile has
                  // already traced the lookup.
                  if (!driverFile.exists()) {
                     return STATUS_WARNING;
                  }

                  // The jar is turned into a file URL because URLClassLoader takes URLs rather
                  // than File objects.
                  url = driverFile.toURI().toURL();
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[main          ]  ", "Driver file URL: " + url);
               } catch (MalformedURLException e) {
                  CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "MalformedURLException while getting the driver !!!");
                  return STATUS_ERROR;
               }

               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "driver found");
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "checking the driver classpath...");
               // A fresh loader is made over just the driver jar, with this class's loader as
               // parent, so the driver class is found without the jar being on the application
               // classpath.
               URLClassLoader ucl = URLClassLoader.newInstance(new URL[]{url}, DatabaseBootstrap.class.getClassLoader());

               try {
                  // Passing true runs the driver class's static initialisers as it loads, and
                  // newInstance then needs a public no-argument constructor.
                  Class<?> driverClass = Class.forName(AppContext.serverProperties.classPath, true, ucl);
                  driver = (Driver)driverClass.newInstance();
                  // The driver is registered wrapped in CDriverWrapper rather than directly;
                  // DriverManager only hands out drivers whose class the caller's class loader can
                  // resolve, and this driver class exists only inside ucl.
                  DriverManager.registerDriver(new CDriverWrapper(driver));
               } catch (ClassNotFoundException e) {
                  closeLoader(ucl);
                  printError(
                     AppContext.terms.getTerm("error.title.Invalid_classpath"),
                     AppContext.terms.getTerm("error.content._Invalid_classpath", AppContext.serverProperties.classPath),
                     AppContext.terms.getTerm("error.resolution.Set_valid_classpath")
                  );
                  return STATUS_WARNING;
               } catch (SQLException e) {
                  closeLoader(ucl);
                  CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "SQLException while registering the driver !!!");
                  e.printStackTrace();
                  return STATUS_WARNING;
               } catch (InstantiationException e) {
                  closeLoader(ucl);
                  CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "InstantiationException while registering the driver !!!");
                  e.printStackTrace();
                  return STATUS_WARNING;
               } catch (IllegalAccessException e) {
                  closeLoader(ucl);
                  CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "IllegalAccessException while registering the driver !!!");
                  e.printStackTrace();
                  return STATUS_WARNING;
               }

               // On success the loader is left open because the registered driver still needs to
               // load classes from the jar.
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "valid classpath");
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "checking the application connection template...");
               String dbURL = AppContext.serverProperties.template
                  .replaceFirst("database_server", CTextUtils.escapeStringforRegex(AppContext.serverProperties.server));
               dbURL = dbURL.replaceFirst("database_name", CTextUtils.escapeStringforRegex(AppContext.serverProperties.name)).trim();
               // For types 1 and 4 the encoding options go in the query string; "…/db" gains
               // "?useUnicode=true&…", while "…/db?a=1" gains "&useUnicode=true&…". A '?' at index
               // 0 is not counted as an existing query.
               if (AppContext.databaseType == 1 || AppContext.databaseType == 4) {
                  if (dbURL.indexOf("?") > 0) {
                     dbURL = dbURL + "&useUnicode=true&characterEncoding=UTF8";
                  } else {
                     dbURL = dbURL + "?useUnicode=true&characterEncoding=UTF8";
                  }
               }

               // A certificate value counts as configured only when it is longer than 50
               // characters; a shorter or null value falls through to the acceptAnyCertificate
               // check.
               if (AppContext.serverProperties.getCertificate() != null && AppContext.serverProperties.getCertificate().length() > 50) {
                  // Types 1 and 4 can start with '&' here because the encoding block above has
                  // already opened the query string with '?'.
                  if (AppContext.databaseType == 1 || AppContext.databaseType == 4) {
                     dbURL = dbURL + "&useSSL=true";
                     dbURL = dbURL + "&trustStore=" + AppContext.trustStoreFile.getAbsolutePath();
                     dbURL = dbURL + "&trustStorePassword=xkspwd";
                  } else if (AppContext.databaseType == 3) {
                     dbURL = dbURL + "integratedSecurity=true;";
                     dbURL = dbURL + "encrypt=true;";
                     dbURL = dbURL + "trustServerCertificate=false;";
                     dbURL = dbURL + "trustStore=file:\\" + AppContext.trustStoreFile.getAbsolutePath() + ";";
                     dbURL = dbURL + "trustStorePassword=xkspwd";
                  } else if (AppContext.databaseType == 2) {
                     CTraceUtils.trace((short)2, AppContext.logSource, true, "[thread utils  ]  ", "TLS not supported for Oracle!");
                  }
               } else if (AppContext.serverProperties.acceptAnyCertificate) {
                  if (AppContext.databaseType == 1 || AppContext.databaseType == 4) {
                     dbURL = dbURL + "&useSSL=true";
                     dbURL = dbURL + "&trustServerCertificate=true";
                  } else if (AppContext.databaseType == 3) {
                     dbURL = dbURL + "integratedSecurity=true;";
                     dbURL = dbURL + "encrypt=true;";
                     dbURL = dbURL + "trustServerCertificate=true";
                  } else if (AppContext.databaseType == 2) {
                     CTraceUtils.trace((short)2, AppContext.logSource, true, "[thread utils  ]  ", "TLS not supported for Oracle!");
                  }
               } else if (AppContext.databaseType == 1 || AppContext.databaseType == 4) {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "MySQL/MariaDb: no TLS configured: nothing special to do");
               } else if (AppContext.databaseType == 3) {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "MsSQL Server: no TLS configured: nothing special to do");
               } else if (AppContext.databaseType == 2) {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "Oracle: no TLS configured: nothing special to do");
               }

               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
               // The full URL, including any trust store path, is written to the trace at level 3.
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "connection URL: \"" + dbURL + "\"");
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
               CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "account: \"" + AppContext.serverProperties.username + "\"");
               // The factory gets the final URL, the account, the pool size and the SSH tunnel
               // settings together; those settings come straight from the server properties.
               CConnectionFactory icf = CConnectionFactory.getInstance(
                  dbURL,
                  AppContext.serverProperties.username,
                  AppContext.serverProperties.getPassword(),
                  AppContext.serverProperties.getMaxNumberConnections(),
                  AppContext.serverProperties.isSshTunnelingEnabled(),
                  AppContext.serverProperties.getSshTunnelingServer(),
                  AppContext.serverProperties.getSshTunnelingPort(),
                  AppContext.serverProperties.isSshTunnelingUseXStudioLoginUsernamePassword(),
                  AppContext.serverProperties.getSshTunnelingUsername(),
                  AppContext.serverProperties.getSshTunnelingPassword(),
                  AppContext.serverProperties.getSshTunnelingSourcePort(),
                  AppContext.serverProperties.getSshTunnelingDestinationPort()
               );
               // A null first connection returns WARNING, and the factory is not stored in
               // AppContext on this path.
               if (icf.getConnection() == null) {
                  printError(
                     AppContext.terms.getTerm("error.title.Sql_error"),
                     AppContext.terms.getTerm("error.content._Invalid_connection_xstudio"),
                     AppContext.terms.getTerm("error.resolution.Check_your_connection_settings")
                  );
                  return STATUS_WARNING;
               } else {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "valid instance of the driver");
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "setting connection factories...");
                  // The factory is published before the engines are registered and before
                  // DataAccess.sqlEngine() is queried below.
                  AppContext.connectionFactory = icf;
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "setting xstudio sql engines...");
                  // These engines are registered unconditionally and in the same order every time;
                  // the AI and client-mode engines follow.
                  DataAccess.registerEngine(new FolderTree());
                  DataAccess.registerEngine(new TestSqlEngine());
                  DataAccess.registerEngine(new CampaignSqlEngine());
                  DataAccess.registerEngine(new RequirementSqlEngine());
                  DataAccess.registerEngine(new SpecificationSqlEngine());
                  DataAccess.registerEngine(new SutSqlEngine());
                  DataAccess.registerEngine(new UserSqlEngine());
                  DataAccess.registerEngine(new DefectSqlEngine());
                  DataAccess.registerEngine(new AgentSqlEngine());
                  DataAccess.registerEngine(new ReportSqlEngine());
                  // Selections are matched exactly; the first Bedrock-labelled string passes true
                  // to BedrockAiClient, the other calls its no-argument constructor. A value
                  // matching none of the four leaves the AI engine unregistered.
                  if (AppContext.serverProperties.aiSelection.equals("Bedrock (ZenraNo)")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "AI engine: Examplesoft's Bedrock");
                     DataAccess.registerEngine(new BedrockAiClient(true));
                  } else if (AppContext.serverProperties.aiSelection.equals("None")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "AI engine: None");
                     // "None" registers null explicitly instead of skipping the call, with a cast
                     // to pick the AiChatService overload.
                     DataAccess.registerEngine((AiChatService)null);
                  } else if (AppContext.serverProperties.aiSelection.equals("OpenAI")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "AI engine: OpenAi");
                     DataAccess.registerEngine(new AiPromptClient());
                  } else if (AppContext.serverProperties.aiSelection.equals("Bedrock")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "AI engine: Bedrock");
                     DataAccess.registerEngine(new BedrockAiClient());
                  }

                  // The session, cache, lock, notification and preferences engines exist only in
                  // Java client mode.
                  if (AppContext.javaClientMode) {
                     DataAccess.registerEngine(new ClientSessionEngine());
                     DataAccess.registerEngine(new ClientCacheEngine());
                     DataAccess.registerEngine(new ClientLockEngine());
                     DataAccess.registerEngine(new ClientNotificationEngine());
                     DataAccess.registerEngine(new ClientPreferencesEngine());
                  }

                  int currentDatabaseVersion = 0;
                  // The cipher is fetched only in client mode and only when TLS was asked for
                  // through a certificate or acceptAnyCertificate; it is only logged and plays no
                  // part in the result.
                  if (AppContext.javaClientMode && (AppContext.serverProperties.getCertificate() != null && AppContext.serverProperties.getCertificate().length() > 50 || AppContext.serverProperties.acceptAnyCertificate)) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "getting SSL Cypher...");
                     String sslCypher = DataAccess.sqlEngine().getSslCipher();
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "SSL Cypher used: \"" + sslCypher + "\"");
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "--------------------------------------------------------------------");
                  }

                  // The version is read through the SQL engine registered above.
                  currentDatabaseVersion = DataAccess.sqlEngine().getDatabaseVersion();
                  // Client mode and a present servlet context both go through
                  // checkDatabaseVersion, which may create or update the schema. The remaining
                  // path accepts only an exact match.
                  if (AppContext.javaClientMode) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "getting database version (java client)...");
                     return checkDatabaseVersion(currentDatabaseVersion, context);
                  } else if (context != null) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "getting database version (REST API server)...");
                     return checkDatabaseVersion(currentDatabaseVersion, context);
                  } else {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "getting database version (XAgent)...");
                     // Only version 102 is accepted here; anything lower or higher, including zero
                     // for an empty database, returns ERROR without creating or updating anything.
                     if (currentDatabaseVersion == 102) {
                        return STATUS_OK;
                     } else {
                        CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "*********************************************************************");
                        CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "This version of the application needs a database version 102");
                        CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "The current database version is " + currentDatabaseVersion);
                        CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "This agent has to stop else it could lead to database corruption!");
                        CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "*********************************************************************");
                        return STATUS_ERROR;
                     }
                  }
               }
            } else {
               // databaseCreationStatus is set to 0 just above, so a first connection reports
               // WARNING and returns without loading a driver or connecting.
               int databaseCreationStatus = 0;
               if (databaseCreationStatus == 0) {
                  return STATUS_WARNING;
               } else {
                  return databaseCreationStatus == 1 ? STATUS_ERROR : (databaseCreationStatus == -1 ? STATUS_ERROR : STATUS_ERROR);
               }
            }
         }
      }
   }

   /**
    * Builds one requirement connector per configured slot, tries each one, and reports WARNING if
    * any check failed. ERROR is returned only for a missing or invalid requirement property file.
    */
   public static short connectRequirementDatabases() {
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "connecting to requirement databases...");
      if (AppContext.requirementProperties.getProperties() == null) {
         printError(
            AppContext.terms.getTerm("error.title.Missing_file"),
            AppContext.terms.getTerm("error.content._Missing_file", "requirement.conf"),
            AppContext.terms.getTerm("error.resolution.Reinstall_xstudio")
         );
         return STATUS_ERROR;
      } else {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "property file found");
         if (!AppContext.requirementProperties.isValid()) {
            printError(
               AppContext.terms.getTerm("error.title.Corrupted_file"),
               AppContext.terms.getTerm("error.content._Corrupted_file", "requirement.conf"),
               AppContext.terms.getTerm("error.resolution.Reinstall_xstudio")
            );
            return STATUS_ERROR;
         } else {
            CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "valid property file");
            // Both arrays are replaced on every call and sized to nbConnectors, so a slot's type
            // code and connector share the same index i.
            AppContext.requirementTypes = new short[AppContext.requirementProperties.nbConnectors];
            DataAccess.requirementConnectors = new RequirementConnector[AppContext.requirementProperties.nbConnectors];
            boolean connectionFailure = false;

            // Every slot is processed even after a failure, so one unreachable server does not
            // stop the others from being set up.
            for (int i = 0; i < AppContext.requirementProperties.nbConnectors; i++) {
               // The two older JIRA selection strings share the else branch at the bottom; every
               // other selection is tested inside this branch.
               if (!AppContext.requirementProperties.requirementSelection[i].equals("JIRA 6.4+ (REST)")
                  && !AppContext.requirementProperties.requirementSelection[i].equals("JIRA (REST)")) {
                  if (AppContext.requirementProperties.requirementSelection[i].equals("JIRA 11+ (REST)")) {
                     CTraceUtils.trace(
                        (short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: " + "REQUIREMENT_NAME_JIRA_REST_11_X"
                     );
                     // The 11+ selection gets the same type code 10 as the older JIRA ones but a
                     // different connector class.
                     AppContext.requirementTypes[i] = 10;
                     JiraRest11RequirementConnector ecm = new JiraRest11RequirementConnector(i);
                     DataAccess.setRequirementConnector(ecm, i);
                     // The connector is stored before it is checked, so a slot keeps its connector
                     // even when the check fails.
                     if (ecm.checkRequirementConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.requirementProperties.requirementSelection[i].equals("VersionOne")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_VERSIONONE_1_X");
                     AppContext.requirementTypes[i] = 8;
                     VersionOneRequirementConnector ecm = new VersionOneRequirementConnector(i);
                     DataAccess.setRequirementConnector(ecm, i);
                     if (ecm.checkRequirementConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.requirementProperties.requirementSelection[i].equals("Redmine (REST)")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_REDMINE_3_X");
                     AppContext.requirementTypes[i] = 13;
                     RedmineRequirementConnector ecm = new RedmineRequirementConnector(i);
                     DataAccess.setRequirementConnector(ecm, i);
                     if (ecm.checkRequirementConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.requirementProperties.requirementSelection[i].equals("GitLab (REST)")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_GITLAB_15_X");
                     AppContext.requirementTypes[i] = 16;
                     GitLabRequirementConnector ecm = new GitLabRequirementConnector(i);
                     DataAccess.setRequirementConnector(ecm, i);
                     if (ecm.checkRequirementConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.requirementProperties.requirementSelection[i].equals("Generic")) {
                     // Generic and Integrated get their own type codes (2 and 1) but no connector
                     // object; the slot is set to null explicitly.
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_GENERIC");
                     AppContext.requirementTypes[i] = 2;
                     DataAccess.setRequirementConnector((RequirementConnector)null, i);
                  } else if (AppContext.requirementProperties.requirementSelection[i].equals("Integrated")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_INTEGRATED");
                     AppContext.requirementTypes[i] = 1;
                     DataAccess.setRequirementConnector((RequirementConnector)null, i);
                  } else {
                     // An unknown selection gets type 0 and no setRequirementConnector call,
                     // leaving the slot as the new array's default null.
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_NONE");
                     AppContext.requirementTypes[i] = 0;
                  }
               } else {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "requirement database type: REQUIREMENT_NAME_JIRA_REST_6_4_X");
                  AppContext.requirementTypes[i] = 10;
                  JiraRest64RequirementConnector eci = new JiraRest64RequirementConnector(i);
                  DataAccess.setRequirementConnector(eci, i);
                  if (eci.checkRequirementConnection() != STATUS_OK) {
                     connectionFailure = true;
                  }
               }
            }

            // Failures only downgrade the result to WARNING; the connectors and type codes set
            // above stay in place either way.
            if (connectionFailure) {
               return STATUS_WARNING;
            } else {
               return STATUS_OK;
            }
         }
      }
   }

   /**
    * Delegates with a null context.
    */
   public static short connectBugTrackingDatabases() {
      return connectBugTrackingDatabases(null);
   }

   /**
    * Same flow as connectRequirementDatabases for bug-tracking: a fresh type array and connector
    * array sized to nbConnectors, one connector per slot, each probed, and WARNING if any probe
    * fails.
    */
   public static short connectBugTrackingDatabases(ServletContext context) {
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "connecting to bug-tracking databases...");
      if (AppContext.bugTrackingProperties.getProperties() == null) {
         printError(
            AppContext.terms.getTerm("error.title.Missing_file"),
            AppContext.terms.getTerm("error.content._Missing_file", "bugtracking.conf"),
            AppContext.terms.getTerm("error.resolution.Reinstall_xstudio")
         );
         return STATUS_ERROR;
      } else {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "property file found");
         if (!AppContext.bugTrackingProperties.isValid()) {
            printError(
               AppContext.terms.getTerm("error.title.Corrupted_file"),
               AppContext.terms.getTerm("error.content._Corrupted_file", "bugtracking.conf"),
               AppContext.terms.getTerm("error.resolution.Reinstall_xstudio")
            );
            return STATUS_ERROR;
         } else {
            CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "valid property file");
            // Both arrays are recreated on each call, so connectors from an earlier call are
            // dropped and each index lines up between them.
            AppContext.bugTrackingTypes = new short[AppContext.bugTrackingProperties.nbConnectors];
            DataAccess.bugTrackingConnectors = new BugTrackingConnector[AppContext.bugTrackingProperties.nbConnectors];
            boolean connectionFailure = false;

            for (int i = 0; i < AppContext.bugTrackingProperties.nbConnectors; i++) {
               // Selections are matched by exact string, and the first match wins.
               if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Mantis (REST)")) {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_MANTIS_REST_2_18_X");
                  AppContext.bugTrackingTypes[i] = 14;
                  MantisRestBugTrackingConnector amb = new MantisRestBugTrackingConnector(i);
                  DataAccess.setBugTrackingConnector(amb, i);
                  if (amb.checkBugTrackingConnection() != STATUS_OK) {
                     connectionFailure = true;
                  }
               } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Bugzilla (XML-RPC)")) {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_BUGZILLA_XMLRPC_3_X");
                  AppContext.bugTrackingTypes[i] = 12;
                  EmailService eb = new EmailService(i);
                  DataAccess.setBugTrackingConnector(eb, i);
                  if (eb.checkBugTrackingConnection() != STATUS_OK) {
                     connectionFailure = true;
                  }
               } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Trac")) {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_TRAC_0_11_X");
                  AppContext.bugTrackingTypes[i] = 5;
                  TracBugTrackingConnector bwc = new TracBugTrackingConnector(i);
                  DataAccess.setBugTrackingConnector(bwc, i);
                  if (bwc.checkBugTrackingConnection() != STATUS_OK) {
                     connectionFailure = true;
                  }
               } else if (!AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("JIRA 6.4+ (REST)")
                  && !AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("JIRA (REST)")) {
                  if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("JIRA 11+ (REST)")) {
                     CTraceUtils.trace(
                        (short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: " + "BUGTRACKING_NAME_JIRA_REST_11_X"
                     );
                     // Again type 10 is shared by all the JIRA variants; the class chosen tells
                     // the versions apart.
                     AppContext.bugTrackingTypes[i] = 10;
                     JiraRest11BugTrackingConnector eci = new JiraRest11BugTrackingConnector(i);
                     DataAccess.setBugTrackingConnector(eci, i);
                     if (eci.checkBugTrackingConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Clearquest")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_CLEARQUEST_7_1_X");
                     AppContext.bugTrackingTypes[i] = 7;
                     ClearquestBugTrackingConnector icc = new ClearquestBugTrackingConnector(i);
                     DataAccess.setBugTrackingConnector(icc, i);
                     if (icc.checkBugTrackingConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("VersionOne")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_VERSIONONE_1_X");
                     AppContext.bugTrackingTypes[i] = 8;
                     VersionOneBugTrackingConnector ecm = new VersionOneBugTrackingConnector(i);
                     DataAccess.setBugTrackingConnector(ecm, i);
                     if (ecm.checkBugTrackingConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Redmine (REST)")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_REDMINE_2_2_X");
                     AppContext.bugTrackingTypes[i] = 13;
                     RedmineBugTrackingConnector edm = new RedmineBugTrackingConnector(i);
                     DataAccess.setBugTrackingConnector(edm, i);
                     if (edm.checkBugTrackingConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("YouTrack (REST)")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_YOUTRACK_2020_6_X");
                     AppContext.bugTrackingTypes[i] = 15;
                     YouTrackBugTrackingConnector eym = new YouTrackBugTrackingConnector(i);
                     DataAccess.setBugTrackingConnector(eym, i);
                     if (eym.checkBugTrackingConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("GitLab (REST)")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_GITLAB_15_X");
                     AppContext.bugTrackingTypes[i] = 16;
                     GitLabBugTrackingConnector egm = new GitLabBugTrackingConnector(i);
                     DataAccess.setBugTrackingConnector(egm, i);
                     if (egm.checkBugTrackingConnection() != STATUS_OK) {
                        connectionFailure = true;
                     }
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Generic")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_GENERIC");
                     AppContext.bugTrackingTypes[i] = 2;
                     DataAccess.setBugTrackingConnector((BugTrackingConnector)null, i);
                  } else if (AppContext.bugTrackingProperties.bugTrackingSelection[i].equals("Integrated")) {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_INTEGRATED");
                     AppContext.bugTrackingTypes[i] = 1;
                     DataAccess.setBugTrackingConnector((BugTrackingConnector)null, i);
                  } else {
                     CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_TYPE_NONE");
                     AppContext.bugTrackingTypes[i] = 0;
                     CTraceUtils.trace(
                        (short)3, AppContext.logSource, true, "[thread utils  ]  ", "selection: " + AppContext.bugTrackingProperties.bugTrackingSelection[i]
                     );
                     DataAccess.setBugTrackingConnector((BugTrackingConnector)null, i);
                  }
               } else {
                  CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "bug-tracking database type: BUGTRACKING_NAME_JIRA_REST_6_4_X");
                  AppContext.bugTrackingTypes[i] = 10;
                  JiraRest64BugTrackingConnector egm = new JiraRest64BugTrackingConnector(i);
                  DataAccess.setBugTrackingConnector(egm, i);
                  if (egm.checkBugTrackingConnection() != STATUS_OK) {
                     connectionFailure = true;
                  }
               }
            }

            // The same rule as for requirements: WARNING if any probe failed, otherwise OK,
            // including when nbConnectors is zero.
            if (connectionFailure) {
               return STATUS_WARNING;
            } else {
               return STATUS_OK;
            }
         }
      }
   }

   /**
    * Decides from the stored schema version: for example 0 creates the schema, 100 runs
    * update(100), 102 is accepted as is, and 103 returns ERROR. The context is dereferenced for
    * logging, so it must be non-null.
    */
   public static short checkDatabaseVersion(int databaseVersion, ServletContext context) {
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "checking existing database version " + databaseVersion + " against 102...");
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "servlet context: " + context.getRealPath("/"));
      // A version of zero or below means no schema exists. The database is created, and OK is
      // returned unless createDatabase reports a failure.
      if (databaseVersion <= 0) {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "database creation needed");
         return createDatabase(context) == -1 ? STATUS_ERROR : STATUS_OK;
      } else if (databaseVersion < 102) {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "database update needed");
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "about to update the database...");
         DataAccess.databaseManager().update(databaseVersion);
         // OK is returned as soon as update returns, with no re-read of the version.
         return STATUS_OK;
      } else if (databaseVersion > 102) {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "database downgrade needed");
         CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "*********************************************************************");
         CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "This version of the application needs a database version 102");
         CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "The current database version is " + databaseVersion);
         CTraceUtils.trace(
            (short)1, AppContext.logSource, true, "[thread utils  ]  ", "This agent has to stop else it could lead to database corruption!"
         );
         CTraceUtils.trace((short)1, AppContext.logSource, true, "[thread utils  ]  ", "*********************************************************************");
         return STATUS_ERROR;
      } else {
         return STATUS_OK;
      }
   }

   /**
    * Returns 1 when the live schema description matches the reference file, ignoring case and
    * surrounding whitespace, and 2 when they differ or the reference file cannot be read. On a
    * difference it also writes both texts to files and starts a background notification.
    */
   public static short checkDatabaseIntegrity(ServletContext context) {
      CTraceUtils.trace(
         (short)3, AppContext.logSource, true, "[thread utils  ]  ", "---------------------------------------------------------------------"
      );
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "checking database integrity...");
      // The description comes from the SQL engine, so this needs a successful connectDatabase
      // first.
      String currentDatabaseDescription = DataAccess.sqlEngine().getDatabaseDescription();
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "databaseDescription: " + currentDatabaseDescription);
      // Trimming happens after the first log line, so the logged length and the comparison both
      // use the trimmed text.
      currentDatabaseDescription = currentDatabaseDescription.trim();
      CTraceUtils.trace(
         (short)3, AppContext.logSource, true, "[thread utils  ]  ", "current database description nb characters: " + currentDatabaseDescription.length()
      );
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "\n\ncurrent database description: \n" + currentDatabaseDescription);
      File integrityFile = null;
      String currentTheoreticalDatabaseDescription = null;
      // With a servlet context the reference file is resolved inside the web application; without
      // one it is a relative path under the process working directory. The suffix follows the
      // type: 1, 2, 3 and 4 map to the four database files.
      if (context != null) {
         if (AppContext.databaseType == 1) {
            integrityFile = new File(context.getRealPath("/xstudio_theoretical_integrity_mysql.dat"));
         } else if (AppContext.databaseType == 2) {
            integrityFile = new File(context.getRealPath("/xstudio_theoretical_integrity_oracle.dat"));
         } else if (AppContext.databaseType == 3) {
            integrityFile = new File(context.getRealPath("/xstudio_theoretical_integrity_mssql.dat"));
         } else if (AppContext.databaseType == 4) {
            integrityFile = new File(context.getRealPath("/xstudio_theoretical_integrity_mariadb.dat"));
         }
      } else if (AppContext.databaseType == 1) {
         integrityFile = new File("xstudio_theoretical_integrity_mysql.dat");
      } else if (AppContext.databaseType == 2) {
         integrityFile = new File("xstudio_theoretical_integrity_oracle.dat");
      } else if (AppContext.databaseType == 3) {
         integrityFile = new File("xstudio_theoretical_integrity_mssql.dat");
      } else if (AppContext.databaseType == 4) {
         integrityFile = new File("xstudio_theoretical_integrity_mariadb.dat");
      }

      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "theoretical integrity file: " + integrityFile);
      // A null result from FileToString is treated as "reference not found" below.
      currentTheoreticalDatabaseDescription = CFileUtils.FileToString(integrityFile);
      if (currentTheoreticalDatabaseDescription == null) {
         if (AppContext.databaseType == 1) {
            CTraceUtils.trace((short)1, AppContext.logSource, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mysql.dat not found !!!");
         } else if (AppContext.databaseType == 2) {
            CTraceUtils.trace((short)1, AppContext.logSource, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_oracle.dat not found !!!");
         } else if (AppContext.databaseType == 3) {
            CTraceUtils.trace((short)1, AppContext.logSource, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mssql.dat not found !!!");
         } else if (AppContext.databaseType == 4) {
            CTraceUtils.trace((short)1, AppContext.logSource, true, "[sql query eng ]  ", "xstudio/xstudio_theoretical_integrity_mariadb.dat not found !!!");
         }

         // A missing reference returns 2 without comparing, the same value as a real mismatch.
         return 2;
      } else {
         // The reference is trimmed like the live description, so leading or trailing blank lines
         // in the file do not count as a difference.
         currentTheoreticalDatabaseDescription = currentTheoreticalDatabaseDescription.trim();
         CTraceUtils.trace(
            (short)3,
            AppContext.logSource,
            true,
            "[thread utils  ]  ",
            "theoretical database description nb characters: " + currentTheoreticalDatabaseDescription.length()
         );
         CTraceUtils.trace(
            (short)4, AppContext.logSource, true, "[thread utils  ]  ", "theoretical database description: \n" + currentTheoreticalDatabaseDescription
         );
         // Comparison is case-insensitive, so a schema that differs only in identifier case still
         // counts as matching.
         if (!currentDatabaseDescription.equalsIgnoreCase(currentTheoreticalDatabaseDescription)) {
            CTraceUtils.trace((short)2, AppContext.logSource, true, "[thread utils  ]  ", "+--------------------------+");
            CTraceUtils.trace((short)2, AppContext.logSource, true, "[thread utils  ]  ", "| POSSIBLE INTEGRITY ISSUE |");
            CTraceUtils.trace((short)2, AppContext.logSource, true, "[thread utils  ]  ", "+--------------------------+");
            CTraceUtils.trace(
               (short)3, AppContext.logSource, true, "[thread utils  ]  ", "destination folder: " + CUtils.getCurrentLocation()
            );
            // Both files are written with relative paths, so they land in the working directory
            // that the trace line above reports.
            measuredIntegrityFile = new File("xstudio_measured_integrity.dat");
            CFileWriter.write(measuredIntegrityFile, currentDatabaseDescription);
            theoreticalIntegrityFile = new File("xstudio_theoretical_integrity.dat");
            CFileWriter.write(theoreticalIntegrityFile, currentTheoreticalDatabaseDescription);
            CTraceUtils.trace(
               (short)3,
               AppContext.logSource,
               true,
               "[thread utils  ]  ",
               "generated theoretical integrity file: " + theoreticalIntegrityFile.getAbsolutePath()
            );
            CTraceUtils.trace(
               (short)3, AppContext.logSource, true, "[thread utils  ]  ", "generated measured integrity file: " + measuredIntegrityFile.getAbsolutePath()
            );
            CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "sending email about integrity...");
            // The API key is read just before the thread is built and handed to it together with
            // both descriptions and the server name, database name, type and REST base URL.
            String key = ServerApiClient.getApiKey();
            IntegrityEmailThread ieh = new IntegrityEmailThread(
               "support@vendor.example",
               currentTheoreticalDatabaseDescription,
               currentDatabaseDescription,
               AppContext.serverProperties.getServer(),
               AppContext.serverProperties.getName(),
               AppContext.serverProperties.getDatabaseType(),
               AppContext.serverProperties.getRestApiBaseUrl(),
               key
            );
            // start() is called and nothing here waits for it, so the method returns 2 right away,
            // whatever the notification's outcome.
            ieh.start();
            CTraceUtils.trace(
               (short)3, AppContext.logSource, true, "[thread utils  ]  ", "---------------------------------------------------------------------"
            );
            return 2;
         } else {
            CTraceUtils.trace(
               (short)3, AppContext.logSource, true, "[thread utils  ]  ", "---------------------------------------------------------------------"
            );
            // A match writes no files and leaves both static file fields unchanged.
            return 1;
         }
      }
   }

   /**
    * Returns -1 when the database manager's initialize reports -1, otherwise the version read back
    * from the new schema. The only caller checks for -1 alone.
    */
   private static int createDatabase(ServletContext context) {
      int newDatabaseVersion = -1;
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "creating and initializing database...");
      if (DataAccess.databaseManager().initialize() == -1) {
         // The handleFailure call runs only without a servlet context; with a context the failure
         // is reported to the caller through -1 alone.
         if (context == null) {
            MentionParser.handleFailure();
         }

         return -1;
      } else {
         CTraceUtils.trace((short)3, AppContext.logSource, true, "[thread utils  ]  ", "getting newly created database version...");
         // The version is read back, not assumed, so the returned value reflects what initialize
         // actually created.
         newDatabaseVersion = DataAccess.sqlEngine().getDatabaseVersion();
         CTraceUtils.trace(
            (short)3, AppContext.logSource, true, "[thread utils  ]  ", "newly created database version = " + newDatabaseVersion
         );
         return newDatabaseVersion;
      }
   }

   /**
    * Maps a jar name to a file under WEB-INF/lib; the requested file is returned whether or not it
    * exists, except for the fallback below. The caller checks existence.
    */
   public static File resolveDriverFile(ServletContext context, String jarName) {
      File requestedDriverFile = new File(context.getRealPath("/WEB-INF/lib/" + jarName));
      CTraceUtils.trace((short)3, AppContext.logSource, true, "[main          ]  ", "Driver file: " + requestedDriverFile.getPath());
      // a missing MariaDB jar falls back to the last-sorted MariaDB jar in the same folder
      if (!requestedDriverFile.exists() && jarName.startsWith("mariadb-java-client-")) {
         File webLibDir = requestedDriverFile.getParentFile();
         // Matches any jar with the prefix, whatever version follows; listFiles returns null when
         // the folder cannot be listed, which the next check treats the same as no matches.
         File[] candidates = webLibDir.listFiles((dir, name) -> name.startsWith("mariadb-java-client-") && name.endsWith(".jar"));
         if (candidates != null && candidates.length != 0) {
            // File ordering compares path characters, not version numbers, so "-2.9.jar" sorts
            // after "-2.10.jar" and would be the one picked.
            Arrays.sort(candidates);
            File selectedDriverFile = candidates[candidates.length - 1];
            CTraceUtils.trace(
               (short)2,
               AppContext.logSource,
               true,
               "[main          ]  ",
               "JDBC driver " + jarName + " not found, falling back to " + selectedDriverFile.getName()
            );
            // The returned name differs from jarName, which makes connectDatabase rewrite jarPath
            // to this file's name.
            return selectedDriverFile;
         } else {
            CTraceUtils.trace(
               (short)1,
               AppContext.logSource,
               true,
               "[main          ]  ",
               "JDBC driver " + jarName + " not found and no MariaDB driver available in WEB-INF/lib !!!"
            );
            // With no candidates the missing requested file is returned, and the caller's
            // existence check turns this into WARNING.
            return requestedDriverFile;
         }
      } else {
         return requestedDriverFile;
      }
   }

   /**
    * Releases the jar opened by the driver loader after a failed load; a close error is only
    * logged, so the caller's own status is what gets returned.
    */
   private static void closeLoader(URLClassLoader ucl) {
      try {
         ucl.close();
      } catch (IOException e) {
         CTraceUtils.trace((short)2, AppContext.logSource, true, "[thread utils  ]  ", "IOException while closing the driver class loader");
      }
   }

   /**
    * Writes one line to standard error as "brief: description --> resolution"; nothing is logged
    * through CTraceUtils and no status changes.
    */
   public static void printError(String brief, String description, String resolution) {
      System.err.println(brief + ": " + description + " --> " + resolution);
   }
}
