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

import io.grpc.StatusRuntimeException;

import java.util.HashMap;
import java.util.function.Function;

/**
 * The native API over gRPC to the Minerva data service: each call goes to the server the session is
 * assigned to (GrpcChannel), and a failure the service reports is raised by MinervaErrorHandler.
 * Calls the service does not offer keep the interface's defaults.
 */
public class MinervaClientApi implements INativeApi {

    @Override
    public String initSession(FlowEditSession session, String command, String args) throws MinervaRuntimeException {
        InitSessionRequest request = InitSessionRequest.newBuilder()
                .setSessionId(nullToEmpty(session.getSessionId()))
                .setCommand(nullToEmpty(command))
                .setArgs(nullToEmpty(args))
                .build();
        InitSessionResponse response = call(session, stub -> stub.initSession(request));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        return response.getSessionId();
    }

    @Override
    public AuthenticateResultPresModel authenticate(FlowEditSession session, AuthenticateParamsPresModel params)
            throws MinervaRuntimeException {
        AuthenticateRequest.Builder request = AuthenticateRequest.newBuilder()
                .setSessionId(nullToEmpty(session.getSessionId()))
                .setProvider(nullToEmpty(params.provider))
                .setShouldReturnAccessToken(params.shouldReturnAccessToken);
        if (params.connectionAttributes != null) {
            request.putAllConnectionAttributes(params.connectionAttributes);
        }
        AuthenticateResponse response = call(session, stub -> stub.authenticate(request.build()));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
        AuthenticateResultPresModel result = new AuthenticateResultPresModel();
        result.accessToken = response.getAccessToken();
        result.oAuthMatchingAttributes = new HashMap<>(response.getOauthMatchingAttributesMap());
        return result;
    }

    @Override
    public String getLatestAccessToken(FlowEditSession session, String connectionId, String clientId,
                                       String refreshToken, String server, String site) throws MinervaRuntimeException {
        AccessTokenRequest request = AccessTokenRequest.newBuilder()
                .setSessionId(nullToEmpty(session.getSessionId()))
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
        GrpcChannel.getInstance().removeSessionId(minervaSession(session));
    }

    @Override
    public void removeAllConnections(FlowEditSession session) {
        StatusResponse response = call(session, stub -> stub.removeAllConnections(sessionRequest(session)));
        MinervaErrorHandler.ThrowOnFailure(minervaSession(session), response.getErrorInfo());
    }

    /**
     * The licence the data service holds.
     */
    @Override
    public GetLicenseStateResultPresModel getLicenseState() throws MinervaRuntimeException {
        LicenseStateResponse response = call(null, stub -> stub.getLicenseState(LicenseStateRequest.getDefaultInstance()));
        MinervaErrorHandler.ThrowOnFailure(null, response.getErrorInfo());
        LicenseStateInfoPresModel info = new LicenseStateInfoPresModel();
        info.licenseState = LicenseState.forValue(response.getLicenseState());
        info.allowsFlows = response.getAllowsFlows();
        info.needRegistration = response.getNeedRegistration();
        GetLicenseStateResultPresModel result = new GetLicenseStateResultPresModel();
        result.licenseStateInfo = info;
        return result;
    }

    private static SessionRequest sessionRequest(FlowEditSession session) {
        return SessionRequest.newBuilder().setSessionId(nullToEmpty(session.getSessionId())).build();
    }

    private static MinervaSession minervaSession(FlowEditSession session) {
        return session == null ? null : new MinervaSession(session.getSessionId());
    }

    /** Runs one call on the session's server; a failed call (server down, ...) is a MinervaRuntimeException. */
    private static <T> T call(FlowEditSession session,
                              Function<MinervaServiceGrpc.MinervaServiceBlockingStub, T> rpc) {
        MinervaServiceGrpc.MinervaServiceBlockingStub stub =
                MinervaServiceGrpc.newBlockingStub(GrpcChannel.getInstance().getChannel(minervaSession(session)));
        try {
            return rpc.apply(stub);
        } catch (StatusRuntimeException e) {
            throw new MinervaRuntimeException(e.getMessage(), new ServerStatusInfo(new TableauErrorCode(1946221043),
                    TableauErrorSource.System, TableauStatusCode.UNAVAILABLE), e);
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
