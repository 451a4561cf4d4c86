/*
 * Runs the client API against a real gRPC server started in-process on a loopback port, so each
 * call goes through real request and response messages. Setup starts a fake service and points the
 * shared channel singleton at that server's port. Teardown shuts the channel down before the
 * server, so each test starts with a fresh channel. The fake copies request fields into its
 * replies, so the tests can check both what the client sent and how it maps a reply, including an
 * error reply that must become an exception.
 */
package com.vallalor.loom.nativeApi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.nativeapi.enums.LicenseState;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;
import com.vallalor.minerva.discovery.HostPortDiscoveryProvider;
import com.vallalor.minerva.exceptions.MinervaRuntimeException;
import com.vallalor.minerva.grpc.GrpcChannel;
import com.vallalor.minerva.protobuf.ErrorInfo;
import com.vallalor.minerva.protobuf.InitSessionRequest;
import com.vallalor.minerva.protobuf.InitSessionResponse;
import com.vallalor.minerva.protobuf.LicenseStateRequest;
import com.vallalor.minerva.protobuf.LicenseStateResponse;
import com.vallalor.minerva.protobuf.MinervaServiceGrpc;
import com.vallalor.minerva.protobuf.SessionRequest;
import com.vallalor.minerva.protobuf.StatusCode;
import com.vallalor.minerva.protobuf.StatusResponse;

import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MinervaClientApiTest {
    private Server server;

    @BeforeEach
    void startServer() throws Exception {
        // Only the three methods the tests call are overridden; any other call falls through to
        // the generated base class, which answers it as unimplemented.
        MinervaServiceGrpc.MinervaServiceImplBase service = new MinervaServiceGrpc.MinervaServiceImplBase() {
            @Override
            public void initSession(InitSessionRequest request, StreamObserver<InitSessionResponse> observer) {
                // Joining the session id and the command lets one assertion check both fields:
                // session "s1" with command "open" comes back as "s1:open".
                observer.onNext(InitSessionResponse.newBuilder()
                        .setSessionId(request.getSessionId() + ":" + request.getCommand()).build());
                observer.onCompleted();
            }

            @Override
            public void getLicenseState(LicenseStateRequest request, StreamObserver<LicenseStateResponse> observer) {
                // The wire value is a plain string; the test expects the client to map
                // "trial-expired" to the enum constant trialExpired and to pass the flag through
                // unchanged.
                observer.onNext(LicenseStateResponse.newBuilder().setLicenseState("trial-expired").setAllowsFlows(true).build());
                observer.onCompleted();
            }

            @Override
            public void removeAllConnections(SessionRequest request, StreamObserver<StatusResponse> observer) {
                // The gRPC call itself succeeds, and the failure is carried only in the error info
                // of a normal response, together with the session id the client sent.
                observer.onNext(StatusResponse.newBuilder().setErrorInfo(ErrorInfo.newBuilder()
                        .setError(true).setErrorMessage("no such session " + request.getSessionId())
                        .setStatusCode(StatusCode.NOT_FOUND).setTableauErrorCode(7)).build());
                observer.onCompleted();
            }
        };
        // Port 0 lets the operating system pick a free port, and server.getPort() then reports the
        // port actually bound.
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", 0)).addService(service).build().start();
        // The client API takes no address, so the shared singleton channel is the only way its
        // calls reach this server.
        GrpcChannel.getInstance().init(new HostPortDiscoveryProvider("127.0.0.1", server.getPort()));
    }

    @AfterEach
    void stopServer() throws Exception {
        // Releases the singleton channel so that the next test's init binds it to that test's new
        // server port.
        GrpcChannel.getInstance().shutdown();
        // shutdownNow drops any calls still open, and the wait of up to 5 seconds lets the server
        // finish terminating before the next test starts its own.
        server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
    }

    @Test
    void sessionCallsGoToTheDataServiceAndItsErrorsAreRaised() {
        MinervaClientApi api = new MinervaClientApi();
        FlowEditSession session = new FlowEditSession("s1", "db", "config");

        // The empty string is passed as the arguments; the expected reply shows that the session
        // id and the command reached the server unchanged.
        assertEquals("s1:open", api.initSession(session, "open", ""));
        // The server answered normally, so this exception can only come from the client reading
        // the error flag in the reply.
        MinervaRuntimeException error =
                assertThrows(MinervaRuntimeException.class, () -> api.removeAllConnections(session));
        // The message is taken from the error info: "no such session " followed by the id the
        // client sent, "s1".
        assertEquals("no such session s1", error.getMessage());
    }

    @Test
    void licenceStateComesFromTheDataService() {
        GetLicenseStateResultPresModel state = new MinervaClientApi().getLicenseState();

        // licenseStateInfo is filled from the reply, with the string mapped to the enum constant
        // and allowsFlows copied as it is.
        assertEquals(LicenseState.trialExpired, state.licenseStateInfo.licenseState);
        assertEquals(true, state.licenseStateInfo.allowsFlows);
    }
}
