/*
 * Contract for fetching one page of the projects visible to a session's user and site, narrowed by
 * a filter clause.
 */
package com.vallalor.loom.vizportal.grpc;

import com.vallalor.container.v1.FilterClause;
import com.vallalor.container.v1.GetProjectsForUserSiteResponse;
import com.vallalor.container.v1.PagingParams;
import com.vallalor.loom.common.FlowEditSession;

public interface ContainerServiceGrpcServiceClient {

    GetProjectsForUserSiteResponse getProjects(PagingParams pagingParams, FilterClause filterClause, FlowEditSession flowEditSession) throws Exception;

}
