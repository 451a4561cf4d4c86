/*
 * Declares the connection operations behind a flow editing session. These cover reading connection
 * settings, connecting through parameters or a dialog, and cloning, editing and removing
 * connections. It also covers listing server objects, searching schemas and tables, keychain and
 * access-token lookup, and setting up or removing a workgroup connection, along with connector
 * listing, prompt-variable info, app version info and crash dump handling. Every method except the
 * app-version and crash-dump ones takes a FlowEditSession, so a caller needs a live session for
 * those calls.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.nativeapi.presmodels.AppVersionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectDialogParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetAppVersionInfoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetConnectionSettingsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.HandleCrashDumpRequestPresModel;
import com.vallalor.loom.nativeapi.presmodels.ListServerObjectsParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ListServerObjectsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.NewCrashDumpExistsResponsePresModel;
import com.vallalor.loom.nativeapi.presmodels.VariablePromptDialogParamsPresModel;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.protobuf.MetadataSearchType;
import com.vallalor.minerva.utils.AutoLoginToTableauServerResponse;
import com.vallalor.minerva.utils.ConnectorList;
import com.vallalor.minerva.utils.Keychain;
import com.vallalor.minerva.utils.OnStartCallback;
import com.vallalor.minerva.utils.Table;
import com.vallalor.minerva.utils.promptvariable.VariablePromptDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible for operations on the connection.
 */
public interface ConnectionService {
    GetConnectionSettingsResultPresModel getConnectionSettings(SqlConnection connection, FlowEditSession flowEditSession);
    /**
     * Takes a Locale, unlike connectDialog and editConnection, which take only the params and
     * session.
     */
    ConnectToServerResultPresModel connectToServer(ConnectToServerParamsPresModel connectToServerParamsPresModel, FlowEditSession flowEditSession, Locale locale);
    ConnectToServerResultPresModel connectDialog(ConnectDialogParamsPresModel connectDialogParamsPresModel, FlowEditSession flowEditSession);
    /**
     * The source connection is named by id; attributeOverrides holds string key/value pairs that
     * the clone is given under connectionCaption.
     */
    ConnectToServerResultPresModel cloneConnection(String connectionId, String connectionCaption, Map<String, String> attributeOverrides, FlowEditSession flowEditSession, Locale locale);
    /**
     * Needs both the listing parameters and a ConnectionInfoPresModel describing the connection to
     * list from.
     */
    ListServerObjectsResultPresModel listServerObjects(ListServerObjectsParamsPresModel listServerObjectsParamsPresModel, ConnectionInfoPresModel connectionInfo, FlowEditSession flowEditSession);
    ConnectToServerResultPresModel editConnection(ConnectToServerParamsPresModel connectToServerParamsPresModel, FlowEditSession flowEditSession);
    void removeConnection(String connectionId, FlowEditSession flowEditSession);
    void removeAllConnections(FlowEditSession flowEditSession);
    List<Keychain> getKeychain(FlowEditSession flowEditSession);
    /**
     * Looks a token up by host, client, device, connection and user id strings; the signature
     * declares MinervaRuntimeException.
     */
    String getLatestAccessToken(FlowEditSession flowEditSession, String serverHost, String clientId, String deviceId, String connectionId, String userId) throws MinervaRuntimeException;
    /**
     * Every argument after the session is a String, so swapping two of them (for example the
     * access and refresh tokens) still compiles; keep the order exactly as declared.
     */
    void setUpWorkgroupConnection(
            FlowEditSession flowEditSession,
            String serverUrl,
            String siteName,
            String workgroupUsername,
            String workgroupSssId,
            String workgroupSsFUserId,
            String plainTextCookie,
            String accessToken,
            String refreshToken);
    /**
     * Takes only the session, with no identifier, so it acts on that session's workgroup
     * connection.
     */
    void removeWorkgroupConnection(FlowEditSession flowEditSession);
    AutoLoginToTableauServerResponse attemptAutoLoginToTableauServer(FlowEditSession flowEditSession);
    /**
     * The OnStartCallback is handed in alongside the search, and the result is a plain list of
     * schema names.
     */
    List<String> slowSearchSchemas(FlowEditSession flowEditSession, String connectorName, String connectionId, MetadataSearchType content, OnStartCallback onStart);
    /**
     * Narrows the search to one schema and returns Table objects instead of names.
     */
    List<Table> slowSearchTables(FlowEditSession flowEditSession, String connectorName, String connectionId, String schema, MetadataSearchType content, OnStartCallback onStart);
    VariablePromptDialog getPromptDialogVariablesInfo(VariablePromptDialogParamsPresModel params, FlowEditSession session);
    AppVersionInfoPresModel getAppVersionInfo(GetAppVersionInfoParamsPresModel presModel);
    /**
     * Connector types are passed as an int and audiences as a string list.
     */
    ConnectorList getConnectors(FlowEditSession session, int prepConnectorTypes, List<String> audiences);
    /**
     * Takes no session, so the check doesn't depend on any flow being edited.
     */
    NewCrashDumpExistsResponsePresModel newCrashDumpExists();
    void handleAvailableCrashDumps(HandleCrashDumpRequestPresModel handleCrashDumpRequestPresModel);
}
