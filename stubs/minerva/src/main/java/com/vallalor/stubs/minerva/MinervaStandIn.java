package com.vallalor.stubs.minerva;

import com.vallalor.minerva.protobuf.AccessTokenRequest;
import com.vallalor.minerva.protobuf.AccessTokenResponse;
import com.vallalor.minerva.protobuf.AuthenticateRequest;
import com.vallalor.minerva.protobuf.AuthenticateResponse;
import com.vallalor.minerva.protobuf.ErrorInfo;
import com.vallalor.minerva.protobuf.ErrorSource;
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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Stand-in for the Minerva data service, the native host process the flow web server reaches over
 * gRPC (044's minerva.proto MinervaService). A session is a working folder under the root
 * directory; its connections are files in the folder's "connections" subfolder. It reaches no data
 * provider, so sign-ins to providers (Authenticate, GetLatestAccessToken) are refused, and it holds no
 * product licence (GetLicenseState answers "no-license").
 *
 * <p>Start: {@code java -jar stubs/minerva/target/minerva-1.0-SNAPSHOT.jar [port [rootDir]]}; port 0
 * picks a free one. It binds 127.0.0.1 and prints the port it listens on.
 */
public class MinervaStandIn extends MinervaServiceGrpc.MinervaServiceImplBase {

    private final Path root;
    private final Map<String, Path> sessions = new ConcurrentHashMap<>();

    public MinervaStandIn(Path root) {
        this.root = root;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path root = args.length > 1 ? Paths.get(args[1])
                : Paths.get(System.getProperty("java.io.tmpdir"), "minerva-standin");
        Server server = start(port, root);
        System.out.println("Minerva stand-in listening on 127.0.0.1:" + server.getPort() + ", sessions under " + root);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        server.awaitTermination();
    }

    /** Starts the service on 127.0.0.1 (port 0 picks a free port). */
    public static Server start(int port, Path root) throws IOException {
        Files.createDirectories(root);
        return NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", port))
                .addService(new MinervaStandIn(root))
                .build()
                .start();
    }

    @Override
    public void initSession(InitSessionRequest request, StreamObserver<InitSessionResponse> observer) {
        String id = request.getSessionId().isEmpty() ? UUID.randomUUID().toString() : request.getSessionId();
        InitSessionResponse.Builder response = InitSessionResponse.newBuilder().setSessionId(id);
        try {
            Path folder = root.resolve(safeName(id));
            Files.createDirectories(folder.resolve("connections"));
            Files.writeString(folder.resolve("session.properties"),
                    "command=" + request.getCommand() + "\nargs=" + request.getArgs() + "\n");
            sessions.put(id, folder);
        } catch (IOException | IllegalArgumentException e) {
            response.setErrorInfo(error(StatusCode.INVALID_ARGUMENT, ErrorSource.CLIENT, "cannot open session " + id + ": " + e.getMessage()));
        }
        reply(observer, response.build());
    }

    @Override
    public void removeSession(SessionRequest request, StreamObserver<StatusResponse> observer) {
        Path folder = sessions.remove(request.getSessionId());
        if (folder == null) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        deleteTree(folder);
        reply(observer, StatusResponse.getDefaultInstance());
    }

    @Override
    public void removeAllConnections(SessionRequest request, StreamObserver<StatusResponse> observer) {
        Path folder = sessions.get(request.getSessionId());
        if (folder == null) {
            reply(observer, StatusResponse.newBuilder().setErrorInfo(notFound(request.getSessionId())).build());
            return;
        }
        Path connections = folder.resolve("connections");
        deleteTree(connections);
        try {
            Files.createDirectories(connections);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reply(observer, StatusResponse.getDefaultInstance());
    }

    @Override
    public void authenticate(AuthenticateRequest request, StreamObserver<AuthenticateResponse> observer) {
        ErrorInfo error = sessions.containsKey(request.getSessionId())
                ? error(StatusCode.UNAVAILABLE, ErrorSource.DATASOURCE,
                        "sign-in to " + request.getProvider() + " is not available in this data service")
                : notFound(request.getSessionId());
        reply(observer, AuthenticateResponse.newBuilder().setErrorInfo(error).build());
    }

    @Override
    public void getLatestAccessToken(AccessTokenRequest request, StreamObserver<AccessTokenResponse> observer) {
        ErrorInfo error = sessions.containsKey(request.getSessionId())
                ? error(StatusCode.NOT_FOUND, ErrorSource.DATASOURCE, "no access token for connection " + request.getConnectionId())
                : notFound(request.getSessionId());
        reply(observer, AccessTokenResponse.newBuilder().setErrorInfo(error).build());
    }

    /**
     * The licence this data service holds: none. It activates no licence and starts no trial.
     */
    @Override
    public void getLicenseState(LicenseStateRequest request, StreamObserver<LicenseStateResponse> observer) {
        reply(observer, licenseState());
    }

    protected LicenseStateResponse licenseState() {
        return LicenseStateResponse.newBuilder().setLicenseState("no-license").setAllowsFlows(false).build();
    }

    private static String safeName(String id) {
        if (!id.matches("[A-Za-z0-9._:-]+") || id.startsWith(".")) {
            throw new IllegalArgumentException("session id may hold letters, digits and . _ : - only");
        }
        return id.replace(':', '_');
    }

    private static ErrorInfo notFound(String sessionId) {
        return error(StatusCode.NOT_FOUND, ErrorSource.CLIENT, "no such session " + sessionId);
    }

    private static ErrorInfo error(StatusCode code, ErrorSource source, String message) {
        return ErrorInfo.newBuilder().setError(true).setStatusCode(code).setErrorSource(source).setErrorMessage(message).build();
    }

    private static <T> void reply(StreamObserver<T> observer, T response) {
        observer.onNext(response);
        observer.onCompleted();
    }

    private static void deleteTree(Path folder) {
        if (!Files.exists(folder)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(folder)) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
