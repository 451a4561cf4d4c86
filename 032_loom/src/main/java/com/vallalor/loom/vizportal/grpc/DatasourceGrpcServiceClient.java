/*
 * Contract for reading datasources on behalf of a session: one datasource by URL, a datasource's
 * document as text, or a page of the site's datasources selected by a page size and continuation
 * token.
 */
package com.vallalor.loom.vizportal.grpc;

import com.vallalor.domain.content.v1.DatasourceOuterClass;
import com.vallalor.domain.content.v1.DatasourceServiceOuterClass;
import com.vallalor.loom.common.FlowEditSession;

import java.io.IOException;

public interface DatasourceGrpcServiceClient {

    DatasourceOuterClass.Datasource getDatasource(String url, FlowEditSession flowEditSession) throws Exception;

    String getDatasourceDocument(String uri, FlowEditSession flowEditSession) throws IOException;

    DatasourceServiceOuterClass.ListDatasourcesResponse getDatasources(int pageSize, String nextPageToken, FlowEditSession flowEditSession) throws Exception;

}
