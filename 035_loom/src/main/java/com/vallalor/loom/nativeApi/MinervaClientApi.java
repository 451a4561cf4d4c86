/*
 * Translates a flow-editing session's native API calls into blocking gRPC requests on the Minerva
 * service, and turns the replies back into the pres models and utility types callers expect. Each
 * public method builds a request in which null strings are sent as empty and null map entries are
 * dropped. It runs the request through call(), which takes the channel GrpcChannel holds for the
 * session and wraps gRPC status failures, then hands the reply's error info to MinervaErrorHandler
 * before reading any other field. Service-wide calls pass a null session and an empty
 * LicenseStateRequest. Query results arrive as a stream of batches that toColumnSet rebuilds as
 * flatbuffer column sets for the select callback.
 */
package com.vallalor.loom.nativeApi;

import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateParamsPresModel;
import com.vallalor.loom.nativeapi.enums.LicenseState;
import com.vallalor.loom.nativeapi.presmodels.AuthenticateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.LicenseStateInfoPresModel;
import com.vallalor.minerva.exceptions.MinervaErrorHandler;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.grpc.GrpcChannel;
import com.vallalor.minerva.grpc.MinervaSession;
import com.vallalor.minerva.protobuf.AccessTokenRequest;
import com.vallalor.minerva.protobuf.AccessTokenResponse;
import com.vallalor.minerva.protobuf.AuthenticateRequest;
import com.vallalor.minerva.protobuf.AuthenticateResponse;
import com.vallalor.minerva.protobuf.InitSessionRequest;
import com.vallalor.minerva.protobuf.InitSessionResponse;
import com.vallalor.minerva.protobuf.LicenseStateRequest;
import com.vallalor.minerva.protobuf.LicenseStateResponse;
import com.vallalor.minerva.protobuf.MinervaServiceGrpc;
import com.vallalor.minerva.protobuf.SessionRequest;
import com.vallalor.minerva.protobuf.StatusResponse;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.protobuf.ByteString;
import com.vallalor.data.flatbuffer.Column;
import com.vallalor.data.flatbuffer.ColumnSet;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.lang.api.types.ExpressionFunction;
import com.vallalor.loom.nativeapi.presmodels.ConnectToServerResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ConnectionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.TableEnumerationPresModel;
import com.vallalor.loom.nativeapi.presmodels.SelectIntoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.WaitForAsyncRequestResultPresModel;
import com.vallalor.minerva.protobuf.CancelQueryRequest;
import com.vallalor.minerva.protobuf.CloneConnectionRequest;
import com.vallalor.minerva.protobuf.ConnectRequest;
import com.vallalor.minerva.protobuf.ConnectResponse;
import com.vallalor.minerva.protobuf.ConnectionRequest;
import com.vallalor.minerva.protobuf.DropTableRequest;
import com.vallalor.minerva.protobuf.FieldInfo;
import com.vallalor.minerva.protobuf.FunctionDefinition;
import com.vallalor.minerva.protobuf.HealthReply;
import com.vallalor.minerva.protobuf.KeychainReply;
import com.vallalor.minerva.protobuf.ListFunctionsResponse;
import com.vallalor.minerva.protobuf.ListTablesResponse;
import com.vallalor.minerva.protobuf.QueryRequest;
import com.vallalor.minerva.protobuf.ResultBatch;
import com.vallalor.minerva.protobuf.ResultColumn;
import com.vallalor.minerva.protobuf.SelectIntoReply;
import com.vallalor.minerva.protobuf.SelectIntoRequest;
import com.vallalor.minerva.protobuf.TableFieldsRequest;
import com.vallalor.minerva.protobuf.TableFieldsResponse;
import com.vallalor.minerva.protobuf.TableInfo;
import com.vallalor.minerva.protobuf.TextFileMetadataResponse;
import com.vallalor.minerva.protobuf.TextFileRequest;
import com.vallalor.minerva.utils.HighWatermarkCallback;
import com.vallalor.minerva.utils.Keychain;
import com.vallalor.minerva.utils.NextResultCallback;
import com.vallalor.minerva.utils.OnStartCallback;
import com.vallalor.minerva.utils.Table;
import com.vallalor.minerva.utils.TableField;
import com.vallalor.minerva.utils.TextScanColumnMetadata;
import com.vallalor.minerva.utils.TextScanMetadata;

import com.vallalor.loom.nativeapi.presmodels.AppVersionInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.EntitlementInfoPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetAppVersionInfoParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetTableauDesktopInfoResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.LookupMultipleEntitlementsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.NewCrashDumpExistsResponsePresModel;
import com.vallalor.loom.nativeapi.presmodels.RegistrationInfoResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.TableauDesktopVersionPresModel;
import com.vallalor.minerva.protobuf.AppVersionReply;
import com.vallalor.minerva.protobuf.CrashDumpReply;
import com.vallalor.minerva.protobuf.DesktopInfoReply;
import com.vallalor.minerva.protobuf.Entitlement;
import com.vallalor.minerva.protobuf.EntitlementsReply;
import com.vallalor.minerva.protobuf.RegistrationInfoReply;
import com.vallalor.minerva.utils.AppVersionInfo;
import com.vallalor.minerva.utils.TableauDesktopInfo;

import io.grpc.StatusRuntimeException;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The native API over gRPC to the Minerva data service: each call goes to the server the session is
 * assigned to (GrpcChannel), and a failure the service reports is raised by MinervaErrorHandler.
 * Calls the service does not offer keep the interface's defaults.
 */
public class MinervaClientApi implements INativeApi {

    /**
     * Sends the command and its arguments under the session's id and returns the session id taken
     * from the reply, not the one that was sent.
     */
    @Override
    public String initSession(FlowEditSession session, String command, String args) throws MinervaRuntimeException {
        // A null command or null arguments go as empty strings, because protobuf string setters
        // reject null.
        InitSessionRequest request = InitSessionRequest.newBuilder()
                .setSessionId(sessionId(session))
                .setCommand(nullToEmpty(command))
                .setArgs(nullToEmpty(args))
                .build();
        InitSessionResponse response = call(session, stub -> stub.initSession(request));
        // The error check comes before the reply is read, so a failed start raises instead of
        // returning the reply's empty id.
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        return response.getSessionId();
    }

    @Override
    public AuthenticateResultPresModel authenticate(FlowEditSession session, AuthenticateParamsPresModel params)
            throws MinervaRuntimeException {
        // The builder stays open so the attribute map can be added only when present, before
        // build() runs inside the call.
        AuthenticateRequest.Builder request = AuthenticateRequest.newBuilder()
                .setSessionId(sessionId(session))
                .setProvider(nullToEmpty(params.provider))
                .setShouldReturnAccessToken(params.shouldReturnAccessToken);
        // With no attribute map the request carries none; a present map goes in whole through the
        // builder's own putAll, not through the filtering putAll helper of this class.
        if (params.connectionAttributes != null) {
            request.putAllConnectionAttributes(params.connectionAttributes);
        }
        AuthenticateResponse response = call(session, stub -> stub.authenticate(request.build()));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        AuthenticateResultPresModel result = new AuthenticateResultPresModel();
        result.accessToken = response.getAccessToken();
        // Copied into a HashMap so the caller gets a map it can change, separate from the reply's
        // read-only protobuf map.
        result.oAuthMatchingAttributes = new HashMap<>(response.getOauthMatchingAttributesMap());
        return result;
    }

    /**
     * Each of the five strings is sent as empty when null; the reply's token is returned as it is,
     * so an unset token comes back as an empty string rather than null.
     */
    @Override
    public String getLatestAccessToken(FlowEditSession session, String connectionId, String clientId,
                                       String refreshToken, String server, String site) throws MinervaRuntimeException {
        AccessTokenRequest request = AccessTokenRequest.newBuilder()
                .setSessionId(sessionId(session))
                .setConnectionId(nullToEmpty(connectionId))
                .setClientId(nullToEmpty(clientId))
                .setRefreshToken(nullToEmpty(refreshToken))
                .setServer(nullToEmpty(server))
                .setSite(nullToEmpty(site))
                .build();
        AccessTokenResponse response = call(session, stub -> stub.getLatestAccessToken(request));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        return response.getAccessToken();
    }

    @Override
    public void removeSession(FlowEditSession session) throws MinervaRuntimeException {
        StatusResponse response = call(session, stub -> stub.removeSession(sessionRequest(session)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        // The session is dropped from GrpcChannel only after the service confirms removal; a
        // reported failure throws first and keeps the assignment, so a retry still reaches the
        // same server.
        GrpcChannel.getInstance().removeSessionId(minervaSession(session));
    }

    @Override
    public void removeAllConnections(FlowEditSession session) {
        // Unlike removeSession, this leaves the session's GrpcChannel assignment untouched; only a
        // reported failure changes the outcome, by raising.
        StatusResponse response = call(session, stub -> stub.removeAllConnections(sessionRequest(session)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
    }

    /**
     * The licence the data service holds.
     */
    @Override
    public GetLicenseStateResultPresModel getLicenseState() throws MinervaRuntimeException {
        // A null session means no session id is sent, and call() asks GrpcChannel for the channel
        // of a null session; the empty default request carries no fields.
        LicenseStateResponse response = call(null, stub -> stub.getLicenseState(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, response.getErrorInfo());
        LicenseStateInfoPresModel info = new LicenseStateInfoPresModel();
        // The numeric state is turned into the enum by LicenseState.forValue; the two flags are
        // copied as they are.
        info.licenseState = LicenseState.forValue(response.getLicenseState());
        info.allowsFlows = response.getAllowsFlows();
        info.needRegistration = response.getNeedRegistration();
        GetLicenseStateResultPresModel result = new GetLicenseStateResultPresModel();
        result.licenseStateInfo = info;
        return result;
    }

    /**
     * The calc functions the data engine evaluates, as the service lists them.
     */
    @Override
    public List<ExpressionFunction> listFedEngineFunctions(FlowEditSession session, OnStartCallback onStartCallback) {
        // The start callback fires before the request is sent, so its timestamp marks when the
        // call began, not when the list arrived.
        started(onStartCallback);
        ListFunctionsResponse response = call(session, stub -> stub.listFedEngineFunctions(sessionRequest(session)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        List<ExpressionFunction> functions = new ArrayList<>();
        for (FunctionDefinition f : response.getFunctionsList()) {
            // An empty engine-side function name becomes null, because proto3 reads an unset
            // string as empty; every other field is passed through unchanged.
            functions.add(new ExpressionFunction(f.getName(), emptyToNull(f.getMinervaFunctionName()), f.getGroup(),
                    f.getReturnType(), f.getParamTypesList(), f.getIsAggregate(), f.getIsTableCalc(), f.getIsAnalytic(),
                    f.getIsVarArgs()));
        }
        return functions;
    }

    @Override
    public ConnectToServerResultPresModel connectToServer(FlowEditSession session, String connectionId,
                                                          Map<String, String> settings) {
        // Null keys or values in the settings are dropped by putAll; the reply, including its
        // error check, is read by connectResult.
        ConnectRequest.Builder request = ConnectRequest.newBuilder()
                .setSessionId(sessionId(session)).setConnectionId(nullToEmpty(connectionId));
        putAll(request::putConnectionAttributes, settings);
        return connectResult(session, call(session, stub -> stub.connectToServer(request.build())));
    }

    @Override
    public ConnectToServerResultPresModel cloneConnection(FlowEditSession session, String originalConnectionId,
                                                          String newConnectionId, Map<String, String> modifiedSettings) {
        // The original and new ids go out together with only the changed attributes; as in
        // connectToServer, the error check and reply mapping happen in connectResult.
        CloneConnectionRequest.Builder request = CloneConnectionRequest.newBuilder()
                .setSessionId(sessionId(session))
                .setOriginalConnectionId(nullToEmpty(originalConnectionId))
                .setNewConnectionId(nullToEmpty(newConnectionId));
        putAll(request::putModifiedAttributes, modifiedSettings);
        return connectResult(session, call(session, stub -> stub.cloneConnection(request.build())));
    }

    @Override
    public void removeConnection(FlowEditSession session, String connectionId) {
        // No database or schema is passed, so connectionRequest sends both as empty strings.
        StatusResponse response = call(session, stub -> stub.removeConnection(connectionRequest(session, connectionId, null, null)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
    }

    @Override
    public Map<String, String> getConnectionAttributes(FlowEditSession session, String connectionId, String warehouse,
                                                       String database, String schema) {
        // Reuses the connect reply type but reads only its attribute map, copied into a HashMap
        // once the error check has passed.
        ConnectResponse response = call(session,
                stub -> stub.getConnectionAttributes(connectionRequest(session, connectionId, database, schema)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        return new HashMap<>(response.getConnectionAttributesMap());
    }

    @Override
    public List<Table> listTables(FlowEditSession session, String connectionId, String warehouse, String database,
                                  String schema, OnStartCallback onStartCallback) {
        // The start callback fires before the request goes out, as in the other listing calls.
        started(onStartCallback);
        ListTablesResponse response = call(session,
                stub -> stub.listTables(connectionRequest(session, connectionId, database, schema)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        // Tables are mapped by tables(), which fills both caption positions of each Table from the
        // same caption.
        return tables(response.getTablesList());
    }

    @Override
    public List<TableField> listTableFields(String connectionId, String table, String customSql,
                                            Map<String, String> connectionAttributes, FlowEditSession session,
                                            OnStartCallback onStartCallback) {
        started(onStartCallback);
        // A null table or null custom SQL is sent as an empty string, as is a null connection id.
        TableFieldsRequest.Builder request = TableFieldsRequest.newBuilder()
                .setSessionId(sessionId(session)).setConnectionId(nullToEmpty(connectionId))
                .setTable(nullToEmpty(table)).setCustomSql(nullToEmpty(customSql));
        putAll(request::putConnectionAttributes, connectionAttributes);
        TableFieldsResponse response = call(session, stub -> stub.listTableFields(request.build()));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        List<TableField> fields = new ArrayList<>();
        for (FieldInfo f : response.getFieldsList()) {
            // Each FieldInfo fills a TableField with its name in three positions and its ordinal
            // in two, with 0L and null in the slots the reply does not supply.
            fields.add(new TableField(f.getOrdinal(), f.getName(), f.getDataType(), f.getCollation(), 0L,
                    f.getContainsNull(), f.getName(), f.getOrdinal(), f.getRemoteType(), null, f.getName()));
        }
        return fields;
    }

    @Override
    public TextScanMetadata getTextFileMetadata(LoadCsv loadCsv, String sourceFileName, FlowEditSession session) {
        Map<String, String> attributes = loadCsv.getConnectionAttributes(ParameterScope.EMPTY);
        // A directory attribute from the load settings comes first; a null attribute map counts as
        // having no directory.
        String directory = attributes == null ? null : attributes.get("directory");
        // Without one, the directory is taken from the file name's parent: for /data/in/sales.csv
        // it becomes /data/in, while a bare sales.csv has no parent and the directory goes as an
        // empty string.
        if (directory == null && sourceFileName != null && new File(sourceFileName).getParent() != null) {
            directory = new File(sourceFileName).getParent();
        }
        // Separator, text qualifier and character set are each read in the empty parameter scope
        // and sent as an empty string when the setting is absent.
        TextFileRequest request = TextFileRequest.newBuilder()
                .setSessionId(sessionId(session))
                .setDirectory(nullToEmpty(directory))
                .setFilename(nullToEmpty(sourceFileName))
                .setColumnDelimiter(loadCsv.getSeparator() == null ? "" : nullToEmpty(String.valueOf(loadCsv.getSeparator().getValue(ParameterScope.EMPTY))))
                .setTextQuoteCharacter(loadCsv.getTextQualifier() == null ? "" : nullToEmpty(loadCsv.getTextQualifier().getValue(ParameterScope.EMPTY)))
                .setCharacterSet(loadCsv.getCharSet() == null ? "" : nullToEmpty(loadCsv.getCharSet().getValue(ParameterScope.EMPTY)))
                .build();
        TextFileMetadataResponse response = call(session, stub -> stub.getTextFileMetadata(request));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        List<TextScanColumnMetadata> columns = new ArrayList<>();
        for (FieldInfo f : response.getColumnsList()) {
            // The service's numeric type code is looked up in TEXT_TYPES, and a code the map
            // lacks, such as 6, falls back to String; the long ordinal is narrowed to int.
            columns.add(new TextScanColumnMetadata(f.getName(), TEXT_TYPES.getOrDefault(f.getDataType(),
                    TextScanColumnMetadata.DataType.String), f.getCollation(), (int) f.getOrdinal(), false));
        }
        // File name, delimiter, quote character, locale, character set and header row count are
        // all the reply's values, not the ones sent in the request.
        return new TextScanMetadata(response.getFilename(), response.getColumnDelimiter(),
                response.getTextQuoteCharacter(), response.getLocale(), response.getCharacterSet(),
                response.getNumberOfHeaderRows(), columns);
    }

    /**
     * Maps the numeric column type codes of a text file to scan types; Map.of makes it immutable,
     * and only codes 0 to 5 and 7 are present.
     */
    private static final Map<Long, TextScanColumnMetadata.DataType> TEXT_TYPES = Map.of(
            0L, TextScanColumnMetadata.DataType.Integer, 1L, TextScanColumnMetadata.DataType.Real,
            2L, TextScanColumnMetadata.DataType.String, 3L, TextScanColumnMetadata.DataType.DateTime,
            4L, TextScanColumnMetadata.DataType.Boolean, 5L, TextScanColumnMetadata.DataType.Date,
            7L, TextScanColumnMetadata.DataType.Spatial);

    /**
     * Runs the query and hands each batch of rows to the callback as a flatbuffer column set.
     *
     * @return the number of rows read
     */
    @SuppressWarnings("unchecked")
    @Override
    public long selectAsync(FlowEditSession session, String queryText, File tdsFile, String tdsContent,
                            OnStartCallback onStartCallback, NextResultCallback selectCallback, int chunkSize,
                            ByteString lqProtobuf, String relationText) {
        // The request is built before the start callback fires; the relation text travels in the
        // description field and the chunk size is passed as given.
        QueryRequest request = QueryRequest.newBuilder().setSessionId(sessionId(session))
                .setQueryText(nullToEmpty(queryText)).setTdsContent(nullToEmpty(tdsContent)).setChunkSize(chunkSize)
                .setDescription(nullToEmpty(relationText)).build();
        started(onStartCallback);
        // The whole stream is read inside call(), so a gRPC failure raised while iterating, not
        // only one raised when the call opens, is also wrapped as MinervaRuntimeException.
        return call(session, stub -> {
            long rows = 0;
            Iterator<ResultBatch> batches = stub.select(request);
            while (batches.hasNext()) {
                ResultBatch batch = batches.next();
                // Each batch carries its own error info; a failure reported mid-stream raises at
                // once, after the earlier batches have already reached the callback.
                MinervaErrorHandler.ThrowOnFailure(minervaSession(session), batch.getErrorInfo());
                // A batch without columns adds no rows and never reaches the callback.
                if (batch.getColumnsCount() == 0) {
                    continue;
                }
                // Rows are counted by the length of the first column's nulls list, one entry per
                // row; a batch of 3 columns and 250 rows adds 250, not 750.
                rows += batch.getColumns(0).getNullsCount();
                selectCallback.process(toColumnSet(batch));
            }
            return rows;
        });
    }

    @Override
    public WaitForAsyncRequestResultPresModel selectIntoAsync(FlowEditSession session, SelectIntoParamsPresModel params,
                                                              String tdsContent, OnStartCallback onStartCallback,
                                                              HighWatermarkCallback callback, int rowsPerBatch,
                                                              ByteString lqProtobuf, boolean shouldUseQueryCache,
                                                              String relationText, Map<String, String> selectIntoOptions) {
        // Query text, description, serial column name and output tds file are each sent as an
        // empty string when null.
        SelectIntoRequest.Builder request = SelectIntoRequest.newBuilder()
                .setSessionId(sessionId(session))
                .setQueryText(nullToEmpty(params.inputAqlText)).setTdsContent(nullToEmpty(tdsContent))
                .setDescription(nullToEmpty(params.description)).setSerialColumnName(nullToEmpty(params.serialColumnName))
                .setOutputTdsFile(nullToEmpty(params.outputTdsFile));
        // Both attribute maps pass through putAll, so a null map or a null key or value adds
        // nothing.
        putAll(request::putConnectionAttributes, params.connectionAttributes);
        putAll(request::putRelationAttributes, params.relationAttributes);
        // The pre-output and post-output command arrays are optional; an absent one adds nothing
        // to the request.
        if (params.preOutputCommands != null) {
            request.addAllPreOutputCommands(Arrays.asList(params.preOutputCommands));
        }
        if (params.postOutputCommands != null) {
            request.addAllPostOutputCommands(Arrays.asList(params.postOutputCommands));
        }
        started(onStartCallback);
        // A single blocking call that returns only once the service replies, so the result is read
        // here directly rather than waited for later.
        SelectIntoReply reply = call(session, stub -> stub.selectInto(request.build()));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), reply.getErrorInfo());
        // The high-water mark is reported once, with the final rows-transmitted count, and only
        // when a callback is given.
        if (callback != null) {
            callback.getHighWaterMark(reply.getRowsTransmitted());
        }
        WaitForAsyncRequestResultPresModel result = new WaitForAsyncRequestResultPresModel();
        result.description = reply.getDescription();
        result.rowsTransmitted = reply.getRowsTransmitted();
        // An empty output tds text becomes null; the description and row count are copied as sent.
        result.outputTdsText = emptyToNull(reply.getOutputTdsText());
        return result;
    }

    @Override
    public void cancelQuery(FlowEditSession session, long requestId) {
        // The query is named by its request id within the session; a reported failure raises.
        StatusResponse response = call(session, stub -> stub.cancelQuery(CancelQueryRequest.newBuilder()
                .setSessionId(sessionId(session)).setRequestId(requestId).build()));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
    }

    @Override
    public void dropTable(FlowEditSession session, String schema, String table) {
        // A null schema or null table is sent as an empty string.
        StatusResponse response = call(session, stub -> stub.dropTable(DropTableRequest.newBuilder()
                .setSessionId(sessionId(session)).setSchema(nullToEmpty(schema))
                .setTable(nullToEmpty(table)).build()));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
    }

    /** The service's process id; positive while it is up. */
    @Override
    public int getMinervaHealth() {
        // The empty LicenseStateRequest serves as the parameterless request for this call and the
        // other service-wide calls below.
        HealthReply reply = call(null, stub -> stub.getHealth(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, reply.getErrorInfo());
        // The pid arrives as a long and is narrowed to int.
        return (int) reply.getPid();
    }

    /** The saved credentials of the session's connections. */
    @Override
    public List<Keychain> getKeychain(FlowEditSession session) {
        KeychainReply reply = call(session, stub -> stub.getKeychain(sessionRequest(session)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), reply.getErrorInfo());
        List<Keychain> keychain = new ArrayList<>();
        // Each entry becomes a Keychain with its own HashMap copy of the reply's attribute map.
        reply.getEntriesList().forEach(e -> keychain.add(new Keychain(e.getConnectionId(), new HashMap<>(e.getAttributesMap()))));
        return keychain;
    }

    /** The data service's version, as the app's "about" information. */
    @Override
    public AppVersionInfoPresModel getAppVersionInfo(GetAppVersionInfoParamsPresModel params) {
        AppVersionReply reply = call(null, stub -> stub.getAppVersionInfo(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, reply.getErrorInfo());
        // The reply is first wrapped in AppVersionInfo, whose getters then fill the pres model,
        // with each empty value turned into null.
        AppVersionInfo info = new AppVersionInfo(reply.getAboutVersion(), reply.getBuildDate(), reply.getBuildVersion(),
                reply.getDocumentVersion(), reply.getExternalVersion(), reply.getProductVersion());
        AppVersionInfoPresModel result = new AppVersionInfoPresModel();
        result.appAboutVersion = emptyToNull(info.getAboutVersion());
        result.appBuildDate = emptyToNull(info.getBuildDateVersion());
        result.appBuildVersion = emptyToNull(info.getBuildVersion());
        result.appDocumentVersion = emptyToNull(info.getDocumentVersion());
        result.appExternalVersion = emptyToNull(info.getExternalVersion());
        result.appProductVersion = emptyToNull(info.getProductVersion());
        return result;
    }

    /** The desktop analytics application installed beside the data service: its path and version, or why there is none. */
    @Override
    public GetTableauDesktopInfoResultPresModel getTableauDesktopInfo() {
        DesktopInfoReply reply = call(null, stub -> stub.getDesktopInfo(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, reply.getErrorInfo());
        GetTableauDesktopInfoResultPresModel result = new GetTableauDesktopInfoResultPresModel();
        // The error message is filled whether or not a path came back, and an empty one becomes
        // null.
        result.errorMsg = emptyToNull(reply.getErrorMessage());
        // An empty path means no installation was reported, so the path and version stay unset.
        if (!reply.getPath().isEmpty()) {
            TableauDesktopInfo info = new TableauDesktopInfo(reply.getPath(), reply.getRelease(), reply.getYear(),
                    reply.getDatestamp(), reply.getTimestamp());
            result.tableauPath = info.getTableauPath();
            result.tableauVersion = new TableauDesktopVersionPresModel();
            result.tableauVersion.release = info.getRelease();
            result.tableauVersion.year = info.getYear();
            result.tableauVersion.datestamp = info.getDatestamp();
            result.tableauVersion.timestamp = info.getTimestamp();
        }
        return result;
    }

    @Override
    public NewCrashDumpExistsResponsePresModel newCrashDumpExists() {
        CrashDumpReply reply = call(null, stub -> stub.newCrashDumpExists(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, reply.getErrorInfo());
        NewCrashDumpExistsResponsePresModel result = new NewCrashDumpExistsResponsePresModel();
        // Copies the single flag from the reply once the error check has passed.
        result.newCrashDumpExists = reply.getNewCrashDumpsExist();
        return result;
    }

    /** The product licences the data service holds. */
    @Override
    public LookupMultipleEntitlementsResultPresModel lookupMultipleEntitlements() {
        EntitlementsReply reply = call(null, stub -> stub.lookupEntitlements(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, reply.getErrorInfo());
        List<EntitlementInfoPresModel> entitlements = new ArrayList<>();
        for (Entitlement e : reply.getEntitlementsList()) {
            EntitlementInfoPresModel info = new EntitlementInfoPresModel();
            info.productKey = e.getProductKey();
            info.productName = e.getProductName();
            // An empty expiration date becomes null; key, name and the deactivation flag are
            // copied as sent.
            info.licenseExpirationDate = emptyToNull(e.getExpirationDate());
            info.canDeactivateLicense = e.getCanDeactivate();
            entitlements.add(info);
        }
        LookupMultipleEntitlementsResultPresModel result = new LookupMultipleEntitlementsResultPresModel();
        // An empty reply gives an empty array, not null.
        result.entitlementInfos = entitlements.toArray(new EntitlementInfoPresModel[0]);
        return result;
    }

    /** The fields of the last product registration the data service holds. */
    @Override
    public RegistrationInfoResultPresModel getLastRegistrationInfo() {
        RegistrationInfoReply reply = call(null, stub -> stub.getRegistrationInfo(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, reply.getErrorInfo());
        RegistrationInfoResultPresModel result = new RegistrationInfoResultPresModel();
        // Copied into a HashMap so the result does not share the reply's read-only map.
        result.registrationFields = new HashMap<>(reply.getRegistrationFieldsMap());
        return result;
    }

    /** A batch as the flatbuffer column set the result parsers read. */
    static ColumnSet toColumnSet(ResultBatch batch) {
        // 1024 bytes is only the starting size, since FlatBufferBuilder grows its buffer as
        // needed; a flatbuffer is written from the back, so each column's vectors come before the
        // column table that points to them.
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        // Holds the offset of each finished column, in the batch's column order, for the ColumnSet
        // vector.
        int[] columns = new int[batch.getColumnsCount()];
        for (int i = 0; i < columns.length; i++) {
            ResultColumn column = batch.getColumns(i);
            // The nulls vector is built first, from the boolean list, whatever the column's type.
            int nulls = Column.createNullsVector(builder, toArray(column.getNullsList()));
            int values;
            // The type code picks the value vector: 1 booleans, 2 longs, 3 doubles, 6 timestamps
            // and 7 dates as longs; any other code is treated as strings.
            switch (column.getDataType()) {
                case 1:
                    values = Column.createBoolsVector(builder, toArray(column.getBoolsList()));
                    break;
                case 2:
                    values = Column.createIntegersVector(builder, column.getIntegersList().stream().mapToLong(Long::longValue).toArray());
                    break;
                case 3:
                    values = Column.createRealsVector(builder, column.getRealsList().stream().mapToDouble(Double::doubleValue).toArray());
                    break;
                case 6:
                    values = Column.createTimestampsVector(builder, column.getTimestampsList().stream().mapToLong(Long::longValue).toArray());
                    break;
                case 7:
                    values = Column.createDatesVector(builder, column.getDatesList().stream().mapToLong(Long::longValue).toArray());
                    break;
                default:
                    // Each string is written into the buffer first and its offset collected,
                    // because a FlatBuffers vector of strings holds offsets, not text.
                    values = Column.createStringsVector(builder, column.getStringsList().stream().mapToInt(builder::createString).toArray());
            }
            // The column table is opened only now because FlatBuffers does not allow vectors or
            // strings to be created while a table is being built; that is why the first switch
            // built the values.
            Column.startColumn(builder);
            Column.addDataType(builder, (byte) column.getDataType());
            Column.addNulls(builder, nulls);
            // This switch must pick the same field as the first one for each code, or the offset
            // would sit in the wrong field; a code 4 column, for example, goes to strings in both.
            switch (column.getDataType()) {
                case 1: Column.addBools(builder, values); break;
                case 2: Column.addIntegers(builder, values); break;
                case 3: Column.addReals(builder, values); break;
                case 6: Column.addTimestamps(builder, values); break;
                case 7: Column.addDates(builder, values); break;
                default: Column.addStrings(builder, values);
            }
            columns[i] = Column.endColumn(builder);
        }
        // The column offsets become the vector of the root ColumnSet table, and finishing marks
        // that table as the buffer's root.
        int vector = ColumnSet.createColumnsVector(builder, columns);
        ColumnSet.finishColumnSetBuffer(builder, ColumnSet.createColumnSet(builder, vector));
        // sizedByteArray copies only the written bytes, so the returned ColumnSet reads from its
        // own array, not from the builder's larger buffer.
        return ColumnSet.getRootAsColumnSet(ByteBuffer.wrap(builder.sizedByteArray()));
    }

    /**
     * Unboxes into the primitive array the flatbuffer vector creators take; a null element would
     * throw on unboxing.
     */
    private static boolean[] toArray(List<Boolean> values) {
        boolean[] array = new boolean[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * Shared by connectToServer and cloneConnection; the error info is checked before any field is
     * read.
     */
    private static ConnectToServerResultPresModel connectResult(FlowEditSession session, ConnectResponse response) {
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        ConnectToServerResultPresModel result = new ConnectToServerResultPresModel();
        result.connectionId = response.getConnectionId();
        result.connectionAttributes = new HashMap<>(response.getConnectionAttributesMap());
        ConnectionInfoPresModel info = new ConnectionInfoPresModel();
        // hasTables is true when the reply lists at least one table; the same list, converted by
        // tables() and MinervaUtils, fills the table enumeration.
        info.hasTables = response.getTablesCount() > 0;
        info.tableEnumerationPresModel = new TableEnumerationPresModel();
        info.tableEnumerationPresModel.tableInfos = MinervaUtils.convertTableListToTableInfosArray(tables(response.getTablesList()));
        result.connectionInfo = info;
        return result;
    }

    private static List<Table> tables(List<TableInfo> infos) {
        List<Table> tables = new ArrayList<>();
        // The caption fills two positions of Table, and the last flag is always false.
        infos.forEach(t -> tables.add(new Table(t.getName(), t.getCaption(), t.getCaption(), t.getIcon(), false)));
        return tables;
    }

    /**
     * Shared by removeConnection, getConnectionAttributes and listTables; a null connection id,
     * database or schema goes as an empty string.
     */
    private static ConnectionRequest connectionRequest(FlowEditSession session, String connectionId, String database,
                                                       String schema) {
        return ConnectionRequest.newBuilder().setSessionId(sessionId(session))
                .setConnectionId(nullToEmpty(connectionId)).setDatabase(nullToEmpty(database))
                .setSchema(nullToEmpty(schema)).build();
    }

    /**
     * Passes only entries whose key and value are both non-null to the protobuf map setter, which
     * rejects nulls; for example {server=h, port=null} sends only server. A null map adds nothing.
     */
    private static void putAll(java.util.function.BiConsumer<String, String> put, Map<String, String> values) {
        if (values != null) {
            values.forEach((key, value) -> {
                if (key != null && value != null) {
                    put.accept(key, value);
                }
            });
        }
    }

    /**
     * Passes the current time in whole seconds, because integer division drops the milliseconds:
     * 12,345 ms gives 12. A null callback is skipped.
     */
    private static void started(OnStartCallback onStartCallback) {
        if (onStartCallback != null) {
            onStartCallback.onStart(System.currentTimeMillis() / 1000);
        }
    }

    /**
     * The reverse of nullToEmpty, for reply fields where proto3 gives an unset string as empty.
     */
    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static SessionRequest sessionRequest(FlowEditSession session) {
        return SessionRequest.newBuilder().setSessionId(sessionId(session)).build();
    }

    /**
     * Builds a fresh MinervaSession around the id on each use; a null session stays null for
     * service-wide calls.
     */
    private static MinervaSession minervaSession(FlowEditSession session) {
        return session == null ? null : new MinervaSession(session.getSessionId());
    }

    /** Runs one call on the session's server; a failed call (server down, ...) is a MinervaRuntimeException. */
    private static <T> T call(FlowEditSession session,
                              Function<MinervaServiceGrpc.MinervaServiceBlockingStub, T> rpc) {
        // A new blocking stub is made for every call, on the channel GrpcChannel keeps for the
        // session, so all of a session's calls follow the server it is assigned to.
        MinervaServiceGrpc.MinervaServiceBlockingStub stub =
                MinervaServiceGrpc.newBlockingStub(GrpcChannel.getInstance().getChannel(minervaSession(session)));
        try {
            return rpc.apply(stub);
        } catch (StatusRuntimeException e) {
            // A gRPC status failure is rethrown as MinervaRuntimeException with status UNAVAILABLE
            // and the system as its source, keeping the original as the cause; other exceptions
            // pass through unwrapped.
            throw new MinervaRuntimeException(e.getMessage(), new ServerStatusInfo(new TableauErrorCode(1946221043),
                    TableauErrorSource.System, TableauStatusCode.UNAVAILABLE), e);
        }
    }

    /**
     * A null session and a session with a null id both give an empty id.
     */
    private static String sessionId(FlowEditSession session) {
        return session == null ? "" : nullToEmpty(session.getSessionId());
    }

    /**
     * Protobuf string setters reject null, so every optional string passes through here before it
     * is set.
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
