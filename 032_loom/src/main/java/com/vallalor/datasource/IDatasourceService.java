/*
 * Declares the calls made to the content server's datasource service. Each parameter annotation
 * names the request field the value goes into, such as page_size for pageSize.
 */
package com.vallalor.datasource;

import com.vallalor.domain.content.v1.DatasourceOuterClass;
import com.vallalor.domain.content.v1.DatasourceServiceGrpc;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

import java.util.Iterator;

/**
 * Client of the content server's datasource service; ProxyClientFactory makes it.
 */
@GrpcRemotableService(serviceName = "datasourceservicegrpc", grpcServiceClass = DatasourceServiceGrpc.class)
public interface IDatasourceService {

    DatasourceOuterClass.Datasource getDatasource(@GrpcRemotableParam("url") String url);

    /** The datasource document in chunks, in order. */
    Iterator<DatasourceServiceOuterClass.GetDatasourceDocumentStreamResponse> getDatasourceDocumentStream(
            @GrpcRemotableParam("uri") String uri);

    /**
     * Lists one page of one site's datasources, with paging driven by pageSize and pageToken.
     */
    DatasourceServiceOuterClass.ListDatasourcesResponse listDatasources(@GrpcRemotableParam("page_size") int pageSize,
            @GrpcRemotableParam("page_token") String pageToken, @GrpcRemotableParam("site_id") int siteId);
}
