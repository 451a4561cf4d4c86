/*
 * Contract for publishing a datasource, described by the given parameters, under the session's
 * identity and returning the server's response.
 */
package com.vallalor.loom.vizportal.grpc;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.vizportal.DatasourcePublishParameters;
import com.vallalor.publishing.grpc.v1.PublishReducedDatasourceResponse;

public interface PublishingGrpcServiceClient {

    /**
     * The implementation treats the filePath argument as the TDS XML text itself, not as a path.
     */
    PublishReducedDatasourceResponse publishDatasource(
            DatasourcePublishParameters parameters, String filePath, FlowEditSession flowEditSession) throws Exception;

}
