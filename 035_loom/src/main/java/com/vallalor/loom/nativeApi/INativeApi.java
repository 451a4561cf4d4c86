/*
 * Defines the calls the application makes into a native engine. Most are keyed by a
 * FlowEditSession, and many also take a connection id. Five methods are abstract: initSession,
 * authenticate, getLatestAccessToken, removeSession and removeAllConnections, so even a minimal
 * implementation must handle session setup, authentication and teardown. Every other method has a
 * default that does nothing or returns null, 0, false or an empty result, and no default invokes
 * the callbacks it receives. Callers must therefore handle null for any method that an
 * implementation leaves at its default.
 */
package com.vallalor.loom.nativeApi;

import com.google.protobuf.ByteString;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseATRParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseATRResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateTrialResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.AppVersionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectDialogParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.DeactivateLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetAppVersionInfoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetConnectionSettingsParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetConnectionSettingsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetTableauDesktopInfoResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.HandleCrashDumpRequestPresModel;
import com.vallalor.loom.nativeapi.presmodels.LookupMultipleEntitlementsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.NewCrashDumpExistsResponsePresModel;
import com.vallalor.loom.nativeapi.presmodels.RegisterLicenseParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegisterLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegistrationInfoResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ResyncLicensesResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.SelectIntoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.protobuf.MetadataSearchType;
import com.vallalor.minerva.protobuf.SplitCalcsRequest;
import com.vallalor.minerva.utils.AutoLoginToTableauServerResponse;
import com.vallalor.minerva.utils.ColumnMetadata;
import com.vallalor.minerva.utils.ConnectorList;
import com.vallalor.minerva.utils.Constraint;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.Keychain;
import com.vallalor.minerva.utils.ModularConnectionDialog;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OAuthCredential;
import com.vallalor.minerva.utils.OnStartCallback;
import com.vallalor.minerva.utils.Table;
import com.vallalor.minerva.utils.TableField;
import com.vallalor.minerva.utils.TextScanMetadata;
import com.vallalor.minerva.utils.promptvariable.VariablePromptDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Calls into the native API. Most methods have default implementations that return null or empty results.
 */
public interface INativeApi {

    /**
     * Abstract with no fallback. The command and args strings are passed straight through to the
     * implementation, which returns a string result.
     */
    String initSession(FlowEditSession session, String command, String args) throws MinervaRuntimeException;

    AuthenticateResultPresModel authenticate(FlowEditSession session, AuthenticateParamsPresModel params)
            throws MinervaRuntimeException;

    /**
     * Abstract, like authenticate. It takes the connection id together with the client id, refresh
     * token, server and site, so an implementation receives everything it needs in a single call.
     */
    String getLatestAccessToken(FlowEditSession session, String connectionId, String clientId, String refreshToken, String server, String site)
            throws MinervaRuntimeException;

    /**
     * Abstract, and paired with initSession: every implementation must provide teardown for a
     * session it set up.
     */
    void removeSession(FlowEditSession session) throws MinervaRuntimeException;

    /**
     * The default returns null rather than an empty list, so a caller that iterates the result
     * must check for null first.
     */
    default List<String> generateSplitCalcs(FlowEditSession session, List<String> samples, String name, String delimiter, SplitCalcsRequest.CustomSplitOnSeperators mode, int numberSplits) {
        return null;
    }

    /**
     * The default ignores the samples and collation and returns null.
     */
    default List<String> extractDateFormats(FlowEditSession session, List<String> samples, String collation) {
        return null;
    }

    /**
     * The default returns 0L and never calls onStartCallback or selectCallback, so a caller
     * waiting on either callback gets nothing back.
     */
    default long selectAsync(FlowEditSession flowEditSession, String queryText, File tdsFile, String tdsContent, OnStartCallback onStartCallback, NextResultCallback selectCallback, int chunkSize, ByteString lqProtobuf, String relationText) throws IOException, MinervaRuntimeException {
        return 0L;
    }

    /**
     * Unlike most defaults, this returns a new empty result model rather than null. Neither
     * callback is invoked, and the batch size, cache flag and options are ignored.
     */
    default WaitForAsyncRequestResultPresModel selectIntoAsync(FlowEditSession flowEditSession, SelectIntoParamsPresModel params, String tdsContent, OnStartCallback onStartCallback, HighWatermarkCallback callback, int rowsPerBatch, ByteString lqProtobuf, boolean shouldUseQueryCache, String relationText, Map<String, String> selectIntoOptions) throws IOException, MinervaRuntimeException {
        return new WaitForAsyncRequestResultPresModel();
    }

    /**
     * Takes a long request id, the same type selectAsync returns. The default ignores it and
     * cancels nothing.
     */
    default void cancelQuery(FlowEditSession flowEditSession, long requestId) throws MinervaRuntimeException {
    }

    /**
     * The default is a no-op, so no table is removed unless an implementation overrides it.
     */
    default void dropTable(FlowEditSession flowEditSession, String schema, String table) throws MinervaRuntimeException {
    }

    /**
     * The default reports 0 without contacting anything.
     */
    default int getMinervaHealth() throws MinervaRuntimeException {
        return 0;
    }

    /**
     * The default does nothing, so the matching stopPerfRecording default has no recording to stop
     * and returns null.
     */
    default void startPerfRecording(FlowEditSession session) throws MinervaRuntimeException {
    }

    default String stopPerfRecording(FlowEditSession session) throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null, not a response object, so callers must check for null before
     * reading it.
     */
    default NewCrashDumpExistsResponsePresModel newCrashDumpExists() throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default discards the request without acting on it.
     */
    default void handleAvailableCrashDumps(HandleCrashDumpRequestPresModel request) throws MinervaRuntimeException {
    }

    default AppVersionInfoPresModel getAppVersionInfo(GetAppVersionInfoParamsPresModel params) throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null.
     */
    default GetTableauDesktopInfoResultPresModel getTableauDesktopInfo() throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null and makes no login attempt.
     */
    default AutoLoginToTableauServerResponse attemptAutoLoginToTableauServer(FlowEditSession flowEditSession) throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default ignores every token and identifier passed in, so no connection is set up.
     */
    default void setUpWorkgroupConnection(FlowEditSession flowEditSession, String accessToken, String refreshToken, String server, String site, String userID, String username, String clientID, String deviceID) throws MinervaRuntimeException {
    }

    /**
     * The default does nothing, matching the no-op setUpWorkgroupConnection default.
     */
    default void removeWorkgroupConnection(FlowEditSession flowEditSession) throws MinervaRuntimeException {
    }

    /**
     * The activation, deactivation, trial, registration, resync and lookup defaults from here
     * through getLicenseState all return null without acting.
     */
    default ActivateLicenseResultPresModel activateLicense(ActivateLicenseParamsPresModel request) throws MinervaRuntimeException {
        return null;
    }

    default DeactivateLicenseResultPresModel deactivateLicense(String productKey) throws MinervaRuntimeException {
        return null;
    }

    default ActivateLicenseATRResultPresModel activateLicenseAtr(ActivateLicenseATRParamsPresModel request) throws MinervaRuntimeException {
        return null;
    }

    default ActivateTrialResultPresModel activateTrial() throws MinervaRuntimeException {
        return null;
    }

    default RegisterLicenseResultPresModel registerLicense(RegisterLicenseParamsPresModel request) throws MinervaRuntimeException {
        return null;
    }

    default ResyncLicensesResultPresModel resyncLicenses() throws MinervaRuntimeException {
        return null;
    }

    default RegistrationInfoResultPresModel getLastRegistrationInfo() throws MinervaRuntimeException {
        return null;
    }

    default LookupMultipleEntitlementsResultPresModel lookupMultipleEntitlements() throws MinervaRuntimeException {
        return null;
    }

    default GetLicenseStateResultPresModel getLicenseState() throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null, not an empty list, whatever group or disabled class names are
     * passed.
     */
    default ConnectorList getConnectors(FlowEditSession session, int connectorTypeGroup, List<String> disabledConnectionsClassNames) throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null and never invokes onStartCallback. slowSearchTables behaves the
     * same way.
     */
    default List<String> slowSearchSchemas(FlowEditSession session, String connectionId, String searchTerm, MetadataSearchType searchType, OnStartCallback onStartCallback) throws MinervaRuntimeException {
        return null;
    }

    default List<Table> slowSearchTables(FlowEditSession session, String connectionId, String schema, String searchTerm, MetadataSearchType searchType, OnStartCallback onStartCallback) throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null rather than an empty list of credentials.
     */
    default List<OAuthCredential> listOAuthCredentialsDesktop(FlowEditSession flowEditSession) throws MinervaRuntimeException {
        return null;
    }

    default void cancelAuthenticationDesktop(FlowEditSession flowEditSession) throws MinervaRuntimeException {
    }

    /**
     * The default returns null.
     */
    default List<Keychain> getKeychain(FlowEditSession flowEditSession) throws MinervaRuntimeException {
        return null;
    }

    /**
     * The default returns null whatever connection, table or column is named.
     */
    default ColumnMetadata getColumnMetadata(FlowEditSession flowEditSession, String connectionId, Map<String, String> connectionAttributes, String tableName, String columnName) {
        return null;
    }

    /**
     * The listWarehouses, listDatabases, listSchemas and listTables defaults all return null and
     * never call onStartCallback.
     */
    default List<String> listWarehouses(FlowEditSession flowEditSession, String connectionId, OnStartCallback onStartCallback) {
        return null;
    }

    default List<String> listDatabases(FlowEditSession flowEditSession, String connectionId, OnStartCallback onStartCallback) {
        return null;
    }

    default List<String> listSchemas(FlowEditSession flowEditSession, String connectionId, String warehouse, String database, OnStartCallback onStartCallback) {
        return null;
    }

    default List<Table> listTables(FlowEditSession flowEditSession, String connectionId, String warehouse, String database, String schema, OnStartCallback onStartCallback) {
        return null;
    }

    /**
     * The default returns null, not an empty map, so callers must check for null before reading
     * attributes.
     */
    default Map<String, String> getConnectionAttributes(FlowEditSession flowEditSession, String connectionId, String warehouse, String database, String schema) {
        return null;
    }

    /**
     * The default ignores the LoadCsv node and file name and returns null.
     */
    default TextScanMetadata getTextFileMetadata(LoadCsv loadCsv, String sourceFileName, FlowEditSession flowEditSession) {
        return null;
    }

    default ModularConnectionDialog getConnectorDialogDefinition(GetConnectionSettingsParamsPresModel params, FlowEditSession session) {
        return null;
    }

    /**
     * The default returns null.
     */
    default VariablePromptDialog getPromptDialogVariablesInfo(FlowEditSession flowEditSession, String connectionId, Map<String, String> connectionAttributes, String table) {
        return null;
    }

    default GetConnectionSettingsResultPresModel getConnectionSettings(GetConnectionSettingsParamsPresModel params, FlowEditSession session) {
        return null;
    }

    /**
     * Abstract, unlike removeConnection below, whose default is a no-op. Every implementation must
     * therefore be able to clear all of a session's connections.
     */
    void removeAllConnections(FlowEditSession session);

    /**
     * The default does nothing, so a single connection stays in place unless an implementation
     * overrides this.
     */
    default void removeConnection(FlowEditSession flowEditSession, String connectionId) {
    }

    /**
     * The default returns false, so without an override no data source is reported as having a
     * user reference.
     */
    default boolean doesDataSourceHaveUserReference(FlowEditSession session, String connectionId, Map<String, String> connectionAttrs) {
        return false;
    }

    /**
     * The default returns null and never invokes onStartCallback, whether or not customSql is
     * given.
     */
    default List<TableField> listTableFields(String connectionId, String table, String customSql, Map<String, String> connectionAttributes, FlowEditSession flowEditSession, OnStartCallback onStartCallback) {
        return null;
    }

    default Constraint listConstraints(FlowEditSession flowEditSession, String connectionId, String database, String table, String customSQL, OnStartCallback onStartCallback) {
        return null;
    }

    /**
     * The default returns null rather than an empty function list.
     */
    default List<ExpressionFunction> listFedEngineFunctions(FlowEditSession flowEditSession, OnStartCallback onStartCallback) {
        return null;
    }

    /**
     * The connectDialog, connectToServer and clone defaults all return null, so callers must check
     * for null before reading a connection result.
     */
    default ConnectToServerResultPresModel connectDialog(FlowEditSession flowEditSession, ConnectDialogParamsPresModel params) {
        return null;
    }

    default ConnectToServerResultPresModel connectToServer(FlowEditSession flowEditSession, String connectionId, Map<String, String> settings) {
        return null;
    }

    default ConnectToServerResultPresModel cloneConnection(FlowEditSession flowEditSession, String originalConnectionId, String newConnectionId, Map<String, String> modifiedSettings) {
        return null;
    }

    default ConnectToServerResultPresModel cloneConnectionWithVariableRelationXml(FlowEditSession flowEditSession, String originalConnectionId, String newConnectionId, Map<String, String> modifiedSettings, String variablesXmlContent, String relationXmlContent) {
        return null;
    }

    /**
     * The default discards the attributes map without storing it.
     */
    default void updateSessionAttributes(FlowEditSession flowEditSession, Map<String, String> sessionAttributes) {
    }
}
