/*
 * Publishes an extract datasource to the server over a client-streaming gRPC call. The private
 * overload builds a parameter message from DatasourcePublishParameters and its select-into
 * options, then opens the stream through the helper's retry wrapper. It sends the parameters
 * first, then the TDS XML in chunks, and then completes the stream. A response observer records
 * the server's response or error and releases a latch, on which the calling thread blocks until
 * the server ends the stream. Every failure reaches the caller as a RuntimeException that wraps
 * the cause.
 */
package com.vallalor.loom.vizportal.grpc.impl;

import com.google.protobuf.ByteString;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.loom.vizportal.grpc.PublishingGrpcServiceClient;
import com.vallalor.loom.vizportal.grpc.helper.GrpcServiceHelper;
import com.vallalor.loom.vizportal.grpc.utils.PublishingGrpcServiceClientUtil;
import com.vallalor.publish.datasource.IPublishDatasourceService;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceRequest;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceResponse;

import io.grpc.stub.StreamObserver;

import jakarta.annotation.PostConstruct;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class PublishingGrpcServiceClientImpl implements PublishingGrpcServiceClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(PublishingGrpcServiceClientImpl.class);

    private static final String SERVICE_NAME = "monolith_grpc";
    /**
     * Built after construction through the helper, which may route it to monolith_grpc instead of
     * the requested service name.
     */
    private IPublishDatasourceService publishDatasourceServiceClient;

    private final GrpcServiceHelper grpcServiceHelper;

    @PostConstruct
    public void initializePublishDatasourceServiceClient() {
        this.publishDatasourceServiceClient = grpcServiceHelper.constructClient(IPublishDatasourceService.class, "publishinggrpcservicegrpc");
    }

    @Override
    public PublishReducedDatasourceResponse publishDatasource(DatasourcePublishParameters publishParameters, String tdsString, FlowEditSession flowEditSession) throws Exception {
        try {
            return publishDatasource(tdsString, publishParameters, flowEditSession);
        } catch (Exception error) {
            LOGGER.error("Error while publishing datasource to Vizportal.", error);
            // Validation failures such as IllegalArgumentException are wrapped as well, so callers
            // see only RuntimeException, with the original exception as its cause.
            throw new RuntimeException("Error while publishing datasource to Vizportal.", error);
        }
    }

    private PublishReducedDatasourceResponse publishDatasource(String tdsXml, DatasourcePublishParameters publishParameters, FlowEditSession flowEditSession) throws Exception {
        ProtobufActor protobufActor = grpcServiceHelper.createProtobufActor(flowEditSession);

        // A count of one is enough because either onError or onCompleted ends the stream, and each
        // of them releases the latch.
        CountDownLatch storeLatch = new CountDownLatch(1);
        AtomicReference<PublishReducedDatasourceResponse> responseRef = new AtomicReference<>();
        AtomicReference<Throwable> errorRef = new AtomicReference<>();
        StreamObserver<PublishReducedDatasourceResponse> responseObserver = getPublishResponseStreamObserver(responseRef, errorRef, storeLatch);

        Map<String, String> selectIntoOptions = publishParameters.getSelectIntoOptions();
        // Checked before the other fields because every option lookup below dereferences this map.
        if (selectIntoOptions == null) {
            throw new IllegalArgumentException("selectIntoOptions cannot be null");
        }

        // Name, project LUID and description are mandatory: a null in any of them throws
        // IllegalArgumentException before the stream is opened, so nothing is sent. The project
        // LUID fills both projectId and projectLuid.
        PublishReducedDatasourceRequest.Params.Builder paramsBuilder = PublishReducedDatasourceRequest.Params.newBuilder()
                .setDatasourceType("extract")
                .setDatasourceName(Optional.ofNullable(publishParameters.getDatasourceName())
                        .orElseThrow(() -> new IllegalArgumentException("Datasource name is required")))
                .setProjectId(Optional.ofNullable(publishParameters.getProjectLuid())
                        .orElseThrow(() -> new IllegalArgumentException("Project LUID is required")))
                .setDescription(Optional.ofNullable(publishParameters.getDescription())
                        .orElseThrow(() -> new IllegalArgumentException("Description is required")))
                .setProjectLuid(publishParameters.getProjectLuid());

        // Missing optional keys leave these builder fields at their defaults instead of failing.
        setSelectIntoOption(selectIntoOptions, "attrExportDbTarget", paramsBuilder::setExtractSosLocation);
        setSelectIntoOption(selectIntoOptions, "sosExtractItemId", paramsBuilder::setExtractSosId);

        Optional.ofNullable(selectIntoOptions.get("attrEncryptionKeyId"))
                .ifPresent(paramsBuilder::setExtractEncryptionKey);

        // extractSize must parse as a long. For example, "1048576" becomes 1048576, a missing key
        // throws IllegalArgumentException, and a non-numeric value throws NumberFormatException.
        long extractSize = Optional.ofNullable(selectIntoOptions.get("extractSize"))
                .map(Long::parseLong)
                .orElseThrow(() -> new IllegalArgumentException("extractSize is required"));
        paramsBuilder.setExtractFileSize(extractSize);

        PublishReducedDatasourceRequest requestParams = PublishReducedDatasourceRequest.newBuilder()
                .setParams(paramsBuilder.build())
                .build();

        // Only the opening of the stream is retried; the sends below and the wait for the response
        // run outside the retry wrapper, so a failure there is not retried.
        StreamObserver<PublishReducedDatasourceRequest> requestObserver = grpcServiceHelper.executeGrpcCallWithRetry(protobufActor,
                () -> publishDatasourceServiceClient.publishReducedDatasource(responseObserver), "Failed to fetch datasource, retrying");

        // The parameters go first, followed by the TDS XML in chunks.
        requestObserver.onNext(requestParams);

        // Each chunk from splitTdsXml is copied into its own ByteString and sent as a separate
        // message that sets only tdsXml.
        List<byte[]> tdsChunks = PublishingGrpcServiceClientUtil.splitTdsXml(tdsXml);
        tdsChunks.stream()
                .map(ByteString::copyFrom)
                .forEach(byteString -> {
                    PublishReducedDatasourceRequest chunkRequest = PublishReducedDatasourceRequest.newBuilder()
                            .setTdsXml(byteString)
                            .build();
                    requestObserver.onNext(chunkRequest);
                });

        // Signals that no more messages follow; the server's final reply, and with it the release
        // of the latch, depends on the request side ending.
        requestObserver.onCompleted();

        // Waits with no timeout until onError or onCompleted counts down, so a stream the server
        // never ends keeps this thread blocked.
        storeLatch.await();
        // The error is checked before the response, so a response followed by an error still fails
        // the publish.
        Throwable error = errorRef.get();
        if (error != null) {
            throw new RuntimeException("Error while publishing datasource to the Vizportal gRPC interface.", error);
        }
        PublishReducedDatasourceResponse response = responseRef.get();
        // Null when the stream completed without any onNext.
        if (response == null) {
            throw new IllegalStateException("No response received from server.");
        }

        return response;
    }

    private void setSelectIntoOption(Map<String, String> selectIntoOptions, String key, Consumer<String> setter) {
        Optional.ofNullable(selectIntoOptions.get(key))
                .ifPresent(setter);
    }

    /**
     * Overload for callers that need only the response; errors go into a new reference that
     * nothing reads, so only the log and the latch release report them.
     */
    public StreamObserver<PublishReducedDatasourceResponse> getPublishResponseStreamObserver(AtomicReference<PublishReducedDatasourceResponse> responseRef, CountDownLatch storeLatch) {
        return getPublishResponseStreamObserver(responseRef, new AtomicReference<>(), storeLatch);
    }

    private StreamObserver<PublishReducedDatasourceResponse> getPublishResponseStreamObserver(AtomicReference<PublishReducedDatasourceResponse> responseRef, AtomicReference<Throwable> errorRef, CountDownLatch storeLatch) {
        return new StreamObserver<PublishReducedDatasourceResponse>() {
            @Override
            public void onNext(PublishReducedDatasourceResponse response) {
                // Each response overwrites the previous one, so if several arrive, the last one is
                // kept.
                LOGGER.info("Datasource LUID: {}", response.getDatasourceLuid());
                LOGGER.info("Request URL: {}", response.getRequestUrl());
                responseRef.set(response);
            }

            @Override
            public void onError(Throwable t) {
                LOGGER.error("Error during streaming: {}", t.getMessage(), t);
                // Recorded before counting down so the waiting thread sees it once released.
                errorRef.set(t);
                storeLatch.countDown();
                // Raised on the callback thread; publishDatasource reports the recorded error
                // instead.
                throw new RuntimeException("Error while publishing datasource to the Vizportal gRPC interface.", t);
            }

            @Override
            public void onCompleted() {
                LOGGER.info("Datasource publishing completed successfully.");
                // Nothing is recorded here; publishDatasource reads the response stored by any
                // earlier onNext call.
                storeLatch.countDown();
            }
        };
    }

    public PublishingGrpcServiceClientImpl(GrpcServiceHelper grpcServiceHelper) {
        this.grpcServiceHelper = grpcServiceHelper;
    }
}
