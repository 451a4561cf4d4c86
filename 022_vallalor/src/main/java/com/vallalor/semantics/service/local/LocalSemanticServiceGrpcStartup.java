/*
 * Owns the local semantics service process and the gRPC channel used to reach it. initialize
 * creates the process, using a given binary path if one was set, hands it the keystore settings,
 * picks a free port and starts it. It then builds a localhost channel on that port and creates the
 * three future stubs. The channel uses TLS only if certificate, keystore and password were all set
 * through enableSsl, which must run before initialize. shutdown closes the channel and stops the
 * process.
 */
package com.vallalor.semantics.service.local;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.semantics.FieldConceptServiceGrpc;
import com.vallalor.semantics.MatchServiceGrpc;
import com.vallalor.semantics.SemanticsService;
import com.vallalor.semantics.ValueConceptServiceGrpc;

import io.grpc.ClientInterceptor;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.ApplicationProtocolConfig;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContext;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslContextBuilder;
import io.grpc.netty.shaded.io.netty.handler.ssl.SslProvider;
import io.grpc.stub.MetadataUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/**
The purpose of this class is to wrap process running local Semantic Service and communicate with Java gRPC methods
 **/
class LocalSemanticServiceGrpcStartup {
  private LocalSemanticServiceProcess localSemanticServiceProcess = null;
  private Path localBinary = null;
  private File certFile = null;
  private File keystoreFile = null;
  private String keystorePassword = null;
  /**
   * Stays null if building the SSL context fails, which also leaves all three stubs null.
   */
  private ManagedChannel channel;
  private FieldConceptServiceGrpc.FieldConceptServiceFutureStub fieldConceptService;
  private ValueConceptServiceGrpc.ValueConceptServiceFutureStub valueConceptService;
  private MatchServiceGrpc.MatchServiceFutureStub matchConceptService;

  LocalSemanticServiceGrpcStartup() {
  }

  @VisibleForTesting
  LocalSemanticServiceGrpcStartup(Path localBinary) {
    this.localBinary = localBinary;
  }

  FieldConceptServiceGrpc.FieldConceptServiceFutureStub getFieldConceptService() {
    return fieldConceptService;
  }

  ValueConceptServiceGrpc.ValueConceptServiceFutureStub getValueConceptService() {
    return valueConceptService;
  }

  MatchServiceGrpc.MatchServiceFutureStub getMatchService() {
    return matchConceptService;
  }

  /**
   * Throws NullPointerException if called before initialize has created the process.
   */
  boolean isRunning() {
    return localSemanticServiceProcess.isRunning();
  }

  private LocalSemanticServiceProcess initializeLocalProcess() {
    if (localBinary == null) {
      return new LocalSemanticServiceProcess();
    }
    return new LocalSemanticServiceProcess(localBinary);
  }

  boolean initialize() {
    try {
      localSemanticServiceProcess = initializeLocalProcess();
      localSemanticServiceProcess.enableSsl(keystoreFile, keystorePassword);
      // The port is chosen before start because the process is started on it and
      // bindChannelToServices later connects to the same getLocalServicePort.
      localSemanticServiceProcess.findAvailablePort();
      localSemanticServiceProcess.startProcess();
    } catch (Exception e) {
      System.out.println("Error while starting Local Service");
      e.printStackTrace(System.out);
      return false;
    }

    // The channel is built only after the process started without an exception.
    bindChannelToServices();
    // A null stub means bindChannelToServices returned early on an SSL error. The started process
    // is then stopped and startup is reported as failed.
    if (fieldConceptService == null) {
      shutdown();
      return false;
    }

    return true;
  }


  boolean shutdown() {
    // The channel can be null when binding failed, and then only the process is stopped.
    if (channel != null) {
      channel.shutdown();
    }
    try {
      localSemanticServiceProcess.shutdownProcess();
    } catch (Exception e) {
      System.out.println("Error while shutting down Local Service");
      e.printStackTrace(System.out);
      return false;
    }
    return true;
  }

  void enableSsl(File certFile, File keystoreFile, String keystorePassword) {
    this.certFile = certFile;
    this.keystoreFile = keystoreFile;
    this.keystorePassword = keystorePassword;
  }

  private void bindChannelToServices() {
    // Falls back to plaintext if any of the three SSL settings is missing. The certificate alone
    // is not enough.
    if (certFile == null || keystoreFile == null || keystorePassword == null) {
      channel = ManagedChannelBuilder.forAddress("localhost", localSemanticServiceProcess.getLocalServicePort())
          .usePlaintext()
          .build();
    } else {
      SslContext sslContext;
      try {
        // The client trusts only the certificate in certFile and negotiates the protocol with
        // ALPN, listing h2 before http/1.1.
        sslContext = SslContextBuilder.forClient()
            .sslProvider(SslProvider.OPENSSL)
            .trustManager(certFile)
            .applicationProtocolConfig(new ApplicationProtocolConfig(
                ApplicationProtocolConfig.Protocol.ALPN,
                ApplicationProtocolConfig.SelectorFailureBehavior.NO_ADVERTISE,
                ApplicationProtocolConfig.SelectedListenerFailureBehavior.ACCEPT,
                "h2",
                "http/1.1"))
            .build();
        // Keepalive pings go out every 20 s and the connection is dropped if no ack arrives within
        // 90 s. Inbound messages may reach 64 * 1024 * 1024 = 67,108,864 bytes. The actor header
        // is attached only on this TLS channel.
        channel = NettyChannelBuilder.forAddress("localhost", localSemanticServiceProcess.getLocalServicePort())
            .keepAliveTime(20, TimeUnit.SECONDS)
            .keepAliveTimeout(90, TimeUnit.SECONDS)
            .maxInboundMessageSize(64 * 1024 * 1024)
            .sslContext(sslContext)
            .useTransportSecurity()
            .intercept(createLocalActorInterceptor())
            .build();
      } catch (SSLException exception) {
        System.out.println(String.format("Could not create ssl context for local service: %s", exception));
        return;
      }
    }

    fieldConceptService = FieldConceptServiceGrpc.newFutureStub(channel);
    valueConceptService = ValueConceptServiceGrpc.newFutureStub(channel);
    matchConceptService = MatchServiceGrpc.newFutureStub(channel);
  }

  /**
   * Builds one random actor per channel, with user and site ids in 0–99 and random UUID strings
   * for the session and username. Its serialized protobuf is attached as binary metadata to every
   * call. gRPC requires binary header keys to end in "-bin".
   */
  private  ClientInterceptor createLocalActorInterceptor() {
    Random rnd = new Random();
    SemanticsService.Actor localActor = SemanticsService.Actor.newBuilder()
        .setUserId(rnd.nextInt(100))
        .setSiteId(rnd.nextInt(100))
        .setSessionId(UUID.randomUUID().toString())
        .setUsername(UUID.randomUUID().toString())
        .build();
    Metadata headers = new Metadata();
    Metadata.Key<byte[]> actorKey = Metadata.Key.of("tableau-actor-v1-bin", Metadata.BINARY_BYTE_MARSHALLER);
    headers.put(actorKey, localActor.toByteArray());
    return MetadataUtils.newAttachHeadersInterceptor(headers);
  }

}
