/*
 * Fetches the projects visible to a session's user and site through the container gRPC service.
 * The client stub is built once after construction and reused by every call. Each call builds the
 * caller's actor from the session and runs through the helper's retry wrapper. Failures end as a
 * logged null rather than a thrown exception.
 */
package com.vallalor.loom.vizportal.grpc.impl;

import com.vallalor.container.IContainerService;
import com.vallalor.container.v1.FilterClause;
import com.vallalor.container.v1.GetProjectsForUserSiteResponse;
import com.vallalor.container.v1.PagingParams;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.rest.spring.EnableFlowOrchestrationCondition;
import com.vallalor.loom.vizportal.grpc.ContainerServiceGrpcServiceClient;
import com.vallalor.loom.vizportal.grpc.helper.GrpcServiceHelper;

import jakarta.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component
@Conditional(EnableFlowOrchestrationCondition.class)
public class ContainerServiceGrpcServiceClientImpl implements ContainerServiceGrpcServiceClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ContainerServiceGrpcServiceClientImpl.class);

    /**
     * Null until initializeContainerServiceClient runs after construction; getProjects relies on
     * Spring having called it first.
     */
    private IContainerService containerServiceClient;

    /**
     * Both helper fields receive an injected GrpcServiceHelper; actor creation uses
     * grpcServiceHelper, while client building and call execution use grpcHelper.
     */
    private final GrpcServiceHelper grpcServiceHelper;
    private final GrpcServiceHelper grpcHelper;

    @PostConstruct
    public void initializeContainerServiceClient() {
        this.containerServiceClient = grpcHelper.constructClient(IContainerService.class, "containerservicegrpc");
    }

    @Override
    public GetProjectsForUserSiteResponse getProjects(PagingParams pagingParams, FilterClause filterClause, FlowEditSession flowEditSession) throws Exception {
        ProtobufActor protobufActor = grpcServiceHelper.createProtobufActor(flowEditSession);

        try {
            return grpcHelper.executeGrpcCallWithRetry(protobufActor, () -> containerServiceClient.getProjectsForUserSite(pagingParams, filterClause), "Failed to fetch project(s) from Vizportal, retrying");
        } catch (Exception error) {
            LOGGER.error("Error while fetching project(s) from Vizportal.", error);
            // The exception is only logged, so callers must treat a null result as a failed fetch
            // after all retries.
            return null;
        }
    }

    public ContainerServiceGrpcServiceClientImpl(GrpcServiceHelper grpcServiceHelper, GrpcServiceHelper grpcHelper) {
        this.grpcServiceHelper = grpcServiceHelper;
        this.grpcHelper = grpcHelper;
    }
}
