/*
 * Starts an agent process and takes it through a fixed sequence of checks before loading it.
 * main_agent reads command-line pairs into static credential fields and global flags, loads four
 * configuration files into the shared AppContext and starts the mention parser runtime. It then
 * enters the check chain, either through createAndShowGUI, which styles Swing and shows a splash
 * screen, or directly when headless. checkApplicationSettings, checkRequirementSettings and
 * checkBugTrackingSettings run in turn, and each uses a status code to decide whether to continue;
 * the last one queues loadApplication on the event dispatch thread. loadApplication authenticates
 * again, finds or creates the agent record, loads time tags and test types, starts a keep-alive
 * thread and then shows the main window or starts a task pool. Every field here is static and
 * shared, so main_agent must fill them before the check chain runs.
 */
package com.zenrano.xstudio_agent.gui;

import acme.ApiService;
import acme.AppContext;
import acme.ApplicationSettingsScreen;
import acme.AuthenticationHandler;
import acme.CipherImplementation;
import acme.DatabaseBootstrap;
import acme.MentionParser;
import acme.ResourceLocator;
import acme.RestTestDatabase;

import com.zenrano.xcommon.CMailFactory;
import com.zenrano.xcommon.CNetworkInfo;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsResults;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.conf_properties.CSsoConfProperties;
import com.zenrano.xcommon.crypto.CCipherProvider;
import com.zenrano.xcommon.thread.COldSwingWorker;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;
import com.zenrano.xcommon.utils.network.CLocalFileFactory;
import com.zenrano.xcommon.utils.network.CSmbFactory;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.gui.standard.CStandardPoolTask;
import com.zenrano.xstudio_agent.gui.xml_rpc.CXmlRpcPoolTask;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The Class CAgentMain.
 */
@SuppressWarnings({ "serial", "unused", "rawtypes", "unchecked" })
public abstract class CAgentMain implements ApiService, IConstants, IConstantsResults, IConstantsStyle, IConstantsThread, IAgentConstants {
    /** The splash screen. */
    public static CAgentSplashScreen splashScreen;
    
    /** The application settings screen. */
    public static ApplicationSettingsScreen applicationSettingsScreen;    
    
    //--------------
    // VARIABLES
    //--------------
    
    /** The root frame. */
    private static JFrame rootFrame;
    
    /** The glass pane. */
    private static Component glassPane;
    
    /** The main frame. */
    private static CAgentMainFrame mainFrame;
    
    /** The arg username. */
    private static String argUsername = "";
    
    /** The arg password. */
    private static String argPassword = "";
    
        
    //--------------------------------------------------------------------------
    // Creates the and show gui.
    //--------------------------------------------------------------------------
    /**
     * Creates the and show gui.
     */
    protected static void createAndShowGUI() {
        // ---------------------------------
        // Sets the skin
        // ---------------------------------
        try {
            // Styles the Swing defaults, shows a splash screen and then hands over to
            // checkApplicationSettings, which runs on the calling thread rather than the EDT. The
            // whole styling block sits in one try whose catch ignores the exception, so a failure
            // in any put skips the remaining puts, but the splash screen is still built.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "setting skin...");
                        
            // Reinstalls the look-and-feel that is already current, which reloads its defaults.
            // The puts below go into the UIManager defaults, which take precedence over those of
            // the look-and-feel and are read only by components created afterwards, so this block
            // must run before the splash screen and the main frame are built.
            UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        
            // The colour and font constants used here come from the constant interfaces this class
            // implements, so changing one of those constants changes every component type that
            // this block maps to it.
            UIManager.put("Panel.background",     COLOR_PANEL_BACKGROUND);            
            
            UIManager.put("ToolBar.background", COLOR_PANEL_BACKGROUND);            
            
            UIManager.put("Button.background",    COLOR_PANEL_BACKGROUND);            
            
            UIManager.put("Label.background",     COLOR_PANEL_BACKGROUND);            
            
            UIManager.put("Menu.background",      COLOR_PANEL_BACKGROUND);            
            
            UIManager.put("SplitPane.background", COLOR_PANEL_BACKGROUND);            
            // Keeps the divider's drag outline the same colour as the panel background, so
            // dragging a split pane shows no contrasting bar.
            UIManager.put("SplitPaneDivider.draggingColor", COLOR_PANEL_BACKGROUND);
            
            UIManager.put("OptionPane.background", COLOR_PANEL_BACKGROUND);            
            
            // Selected table rows use the dark orange instead of the look-and-feel's own selection
            // colour.
            UIManager.put("Table.selectionBackground", COLOR_DARK_ORANGE);            
            
            // --> Foreground Colors
            UIManager.put("Panel.foreground",        COLOR_VERY_DARK_BLUE);
            UIManager.put("TableHeader.foreground", COLOR_VERY_DARK_BLUE);
            UIManager.put("TitledBorder.titleColor",COLOR_VERY_DARK_BLUE);
            
            // progress bar text colors
            UIManager.put("ProgressBar.selectionBackground", COLOR_EXTREMELY_DARK_GREY);
            // Both progress bar text colours get the same dark grey, so the text keeps one colour
            // on the filled and unfilled parts as the bar advances.
            UIManager.put("ProgressBar.selectionForeground", COLOR_EXTREMELY_DARK_GREY);
            
            // Empty borders on the split pane and its divider leave no visible frame around split
            // regions.
            UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
            UIManager.put("SplitPaneDivider.border", BorderFactory.createEmptyBorder());
            
            // sets the default text font
            
            UIManager.put("Panel.font", FONT_SMALL_PLAIN);
            UIManager.put("ToolBar.font", FONT_SMALL_PLAIN);
            
            UIManager.put("TabbedPane.font", FONT_SMALL_PLAIN);
            
            UIManager.put("Button.font", FONT_SMALL_PLAIN);
            
            UIManager.put("ToolTip.font", FONT_SMALL_PLAIN);
            
            UIManager.put("TableHeader.font", FONT_SMALL_PLAIN);
            
            // sets the menu text font
            UIManager.put("Menu.font", FONT_NORMAL_PLAIN);            
            
            // sets the default modal window title font            
            UIManager.put("TitledBorder.font", FONT_NORMAL_PLAIN);
            
            // ---------------------------------
            // Sets the class loader used by the look and feel
            // ---------------------------------
            UIManager.getLookAndFeelDefaults().put("ClassLoader", CAgentMain.class.getClassLoader());
        }
        catch (Exception e) {
            // none
        }
        
        // ---------------------------------
        // Displays the splash screen 
        // ---------------------------------
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "building splash screen...");
        // Built before the credential check so it is on screen while authenticate contacts the
        // server. checkApplicationSettings disposes it and clears this field whatever the outcome.
        splashScreen = new CAgentSplashScreen();
        splashScreen.buildGUI();
        
        // ---------------------------------
        // Let's check if the specified 
        // application settings are correct
        // ---------------------------------
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking application settings...");
        // Starts the check chain directly on this thread: authentication, then requirement and
        // bug-tracking settings, and finally loadApplication queued on the EDT.
        checkApplicationSettings();
    }
    
    //--------------------------------------------------------------------------
    // Authenticates.
    //--------------------------------------------------------------------------
    /**
     * Authenticate.
     *
     * @return the short
     */
    public static short authenticate() {
        // Chooses between the two AuthenticationHandler overloads. The explicit pair is used only
        // when the username and the password from --login are both non-null and non-blank after
        // trimming; otherwise the no-argument form is used. Example: --login user:pw passes user
        // and pw. --login user leaves the password empty, so the no-argument form is used and the
        // username is ignored.
        short result;
        
        if ((argUsername != null) && (argUsername.trim().length() > 0) && (argPassword != null) && (argPassword.trim().length() > 0)) {
            result = AuthenticationHandler.authenticate(argUsername, argPassword);
        }
        else {
            result = AuthenticationHandler.authenticate();
        }
        
        return result;
    }
    
    //--------------------------------------------------------------------------
    // Check application settings.
    //--------------------------------------------------------------------------
    /**
     * Check application settings.
     */
    public static void checkApplicationSettings() {
        
        // First link of the start-up chain, called from createAndShowGUI in GUI mode and directly
        // from main_agent when headless. Only AUTH_SUCCESS leads on to checkRequirementSettings.
        // Failure and retry end the chain here, and any other status falls through every branch
        // without further action.
        short status;
        
        //
        // Let's connect to the Api
        //
        status = authenticate();
        
        // then deletes the splash screen
        if (splashScreen != null) {
            // The splash screen is disposed before the status is examined, so it closes on
            // success, failure and retry alike. Because the field is also cleared, loadApplication
            // reached through this chain passes null when it hands splashScreen to the main frame.
            splashScreen.getWindow().dispose();
            splashScreen = null;
        }
        
        // the connection is a failure...
        if (status == AuthenticationHandler.AUTH_FAILURE) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Connection failure!");
            
            // Returns without exiting the process; no later check and no loadApplication run after
            // a failed connection.
            return;
        }
        
        // the connection has to be retried...
        else if (status == AuthenticationHandler.AUTH_RETRY) {
            // With AUTH_RETRY only traces are written and no settings screen is built here, so the
            // chain also ends in this branch.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Connection retry...");
            
            // does the settings screen has been created?
            if (applicationSettingsScreen == null) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                        "building application settings screen...");
            }
        }
        
        // ok, we'll try to build the project
        else if (status == AuthenticationHandler.AUTH_SUCCESS) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Connection success");
            
            // refreshes the application settings screen if it has been created before
            if (applicationSettingsScreen != null) {
                // Only a screen set earlier through setApplicationSettingsScreen is refreshed;
                // nothing is created here when the field is null.
                applicationSettingsScreen.refresh();
            }
            
            // checks if the license mode does allow to continue!
        	int licenseMode = RestTestDatabase.checkLicenseMode();
        	
        	// A licence mode of 2 ends the whole JVM with exit status 1 before any requirement or
        	// bug-tracking check. Every other returned value lets start-up continue.
        	if (licenseMode == 2) {
        		System.exit(1);
        	}
            
            // goes directly to next step
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking requirement settings...");
            checkRequirementSettings();
        }
    }
    
    //--------------------------------------------------------------------------
    // Check requirement settings.
    //--------------------------------------------------------------------------
    /**
     * Check requirement settings.
     */
    public static void checkRequirementSettings() {
        // Second link, which connects the requirement databases. STATUS_ERROR disables
        // requirements and still moves on. STATUS_WARNING stops the chain with only a trace. Every
        // other status, STATUS_OK included, moves on to checkBugTrackingSettings.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking requirement settings...");
        short status = DatabaseBootstrap.connectRequirementDatabases();
        
        if (status == DatabaseBootstrap.STATUS_ERROR) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "disabling temporarily requirements (user needs to fix it afterwards)...");
            // The flag is cleared in the shared AppContext so the rest of the start-up runs with
            // requirements off; nothing in this class sets it back to true.
            AppContext.requirementsEnabled = false;
            checkBugTrackingSettings();
        }
        else if (status == DatabaseBootstrap.STATUS_WARNING) {
            // does the settings screen has been created?
            if (applicationSettingsScreen == null) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                        "building application settings screen...");
            }
        }
        else {
            // goes directly to next step                                    
            checkBugTrackingSettings();
        }
    }
    
    //--------------------------------------------------------------------------
    // Check bug tracking settings.
    //--------------------------------------------------------------------------
    /**
     * Check bug tracking settings.
     */
    public static void checkBugTrackingSettings() {
        // Last check before loading. STATUS_ERROR and every status other than STATUS_WARNING apply
        // the servlet trace level from the application properties and queue loadApplication;
        // STATUS_WARNING only traces and ends the chain. The two loading branches differ in one
        // way: the error branch always disables bug tracking, while the other disables it only
        // when no tracker is selected.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking bug-tracking settings...");
        short status = DatabaseBootstrap.connectBugTrackingDatabases();
        
        if (status == DatabaseBootstrap.STATUS_ERROR) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "disabling temporarily bug-tracking (user needs to fix it afterwards)...");
            AppContext.bugTrackingEnabled = false;
            
            // applies the trace level from the application properties
            AppContext.setTraceLevel(AppContext.applicationProperties.getServletTraceLevel());
            
            // loads the application in the EDT
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "------------------------------------------------------------");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "Create the GUI and run the swing application in the EDT");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "------------------------------------------------------------");
            // invokeLater only queues loadApplication on the event dispatch thread and returns at
            // once, so this method and its callers finish before loading starts. loadApplication
            // then runs on the EDT in both GUI and headless mode.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    loadApplication();
                }
            });
        }
        else if (status == DatabaseBootstrap.STATUS_WARNING) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "invalid bug-tracking settings, try again!");
            
            // does the settings screen has been created?
            if (applicationSettingsScreen == null) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                        "building bug-tracking settings screen...");
            }
        }
        else {
            if (applicationSettingsScreen != null) {
            }
            
            // disables bug-tracking if no bug-tracker is selected
            if (AppContext.bugTrackingProperties.bugTrackingSelection[0].equalsIgnoreCase("None")) {
                // A selection of None, in any letter case, switches bug tracking off. Element 0 of
                // bugTrackingSelection must exist and be non-null; otherwise this line throws
                // before loadApplication is queued.
                AppContext.bugTrackingEnabled = false;
            }
            
            // applies the trace level from the application properties
            AppContext.setTraceLevel(AppContext.applicationProperties.getServletTraceLevel());
            
            // loads the application in the EDT
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "------------------------------------------------------------");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "Create the GUI and run the swing application in the EDT");
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "------------------------------------------------------------");
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    loadApplication();
                }
            });
        }
    }
    
    //--------------------------------------------------------------------------
    // Load application.
    //--------------------------------------------------------------------------
    /**
     * Load application.
     */
    public static void loadApplication() {
        // --------------------------------------------
        // Evaluates and stores the XStudio.web base URL
        // --------------------------------------------
        AppContext.xstudioWebBaseUrl = AppContext.applicationProperties.getRestApiBaseUrl().replaceFirst("/api", "/xstudio.web");
        // The web base URL above is derived from the REST base by replacing the first /api with
        // /xstudio.web. A base ending in /api becomes one ending in /xstudio.web, and a base
        // without /api is kept unchanged. loadApplication then authenticates again, resolves this
        // agent's database id, loads time tags and test types, starts the keep-alive thread, and
        // finally builds the window or, when headless, starts the task pool.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "+-----------------------------------------------------------------------------+");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "| XStudio.web base URL: " + AppContext.xstudioWebBaseUrl);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "+-----------------------------------------------------------------------------+");
        
        // initializes the mention parser
        MentionParser.initialize();
        
        
        // --------------------------------------------
        // Authenticate to the Api
        // --------------------------------------------
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> Authenticating...");
        // Authenticates a second time with the same --login credentials, now on the EDT. The
        // result is compared with DatabaseBootstrap.STATUS_OK, and any other value terminates the
        // JVM with status 1, so no agent record is looked up or created without a matching result.
        if (authenticate() != DatabaseBootstrap.STATUS_OK) {
        	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
        	        "+----------------------------------------------------------+");
        	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
        	        "| COULDN'T AUTHENTICATE TO THE REST API SERVER. EXITING... |");
        	CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
        	        "+----------------------------------------------------------+");
        	System.exit(1);
        }
        
        // --------------------------------------------
        // Retrieves agent in DB
        // --------------------------------------------        
        String agentId = null;
        
        // The agent is identified by name. The alias is used when one is set, otherwise the local
        // host name, and as a last resort the COMPUTERNAME or HOSTNAME environment variable. Each
        // branch looks the name up and, when the lookup yields an empty string or -1, creates a
        // new agent record with that name and the OS type as text.
        if ((AppContext.agentAlias != null) && (AppContext.agentAlias.length() > 0)) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    ">>> Checking if the aliased agent already exists in the DB...");
        	// Appending an empty string turns whatever findAgentId returns into its string form. A
        	// not-found result of -1 is therefore compared below as the text -1, and an id of 42
        	// becomes 42 as text.
        	agentId = RestTestDatabase.findAgentId(AppContext.agentAlias) + "";
            
            // creates agent if needed (agent not found)
            if ((agentId == null) || (agentId.length() <= 0) || (agentId.equals("-1"))) {
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Creating current agent id...");
                
                CNetworkInfo networkInfo = new CNetworkInfo();
                String szOsType = CNetworkInfo.osTypeToString(networkInfo.getOsType());
                
                // The id returned by createAgentId replaces the not-found marker and is kept as
                // given, with no further check.
                agentId = RestTestDatabase.createAgentId(AppContext.agentAlias, szOsType);
            }
        }
        else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    ">>> Checking if the current agent already exists in the DB...");
            try {
                // Read the name of this host from the network interface
                java.net.InetAddress addr = java.net.InetAddress.getLocalHost();
                // getLocalHost throws UnknownHostException when the local name cannot be resolved.
                // That sends control to the environment-variable fallback below instead of ending
                // start-up.
                String localHostName = addr.getHostName();

                // traces the local host name
                CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "localHostName = " + localHostName);

                agentId = RestTestDatabase.findAgentId(localHostName) + "";

                // creates agent if needed (agent not found)
                if ((agentId == null) || (agentId.length() <= 0) || (agentId.equals("-1"))) {
                    CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Creating current agent id...");
                    
                    CNetworkInfo networkInfo = new CNetworkInfo();
                    String szOsType = CNetworkInfo.osTypeToString(networkInfo.getOsType());
                    
                    agentId = RestTestDatabase.createAgentId(localHostName, szOsType);
                }
            }
            catch (UnknownHostException e) {            	
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
                        "Couldn't retrieve the local address: " + e.getMessage()
                        + " (maybe you system is badly configured or your DNS settings are a bit exotic)");
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
                        "Let's try to retrieve the local computername / hostname...");
                
                // tries to fetch the "COMPUTERNAME" Windows system property
                // OR the "HOSTNAME" Linux system property
                String localHostName = System.getenv("COMPUTERNAME");
                // COMPUTERNAME is tried first, and HOSTNAME only when it is unset. When neither is
                // set, agentId stays null.
                if (localHostName == null) {
                    localHostName = System.getenv("HOSTNAME");
                }
                
                // continues if the computername or hostname has been found
                if (localHostName != null) {
                    agentId = RestTestDatabase.findAgentId(localHostName) + "";

                    // creates agent if needed (agent not found)
                    if ((agentId == null) || (agentId.length() <= 0) || (agentId.equals("-1"))) {
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                                "Creating current agent id...");

                        CNetworkInfo networkInfo = new CNetworkInfo();
                        String szOsType = CNetworkInfo.osTypeToString(networkInfo.getOsType());

                        agentId = RestTestDatabase.createAgentId(localHostName, szOsType);
                    }
                }
                else {
                    // On this path agentId is still null when it is stored in AppContext and
                    // passed to the name lookup and status updates below.
                    CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[utilities     ]  ",
                            "Couldn't retrieve the local computername / hostname");
                }
            }
        }
        
        // eventually stores the agent ID in the app context
        AppContext.agentId = agentId;
        // the session engines read this agent's id and name under their self-service names too
        AppContext.selfServiceAgentId = agentId;
        
        AppContext.agentName = RestTestDatabase.getAgentName(agentId);
        // The self-service fields are copies of the id and name just resolved; keep both pairs in
        // step if either is changed.
        AppContext.selfServiceAgentName = AppContext.agentName;
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Current agent id  : " + AppContext.agentId);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "Current agent name: " + AppContext.agentName);
        
        // updates agent status and information
        RestTestDatabase.updateAgentStatus(agentId);
        
        // Status and information are updated only after the id is final, so both calls address the
        // record found or created above.
        RestTestDatabase.updateAgentInfo(agentId);
                
        // --------------------------------------------
        // Retrieves timetags
        // --------------------------------------------        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "retrieving timetags...");
        // One XML document is fetched and parsed twice, once for the primary time tags and once
        // for the secondary ones.
        String timeTagsXml = RestTestDatabase.fetchTimeTagsXml();
        
        AppContext.primaryTimeTags = MentionParser.loadPrimaryTimeTags(timeTagsXml);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.primaryTimeTags.toString());
        
        AppContext.secondaryTimeTags = MentionParser.loadSecondaryTimeTags(timeTagsXml);
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.secondaryTimeTags.toString());
        
        // --------------------------------------------
        // Retrieves testtypes
        // --------------------------------------------        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "retrieving testTypeIdTestTypeName/Alias/Color/IndexHashtable hashtable...");
        // The parsed tables are read back below from four AppContext hashtables, so this call must
        // run before those traces.
        MentionParser.loadTestTypeTables(RestTestDatabase.fetchTestTypeTables());
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeIdNameHashtable.toString());
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeAliasHashtable.toString());
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeColorHashtable.toString());
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", AppContext.testTypeIndexHashtable.toString());
        
        // --------------------------------------------
        // Starts the keep-alive thread
        // --------------------------------------------
        if (AppContext.keepAliveThread == null) {
            // The thread is created only while AppContext holds none, so a repeated call of
            // loadApplication does not start a second keep-alive thread.
            CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "[main          ]  ",
                    "starting XStudio REST keepalive thread with a timeout of "
                    + AppContext.applicationProperties.getTimeoutKeepaliveApplication() + " seconds...");
            
            AppContext.keepAliveThread = new CThreadKeepAliveAgent();
            AppContext.keepAliveThread.start();
        }
        
        // --------------------------------------------
        // Builds the GUI
        // --------------------------------------------
        if (!CAgentGlobals.headless) {
            // -----------------------------------------------------------------
            // Creates the root frame
            // -----------------------------------------------------------------
            
            // sets the agent version
            String agentVersion = (CAgentGlobals.agentType == 1) ? "XAgent v15sp8 build#49" : "XSubAgent v15sp8 build#49";
            
            // adds the alias to the agent version if needed
            if ((AppContext.agentAlias != null) && (AppContext.agentAlias.length() > 0)) {
                // Example: an alias lab1 turns the title into the version text followed by  -
                // alias "lab1".
                agentVersion += " - alias \"" + AppContext.agentAlias + "\"";
            }
            
            rootFrame = new JFrame(agentVersion);
            
            // gets the following URL
            URL xagentIcon16x16Resource = ResourceLocator.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_16x16.png");
            // All four icons are looked up through ResourceLocator's class loader. getResource
            // returns null for a missing file, and the ImageIcon constructor below cannot take a
            // null URL, so every one of these paths must exist on that class path.
            URL xagentIcon32x32Resource = ResourceLocator.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_32x32.png");
            URL xagentIcon64x64Resource = ResourceLocator.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_64x64.png");
            URL xagentIcon128x128Resource = ResourceLocator.getInstance().getClassLoader().getResource("resources/icons/xagent_icon_128x128.png");
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "got image icons from URLs:");
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + xagentIcon16x16Resource);
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + xagentIcon32x32Resource);
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + xagentIcon64x64Resource);
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "- " + xagentIcon128x128Resource);
            
            // gets the following icons as image icons
            ImageIcon icon16x16 = new ImageIcon(xagentIcon16x16Resource);
            ImageIcon icon32x32 = new ImageIcon(xagentIcon32x32Resource);
            ImageIcon icon64x64 = new ImageIcon(xagentIcon64x64Resource);
            ImageIcon icon128x128 = new ImageIcon(xagentIcon128x128Resource);
            
            // adds the icons to a vector
            Vector iconImages = new Vector();        
            // Sizes are added smallest first. setIconImages lets the platform pick the closest
            // size for each place the icon is shown, such as the title bar or the task switcher.
            iconImages.add(icon16x16.getImage());
            iconImages.add(icon32x32.getImage());
            iconImages.add(icon64x64.getImage());
            iconImages.add(icon128x128.getImage());
            
            // defines the image
            rootFrame.setIconImages(iconImages);

            glassPane = rootFrame.getGlassPane();
            // The glass pane gets a wait cursor and an empty mouse listener but stays hidden here.
            // Once other code makes it visible through getGlassPane, it shows the wait cursor over
            // the whole frame. Because a mouse listener is registered, it also takes the mouse
            // events meant for the components beneath.
            glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            glassPane.addMouseListener(new MouseAdapter() {}); // does nothing!
            
            // -----------------------------------------------------------------
            // Creates the content pane
            // -----------------------------------------------------------------
            Container contentPane = rootFrame.getContentPane();
            
            // -----------------------------------------------------------------
            // Builds the GUI content pane
            // -----------------------------------------------------------------
            mainFrame = new CAgentMainFrame(contentPane);
            try {
                // A failure while building the content is only printed. The frame is still
                // published, packed and shown with whatever content was built.
                mainFrame.buildGUI(splashScreen);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            
            // Published to CAgentGlobals only after buildGUI has returned or failed, so other code
            // reading it sees a frame whose build has been attempted.
            CAgentGlobals.mainFrame = mainFrame;
            
            // -----------------------------------------------------------------
            // Sets the frame properties
            // -----------------------------------------------------------------
            rootFrame.addWindowListener(new WindowAdapter() {                                                           
                // Closing the window ends the JVM with status 0 at once, whatever work the agent
                // is doing.
                @Override
                public void windowClosing(WindowEvent e) {                                                            
                    // exits
                    System.exit(0);                    
                }
            });
                        
            rootFrame.setResizable(true);
            // pack must come after buildGUI so the frame takes the preferred size of the finished
            // content. setLocationRelativeTo(null) then centres that packed size on the screen.
            rootFrame.pack();
            rootFrame.setLocationRelativeTo(null);
            rootFrame.setVisible(true);
            rootFrame.repaint();
            rootFrame.validate();
        }
        else {
            // Headless mode shows no window. The worker's construct method creates and starts one
            // task pool chosen by agent type: 1 gives the standard pool and 2 the XML-RPC pool,
            // while any other type starts nothing. construct returns null and finished does
            // nothing, so no result is passed back.
            COldSwingWorker worker = new COldSwingWorker() {
                
                @Override
                public Object construct() {
                    switch (CAgentGlobals.agentType) {
                        case 1:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                                    "creating standard agent pool...");
                            CStandardPoolTask poolTask = new CStandardPoolTask();
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "standard pool created");
                            poolTask.startPooling();
                            
                            // trace
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "standard pool started");                        
                            break;
                            
                        case 2:
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                                    "creating XML-RPC agent pool...");
                            CXmlRpcPoolTask xmlRpcPoolTask = new CXmlRpcPoolTask();
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "XML-RPC pool created");
                            xmlRpcPoolTask.startPooling();
                            
                            // trace
                            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "XML-RPC pool started");                        
                            break;
                            
                        default:
                            break;
                    }
                    
                    return null;
                }
                
                @Override
                public void finished() {
                    
                }
            };
            
            // loadApplication does not wait for the worker and returns right after starting it.
            worker.start();        
        }
    }
    
    //--------------------------------------------------------------------------
    // Gets the glass pane.
    //
    // @return Returns the glassPane.
    //--------------------------------------------------------------------------
    public static Component getGlassPane() {
        // Null until loadApplication builds the frame in GUI mode; it stays null when headless.
        return glassPane;
    }
    
    //--------------------------------------------------------------------------
    // Gets the root frame.
    //
    // @return Returns the rootFrame.
    //--------------------------------------------------------------------------
    public static JFrame getRootFrame() {
        // Returns the frame built in loadApplication or the one last passed to setRootFrame,
        // whichever came later. It is null when headless and never set.
        return rootFrame;
    }
    
    //--------------------------------------------------------------------------
    // Sets the root frame.
    //
    // @param rootFrame The rootFrame to set.
    //--------------------------------------------------------------------------
    public static void setRootFrame(JFrame rootFrame) {
        // Replaces only the frame reference. The glass pane field keeps the pane taken from the
        // frame built in loadApplication.
        CAgentMain.rootFrame = rootFrame;
    }
    
    //--------------------------------------------------------------------------
    // Gets the application settings screen.
    //
    // @return Returns the applicationSettingsScreen.
    //--------------------------------------------------------------------------
    public static ApplicationSettingsScreen getApplicationSettingsScreen() {
        // Null unless set through setApplicationSettingsScreen. The check methods only test or
        // refresh it and never create one.
        return applicationSettingsScreen;
    }
    
    //--------------------------------------------------------------------------
    // Sets the application settings screen.
    //
    // @param applicationSettingsScreen The applicationSettingsScreen to set.
    //--------------------------------------------------------------------------
    public static void setApplicationSettingsScreen(ApplicationSettingsScreen applicationSettingsScreen) {
        CAgentMain.applicationSettingsScreen = applicationSettingsScreen;
    }
    
    //--------------------------------------------------------------------------
    // Main.
    //
    // @param args the arguments
    //--------------------------------------------------------------------------
    public static void main_agent(final String[] args) {
        // main_agent prepares everything the check chain needs and must run before it. It records
        // the OS type, applies the look-and-feel, reads the command-line options into argUsername,
        // argPassword and CAgentGlobals, loads the application, requirement, bug-tracking and SSO
        // configuration into AppContext, and starts the mention parser runtime. Only then does it
        // start the chain, through createAndShowGUI in GUI mode or checkApplicationSettings when
        // headless.
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "starting XAgent 15sp8 build#49...");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "java.library.path: " + System.getProperty("java.library.path"));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "current location : " + CUtils.getCurrentLocation());
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "user home dir    : " + System.getProperty("user.home"));
        
        // stores the operating system
        AppContext.osType = (new CNetworkInfo()).getOsType();
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "os type          : " + AppContext.osType);
        
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "mode             : Standalone");
        
        // ---------------------------------
        // Sets the look'n feel
        // ---------------------------------
        if (!CAgentGlobals.headless) {
            try {
                // The system look-and-feel is set before the options are parsed, so a later
                // --overrideLf value replaces it. A failure is traced at level 1 and the current
                // look-and-feel stays in place.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", e.toString());
            }
        }
        
        // ---------------------------------
        // Parses arguments
        // ---------------------------------
        if ((args != null) && (args.length > 0)) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", args.length + " arguments are available:");
            
            // Options are read as name/value pairs, with names only at even indexes, and a
            // trailing name without a value is skipped. Example: --login user:pw --forceIpv4 true
            // is read as two pairs. With one extra leading word, as in x --login user:pw, x is
            // read as a name and the login is ignored.
            for (int i = 0; i + 1 < args.length; i += 2) {
                
                if (args[i].equals("--login")) {
                    // An empty value, or the word none or - in any letter case, means no
                    // credentials and leaves both fields at their empty defaults.
                    if ((args[i+1] != null) && (args[i+1].length() > 0) && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")){
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ", "entering login credentials...");
                        
                        String theLogin = args[i+1];
                        int index = theLogin.indexOf(":"); 
                        
                        // The value is split at the first colon. user:pw gives user and pw, and
                        // user:a:b gives user and a:b. A value without a colon becomes the whole
                        // username with an empty password. :pw gives an empty username, which
                        // authenticate treats as no credentials.
                        argUsername = (index >= 0) ? theLogin.substring(0, index) : theLogin;
                        argPassword = (index >= 0) ? theLogin.substring(index + 1) : "";
                    }
                }
                
                if (args[i].equals("--forceIpv4")) {
                    // Unlike the other options, this value is not checked for none or -, so it is
                    // copied as is into java.net.preferIPv4Stack. --forceIpv4 false sets false,
                    // and the default below then no longer applies.
                    if ((args[i+1] != null) && (args[i+1].length() > 0)) {
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ",
                                "setting java.net.preferIPv4Stack property...");
                        
                        System.setProperty("java.net.preferIPv4Stack", args[i+1]);
                    }
                }
                
                if (args[i].equals("--onlyNotExecuted")) {
                    if ((args[i+1] != null) && (args[i+1].length() > 0) && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")){
                        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "> reading onlyNotExecuted...");
                        
                        // Only the exact strings 1 and true switch the flag on; any other value,
                        // including TRUE, leaves it unchanged.
                        if (args[i+1].equals("1") || args[i+1].equals("true")) {
                            CAgentGlobals.onlyNotExecuted = true;
                        }
                    }
                }
                
                // Ignored when headless. A class name that cannot be set as the look-and-feel is
                // only traced, and the look-and-feel already in place is kept.
                if (!CAgentGlobals.headless && args[i].equals("--overrideLf")) {
                    if ((args[i+1] != null) && (args[i+1].length() > 0) && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")){
                        try {
                            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ",
                                    "overriding look and feel \"" + args[i+1] + "\"...");
                            
                            UIManager.setLookAndFeel(args[i+1]);
                        }
                        catch (Exception e) {
                            CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "[main          ]  ", e.toString());
                        }
                    }
                }
                
                if (args[i].equals("--options")) {
                    if ((args[i+1] != null) && (args[i+1].length() > 0) && !args[i+1].equalsIgnoreCase("none") && !args[i+1].equalsIgnoreCase("-")){
                        // The whole value goes to CUtils.setJavaVMProperties before the IPv4
                        // default below is checked and before any configuration file is read.
                        CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "[main          ]  ",
                                "setting additional options \"" + args[i+1] + "\"...");
                        
                        // sets the Java JVM properties
                        CUtils.setJavaVMProperties(args[i+1]);
                    }
                }
            }
        }
        
        // ---------------------------------
        // Prefers IPv4 if not already set
        // ---------------------------------
        if (System.getProperty("java.net.preferIPv4Stack") == null) {
            // The IPv4 stack becomes the default only when nothing earlier, such as --forceIpv4 or
            // the JVM command line, has set the property.
            System.setProperty("java.net.preferIPv4Stack", "true");
        }
        
        // ---------------------------------
        // Traces
        // ---------------------------------
        if ((argUsername != null) && (argUsername.length() > 0)) {
            // Only the username is traced, and an empty one is shown as <guest>; the password
            // never goes to the trace.
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "login            : " + argUsername);
        }
        else {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "login            : <guest>");
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "prefer IPv4 stack: " + System.getProperty("java.net.preferIPv4Stack"));
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "not yet executed : " + CAgentGlobals.onlyNotExecuted);
        if (!CAgentGlobals.headless) {
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                    "look'n feel      : " + UIManager.getLookAndFeel());
        }
        
        // ---------------------------------
        // Loads application properties
        // ---------------------------------
        AppContext.configurationReady = false;
        
        // Each of the four configuration files goes through the same steps: CUtils.updateConf on
        // the file name, a properties object built from it, its full text printed to standard
        // output between dashed lines, and the object stored in AppContext. The File objects used
        // for printing take relative names, so they resolve against the working directory.
        CUtils.updateConf("xstudio.conf");
        
        @SuppressWarnings("unused")
        Object appData = null;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "Application configuration properties: xstudio.conf");        
        
        CCipherProvider.setInstance(new CipherImplementation());        
        CApplicationConfProperties applicationProperties = new CApplicationConfProperties("xstudio.conf");
        
        System.out.println("-------------------------------------------------------------------------");
        System.out.println(CFileUtils.FileToString(new File("xstudio.conf")));
        System.out.println("-------------------------------------------------------------------------");
        
        // stores the application properties in AppContext
        AppContext.setServerProperties(applicationProperties);
        
        // Storage type strings are matched exactly and case-sensitively: Database gives code 1 and
        // Samba file system (SMB) gives code 2. Any other value, Local file system included,
        // leaves attachmentsStorageCode as it was.
        if (AppContext.applicationProperties.getAttachmentsStorageType().equals("Database")) {
            AppContext.attachmentsStorageCode = 1;
        }
        else if (AppContext.applicationProperties.getAttachmentsStorageType().equals("Samba file system (SMB)")) {
            AppContext.attachmentsStorageCode = 2;
        }
        
        // A file factory is created only for the two file-system storage types: SMB gets the path,
        // username and password, and local storage gets the path alone. Database storage creates
        // neither.
        if (AppContext.applicationProperties.getAttachmentsStorageType().equals("Samba file system (SMB)")) {
            // creates the SMB file system factory
            AppContext.smbFactory = new CSmbFactory(AppContext.applicationProperties.getAttachmentsFileSystemPath(),
                                                    AppContext.applicationProperties.getAttachmentsFileSystemUsername(),
                                                    AppContext.applicationProperties.getAttachmentsFileSystemPassword()
            );
        }
        else if (AppContext.applicationProperties.getAttachmentsStorageType().equals("Local file system")) {
        	AppContext.localFileFactory = new CLocalFileFactory(AppContext.applicationProperties.getAttachmentsFileSystemPath());
        }                
        
        // defaults to MySql
        AppContext.databaseTypeCode = 1;
        // Only the exact strings Oracle, SQLServer and MariaDB change the code. Any other value,
        // such as mysql in lower case or an unknown name, keeps the MySql default of 1.
        if (AppContext.applicationProperties.getDatabaseType().equals("Oracle")) {
            AppContext.databaseTypeCode = 2;
        }
        else if (AppContext.applicationProperties.getDatabaseType().equals("SQLServer")) {
            AppContext.databaseTypeCode = 3;
        }
        else if (AppContext.applicationProperties.getDatabaseType().equals("MariaDB")) {
            AppContext.databaseTypeCode = 4;
        }
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "Database type: " + AppContext.databaseTypeCode + " (1=MySql, 2=Oracle, 3=SQLServer, 4=MariaDB)");
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "*** If the service stops there it is because you're using wrong a version of Java (only Java 7, 8, or 9 are supported)!");
        
        //
        // sets parameters for sending mails
        //
        String smtpHost = applicationProperties.getSmtpHost();
        // The SMTP settings are read from the application properties built above, so this block
        // must follow their construction.
        String smtpPort = applicationProperties.getSmtpPort();
        String smtpUsername = applicationProperties.getSmtpUsername();
        String smtpPassword = applicationProperties.getSmtpPassword();
        String smtpFrom = applicationProperties.getSmtpFrom();
        String smtpSecureConnection = applicationProperties.getSmtpSecureConnection();
        String smtpTlsVersion = applicationProperties.getSmtpTlsVersion();
        // The secure-connection text picks the mode by exact match: SSL sets the first flag, TLS
        // the second, and anything else leaves both false. The last argument is true only when the
        // trace level set at this point is 4 or more, and the first argument is passed as null.
        // smtpSecureConnection must be non-null, since equals is called on it.
        AppContext.mailFactory = new CMailFactory(null,
                                                  smtpHost,
                                                  smtpPort,
                                                  smtpFrom,
                                                  smtpUsername,
                                                  smtpPassword,
                                                  smtpSecureConnection.equals("SSL"),
                                                  smtpSecureConnection.equals("TLS"),
                                                  smtpTlsVersion,
                                                  (AppContext.traceLevel >= 4 ? true : false)
                                                  );
        
        
        //
        // loads requirement settings
        //
        CUtils.updateConf("requirement.conf");        
        
        @SuppressWarnings("unused")
        Object requirementData = null;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "Requirement configuration properties: requirement.conf");        
        
        // Stored in AppContext before the check chain starts, so checkRequirementSettings always
        // runs after this file has been read.
        CRequirementConfProperties requirementProperties = new CRequirementConfProperties("requirement.conf");
        
        System.out.println("-------------------------------------------------------------------------");
        System.out.println(CFileUtils.FileToString(new File("requirement.conf")));
        System.out.println("-------------------------------------------------------------------------");
        
        // stores the requirement properties in AppContext
        AppContext.setRequirementProperties(requirementProperties);
                        
            
        //
        // loads bugtracking settings
        //
        CUtils.updateConf("bugtracking.conf");        
        
        @SuppressWarnings("unused")
        Object bugTrackingData = null;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ",
                "Bug-tracking configuration properties: bugtracking.conf");        
        
        // Stored before the chain starts. checkBugTrackingSettings later reads the tracker
        // selection through AppContext.bugTrackingProperties.
        CBugTrackingConfProperties bugTrackingProperties = new CBugTrackingConfProperties("bugtracking.conf");
        
        System.out.println("-------------------------------------------------------------------------");
        System.out.println(CFileUtils.FileToString(new File("bugtracking.conf")));
        System.out.println("-------------------------------------------------------------------------");
        
        // stores the bug-tracking properties in AppContext
        AppContext.setBugTrackingProperties(bugTrackingProperties);
                        
            
            
        //
        // loads SSO settings
        //
        CUtils.updateConf("sso.conf");        
        
        @SuppressWarnings("unused")
        Object ssoData = null;
        CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", "SSO configuration properties: sso.conf");        
        
        // Unlike the other three, the SSO properties are assigned straight to the AppContext field
        // rather than through a setter.
        CSsoConfProperties ssoProperties = new CSsoConfProperties("sso.conf");
        
        System.out.println("-------------------------------------------------------------------------");
        System.out.println(CFileUtils.FileToString(new File("sso.conf")));
        System.out.println("-------------------------------------------------------------------------");
        
        // stores the SSO properties in AppContext
        AppContext.ssoProperties = ssoProperties;
        
		// prepares the mention parser runtime
		MentionParser.prepareRuntime();
		// The parser runtime is prepared and then started here, before either start-up path.
		// loadApplication later calls only MentionParser.initialize, on the EDT.
		MentionParser.startRuntime();
		
        // .........................................................................
        // Run the swing application
        // .........................................................................
        if (!CAgentGlobals.headless) {        
            // In GUI mode the skin and splash screen come first, and createAndShowGUI then starts
            // the check chain. Headless mode enters the same chain directly, with no styling.
            createAndShowGUI();
        }
        else {
            // checks the application settings
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "[main          ]  ", ">>> checking application settings...");
            checkApplicationSettings();
        }
    }
        
    //--------------------------------------------------------------------------
    // Gets the arg username.
    //
    // @return Returns the argUsername.
    //--------------------------------------------------------------------------
    public static String getArgUsername() {
        // Empty until main_agent reads a usable --login value. The same field feeds both calls of
        // authenticate.
        return argUsername;
    }
    
    //--------------------------------------------------------------------------
    // Gets the arg password.
    //
    // @return Returns the argPassword.
    //--------------------------------------------------------------------------
    public static String getArgPassword() {
        // Stays empty unless the --login value contained a colon. authenticate ignores both
        // credentials when this is blank.
        return argPassword;
    }
    
}
