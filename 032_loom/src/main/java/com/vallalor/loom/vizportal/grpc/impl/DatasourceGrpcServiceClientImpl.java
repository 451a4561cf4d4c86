/*
 * Reads datasource data for a session through the datasource gRPC service: a single datasource by
 * repository URL, a page of the site's datasources, or a datasource document assembled from a
 * server stream. The stub is built once after construction. Every call builds the caller's actor
 * from the session and runs under the helper's retry wrapper. The lookup and the listing propagate
 * failures, while the document read logs them and returns null.
 */
package com.vallalor.loom.vizportal.grpc.impl;

import com.google.common.collect.Iterators;
import com.google.common.collect.PeekingIterator;
import com.vallalor.datasource.IDatasourceService;
import com.vallalor.domain.content.v1.DatasourceOuterClass;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.vizportal.grpc.DatasourceGrpcServiceClient;
import com.vallalor.loom.vizportal.grpc.helper.GrpcServiceHelper;

import jakarta.annotation.PostConstruct;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class DatasourceGrpcServiceClientImpl implements DatasourceGrpcServiceClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceGrpcServiceClientImpl.class);
    private static final String GRPC_USER_NAME = "FlowProcessor";

    /**
     * Null until initializeDatasourceServiceClient runs after construction; every method below
     * depends on it.
     */
    private IDatasourceService datasourceServiceClient;

    private final GrpcServiceHelper grpcServiceHelper;

    @PostConstruct
    public void initializeDatasourceServiceClient() {
        this.datasourceServiceClient = grpcServiceHelper.constructClient(IDatasourceService.class, "datasourceservicegrpc");
    }

    @Override
    public DatasourceOuterClass.Datasource getDatasource(String repositoryUrl, FlowEditSession flowEditSession) throws Exception {
        ProtobufActor protobufActor = grpcServiceHelper.createProtobufActor(flowEditSession);
        // Exceptions from the retry wrapper reach the caller unchanged.
        return grpcServiceHelper.executeGrpcCallWithRetry(protobufActor, () -> datasourceServiceClient.getDatasource(repositoryUrl), "Failed to fetch datasource, retrying");
    }

    @Override
    public String getDatasourceDocument(String uri, FlowEditSession flowEditSession) throws IOException {
        ProtobufActor protobufActor = grpcServiceHelper.createProtobufActor(flowEditSession);

        try {
            // The whole stream is read inside the retried call, so a failure mid-stream restarts
            // the download with a new, empty buffer instead of appending to partial data.
            return grpcServiceHelper.executeGrpcCallWithRetry(protobufActor, () -> {
                PeekingIterator<DatasourceServiceOuterClass.GetDatasourceDocumentStreamResponse> iterator = Iterators.peekingIterator(datasourceServiceClient.getDatasourceDocumentStream(uri));
                ByteArrayOutputStream documentBuilder = new ByteArrayOutputStream();

                while (iterator.hasNext()) {
                    // Chunks are concatenated as raw bytes and decoded only at the end, so a
                    // multi-byte UTF-8 character split across two chunks still decodes correctly.
                    byte[] chunkData = iterator.next().getData().toByteArray();
                    documentBuilder.write(chunkData, 0, chunkData.length);
                }

                // An empty stream yields an empty string, not null.
                return documentBuilder.toString("UTF-8");
            }, "Failed to fetch datasource document, retrying");
        } catch (Exception error) {
            LOGGER.error("Error while getting datasource document.", error);
            // Null here means the document could not be fetched even after retries; callers must
            // check for it.
            return null;
        }
    }

    @Override
    public DatasourceServiceOuterClass.ListDatasourcesResponse getDatasources(int pageSize, String pageToken, FlowEditSession flowEditSession) throws Exception {
        ProtobufActor protobufActor = grpcServiceHelper.createProtobufActor(flowEditSession);
        // The site ID comes from the session, so the listing is limited to the caller's site;
        // pageToken is passed through as given.
        return grpcServiceHelper.executeGrpcCallWithRetry(protobufActor, () -> datasourceServiceClient.listDatasources(pageSize, pageToken, flowEditSession.getSiteId()), "Failed to fetch datasource list, retrying");
    }

    public DatasourceGrpcServiceClientImpl(GrpcServiceHelper grpcServiceHelper) {
        this.grpcServiceHelper = grpcServiceHelper;
    }
}
