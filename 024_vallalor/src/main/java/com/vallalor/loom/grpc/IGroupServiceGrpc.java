/*
 * Declares the group service's page-by-page lookup of a user's groups for the proxy builder.
 */
package com.vallalor.loom.grpc;

import com.vallalor.domain.content.v1.GroupServiceGrpc;
import com.vallalor.domain.content.v1.GroupServiceOuterClass;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
  serviceName = "groupservice",
  grpcServiceClass = GroupServiceGrpc.class)
public interface IGroupServiceGrpc {

    /**
     * The request type is named by message class. page_size and page_token drive paging, and the
     * response supplies the groups plus the next token.
     */
    @GrpcRemotableMethod(requestMessageClass = GroupServiceOuterClass.getGroupsForUserRequest.class)
    GroupServiceOuterClass.getGroupsForUserResponse getGroupsForUser(
       @GrpcRemotableParam("page_size") int pageSize,
       @GrpcRemotableParam("page_token") String pageToken,
       @GrpcRemotableParam("user_luid") String userLuid
    );
}
