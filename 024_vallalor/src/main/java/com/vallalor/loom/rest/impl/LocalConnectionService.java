/*
 * Sends connection requests to the process-wide native API, which is fetched from its singleton on
 * every call. Calls that carry connection attributes first pass them through resolve. resolve
 * copies the map, rewrites draft-relative file paths with resolvers built for the caller's
 * session, and, when a key-pair resolver is configured, fills in key-pair sign-in attributes; the
 * native API gets that copy. Results of connect, connect-dialog and clone calls then go through
 * sanitized, which rewrites their error texts in place for a locale. editConnection removes the
 * connection before connecting again with the same params, and most other methods forward their
 * arguments unchanged.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.connections.KeyPairAuthResolver;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;
import com.vallalor.loom.lang.files.DocumentRelativePathRewriter;
import com.vallalor.loom.nativeApi.INativeApi;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.AppVersionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectDialogParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectionErrorPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetAppVersionInfoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetConnectionSettingsParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetConnectionSettingsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.HandleCrashDumpRequestPresModel;
import com.vallalor.loom.nativeapi.presmodels.ListServerObjectsParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ListServerObjectsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.NewCrashDumpExistsResponsePresModel;
import com.vallalor.loom.nativeapi.presmodels.VariablePromptDialogParamsPresModel;
import com.vallalor.loom.rest.api.ErrorSanitizer;
import com.vallalor.loom.rest.services.ConnectionService;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.protobuf.MetadataSearchType;
import com.vallalor.minerva.utils.AutoLoginToTableauServerResponse;
import com.vallalor.minerva.utils.ConnectorList;
import com.vallalor.minerva.utils.Keychain;
import com.vallalor.minerva.utils.OnStartCallback;
import com.vallalor.minerva.utils.Table;
import com.vallalor.minerva.utils.promptvariable.VariablePromptDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The connection service of the local data service: every call goes to the native API (the Minerva
 * data service) of the session. Connection attributes that name draft files are resolved to this
 * machine's paths first, key-pair sign-ins get their attributes completed, and error texts that
 * reach the client are sanitized.
 */
public class LocalConnectionService implements ConnectionService {

    /**
     * Builds, per session, the resolver that resolve hands to the path rewriter so draft-relative
     * file paths become paths on this machine.
     */
    private final RelativePathResolverFactory relativePathResolverFactory;
    /**
     * Builds, per session, the key retriever passed to the path rewriter along with the path
     * resolver.
     */
    private final EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory;
    /**
     * May be null; sanitized then returns error texts exactly as the native API produced them.
     */
    private final ErrorSanitizer errorSanitizer;
    /**
     * May be null; resolve then skips the key-pair step and sends only the path-rewritten
     * attributes.
     */
    private final KeyPairAuthResolver keyPairAuthResolver;

    public LocalConnectionService(@Nonnull RelativePathResolverFactory relativePathResolverFactory,
                                  @Nonnull EncryptionKeyRetrieverFactory encryptionKeyRetrieverFactory,
                                  ErrorSanitizer errorSanitizer,
                                  KeyPairAuthResolver keyPairAuthResolver) {
        this.relativePathResolverFactory = relativePathResolverFactory;
        this.encryptionKeyRetrieverFactory = encryptionKeyRetrieverFactory;
        this.errorSanitizer = errorSanitizer;
        this.keyPairAuthResolver = keyPairAuthResolver;
    }

    /**
     * Looked up on each call instead of being kept in a field, so each call uses whatever instance
     * the singleton holds at that moment.
     */
    private static INativeApi nativeApi() {
        return NativeApiSingleton.getInstance();
    }

    @Override
    public GetConnectionSettingsResultPresModel getConnectionSettings(SqlConnection connection, FlowEditSession flowEditSession) {
        GetConnectionSettingsParamsPresModel params = new GetConnectionSettingsParamsPresModel();
        // The stored connection's id and its attributes, read under the empty parameter scope,
        // form the native request; the attributes are resolved like any other attribute map.
        params.connectionId = connection.getId();
        params.connectionAttributes = resolve(params.connectionId,
                connection.getConnectionAttributes(ParameterScope.EMPTY), flowEditSession);
        // Unlike the connect and clone calls, this result goes back without sanitizing.
        return nativeApi().getConnectionSettings(params, flowEditSession);
    }

    @Override
    public ConnectToServerResultPresModel connectToServer(ConnectToServerParamsPresModel params,
                                                          FlowEditSession flowEditSession, Locale locale) {
        // resolve works on a copy, so the caller's params.connectionAttributes stays unchanged and
        // the native connect receives the resolved copy.
        HashMap<String, String> attributes = resolve(params.connectionId, params.connectionAttributes, flowEditSession);
        // The caller's locale is used to sanitize the error texts of the native result.
        return sanitized(nativeApi().connectToServer(flowEditSession, params.connectionId, attributes), locale);
    }

    @Override
    public ConnectToServerResultPresModel connectDialog(ConnectDialogParamsPresModel params, FlowEditSession flowEditSession) {
        // The dialog params go to the native API as they are, without resolve; error texts are
        // sanitized in the JVM default locale because this call receives no locale.
        return sanitized(nativeApi().connectDialog(flowEditSession, params), Locale.getDefault());
    }

    /**
     * The copy gets a new connection id; the overrides replace the original's attributes, and the
     * caption names the copy.
     */
    @Override
    public ConnectToServerResultPresModel cloneConnection(String connectionId, String connectionCaption,
                                                          Map<String, String> attributeOverrides,
                                                          FlowEditSession flowEditSession, Locale locale) {
        // resolve copies the overrides, or starts from an empty map when they are null, so putting
        // the caption below never changes the caller's map.
        HashMap<String, String> overrides = resolve(connectionId, attributeOverrides, flowEditSession);
        // A given caption replaces any "caption" key already in the overrides; a null caption
        // leaves the overrides' own caption, if any, in place.
        if (connectionCaption != null) {
            overrides.put("caption", connectionCaption);
        }
        // The copy's id is a random UUID made here, so two clone calls with identical arguments
        // still create two separate connections.
        return sanitized(nativeApi().cloneConnection(flowEditSession, connectionId, UUID.randomUUID().toString(), overrides), locale);
    }

    /**
     * The attributes of the connection narrowed to the requested warehouse, database and schema.
     */
    @Override
    public ListServerObjectsResultPresModel listServerObjects(ListServerObjectsParamsPresModel params,
                                                              ConnectionInfoPresModel connectionInfo,
                                                              FlowEditSession flowEditSession) {
        ListServerObjectsResultPresModel result = new ListServerObjectsResultPresModel();
        // The result echoes the request's connection id and the connection info passed in; only
        // the attributes come from the native API.
        result.connectionId = params.connectionId;
        result.connectionInfo = connectionInfo;
        // The native API is asked for the attributes under the requested warehouse, database and
        // schema; the request's own attributes are neither resolved nor sent.
        Map<String, String> attributes = nativeApi().getConnectionAttributes(flowEditSession, params.connectionId,
                params.warehouse, params.database, params.schema);
        // A null native answer falls back to the request's own attributes unchanged; otherwise the
        // returned map is copied into a new HashMap for the result.
        result.connectionAttributes = attributes == null ? params.connectionAttributes : new HashMap<>(attributes);
        return result;
    }

    @Override
    public ConnectToServerResultPresModel editConnection(ConnectToServerParamsPresModel params, FlowEditSession flowEditSession) {
        // Removing first means the reconnect below starts with no connection under this id, and
        // because it reuses the same params the connection keeps its id.
        nativeApi().removeConnection(flowEditSession, params.connectionId);
        // The JVM default locale is used because an edit call carries no locale; connectToServer
        // also resolves the attributes and sanitizes the result.
        return connectToServer(params, flowEditSession, Locale.getDefault());
    }

    @Override
    public void removeConnection(String connectionId, FlowEditSession flowEditSession) {
        nativeApi().removeConnection(flowEditSession, connectionId);
    }

    @Override
    public void removeAllConnections(FlowEditSession flowEditSession) {
        nativeApi().removeAllConnections(flowEditSession);
    }

    @Override
    public List<Keychain> getKeychain(FlowEditSession flowEditSession) {
        return nativeApi().getKeychain(flowEditSession);
    }

    @Override
    public String getLatestAccessToken(FlowEditSession flowEditSession, String serverHost, String clientId, String deviceId,
                                       String connectionId, String userId) throws MinervaRuntimeException {
        return nativeApi().getLatestAccessToken(flowEditSession, connectionId, clientId, null, serverHost, null);
    }

    @Override
    public void setUpWorkgroupConnection(FlowEditSession flowEditSession, String serverUrl, String siteName,
                                         String workgroupUsername, String workgroupSssId, String workgroupSsFUserId,
                                         String plainTextCookie, String accessToken, String refreshToken) {
        nativeApi().setUpWorkgroupConnection(flowEditSession, accessToken, refreshToken, serverUrl, siteName,
                workgroupSsFUserId, workgroupUsername, null, null);
    }

    @Override
    public void removeWorkgroupConnection(FlowEditSession flowEditSession) {
        nativeApi().removeWorkgroupConnection(flowEditSession);
    }

    @Override
    public AutoLoginToTableauServerResponse attemptAutoLoginToTableauServer(FlowEditSession flowEditSession) {
        return nativeApi().attemptAutoLoginToTableauServer(flowEditSession);
    }

    @Override
    public List<String> slowSearchSchemas(FlowEditSession flowEditSession, String connectorName, String connectionId,
                                          MetadataSearchType content, OnStartCallback onStart) {
        // The native call takes the connection id before the connector name, which is the reverse
        // of this method's parameter order.
        return nativeApi().slowSearchSchemas(flowEditSession, connectionId, connectorName, content, onStart);
    }

    @Override
    public List<Table> slowSearchTables(FlowEditSession flowEditSession, String connectorName, String connectionId,
                                        String schema, MetadataSearchType content, OnStartCallback onStart) {
        // In the native call the schema comes between the connection id and the connector name, so
        // the order differs from this method's parameters.
        return nativeApi().slowSearchTables(flowEditSession, connectionId, schema, connectorName, content, onStart);
    }

    @Override
    public VariablePromptDialog getPromptDialogVariablesInfo(VariablePromptDialogParamsPresModel params, FlowEditSession session) {
        // The prompt-dialog lookup resolves the attributes the same way connectToServer does, so
        // file paths and key-pair fields match what a connect would send.
        return nativeApi().getPromptDialogVariablesInfo(session, params.connectionId,
                resolve(params.connectionId, params.connectionAttributes, session), params.tableName);
    }

    @Override
    public AppVersionInfoPresModel getAppVersionInfo(GetAppVersionInfoParamsPresModel presModel) {
        return nativeApi().getAppVersionInfo(presModel);
    }

    @Override
    public ConnectorList getConnectors(FlowEditSession session, int prepConnectorTypes, List<String> audiences) {
        return nativeApi().getConnectors(session, prepConnectorTypes, audiences);
    }

    @Override
    public NewCrashDumpExistsResponsePresModel newCrashDumpExists() {
        return nativeApi().newCrashDumpExists();
    }

    @Override
    public void handleAvailableCrashDumps(HandleCrashDumpRequestPresModel handleCrashDumpRequestPresModel) {
        nativeApi().handleAvailableCrashDumps(handleCrashDumpRequestPresModel);
    }

    /**
     * A copy of the attributes with draft-relative file paths resolved for this machine and the
     * key-pair sign-in attributes filled in.
     */
    private HashMap<String, String> resolve(String connectionId, Map<String, String> attributes, FlowEditSession session) {
        // The rewrite and key-pair steps below change only this copy; a null input gives an empty
        // map that still passes through both steps.
        HashMap<String, String> resolved = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        // The path resolver and key retriever are created from the session on each call, so each
        // request is rewritten against its own session.
        DocumentRelativePathRewriter.rewriteConnectionAttributes(connectionId, resolved,
                relativePathResolverFactory.create(session), encryptionKeyRetrieverFactory.create(session));
        if (keyPairAuthResolver != null) {
            keyPairAuthResolver.updateConnectionAttrsForKeyPairAuth(resolved);
        }
        return resolved;
    }

    private ConnectToServerResultPresModel sanitized(ConnectToServerResultPresModel result, Locale locale) {
        // Nothing is done without a result, an error in it, or a sanitizer; otherwise the error
        // object is modified in place and the same result instance is returned.
        if (result != null && result.error != null && errorSanitizer != null) {
            ConnectionErrorPresModel error = result.error;
            error.headline = errorSanitizer.sanitize(error.headline, locale);
            error.driverErrorMessage = errorSanitizer.sanitize(error.driverErrorMessage, locale);
            // The details array is rewritten element by element in its own slots; a null array is
            // left as it is.
            if (error.details != null) {
                for (int i = 0; i < error.details.length; i++) {
                    error.details[i] = errorSanitizer.sanitize(error.details[i], locale);
                }
            }
        }
        return result;
    }
}
