/*
 * Fetches the indexing status of one field concept with a GET on its data role's indexingstatus
 * action and wraps the result in IndexingStatus. The request type is the field concept URI itself:
 * creatRequestUrl turns it into a data role key, getResponse extracts the status element, and
 * getResult requires exactly one status and wraps it.
 */
package com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers;

import com.google.common.base.Preconditions;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.restApi.shared.HttpVerb;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiHttpRequestHandler;
import com.vallalor.maestro.vizportal.restApi.shared.VizportalRestApiResponseInfo;
import com.vallalor.maestro.vizportal.restApi.v34.IndexingStatusType;
import com.vallalor.maestro.vizportal.restApi.v34.TsResponse;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;

import jakarta.ws.rs.core.UriBuilder;

import java.util.List;

public class IndexingStatusApiRunner extends RemoteSemanticServiceApiRunnerImpl<String, IndexingStatusApiRunner.IndexingStatus,IndexingStatusType>{

    /**
     * Read-only view over one IndexingStatusType that reduces the server's status and error codes
     * to booleans and exposes the indexed value concept version.
     */
    class IndexingStatus{

        private final IndexingStatusType indexingStatus;

        public IndexingStatus(IndexingStatusType indexingStatus) {
            this.indexingStatus = indexingStatus;
        }
        public boolean isIndexingComplete(){
            // Complete only when the status code is exactly INDEXING_COMPLETE; any other code,
            // including text with different casing, counts as not complete.
            return  indexingStatus.getIndexingStatusCode().equals("INDEXING_COMPLETE");
        }
        public boolean hasError(){
            // Any error code other than INDEXING_NO_ERROR counts as an error.
            return  !indexingStatus.getIndexingErrorCode().equals("INDEXING_NO_ERROR");
        }

        public long getIndexVersion() {return indexingStatus.getIndexedValueConceptVersion();}
    }
    public IndexingStatusApiRunner(VizportalRestApiHttpRequestHandler vizportalRestApiHttpRequestHandler, VizportalAuthInfo authInfo) {
        super(vizportalRestApiHttpRequestHandler,  authInfo, HttpVerb.GET);
    }

    @Override
    protected String creatRequestUrl(String FieldConceptUri, String pageToken) {
        // A null or empty URI is rejected with IllegalArgumentException before any URL is built.
        Preconditions.checkArgument(FieldConceptUri != null && !FieldConceptUri.isEmpty());
        String fieldConceptKey = Utils.getFieldConceptKeyFromUri(FieldConceptUri);
        UriBuilder builder = VizportalRestApiClientV34.getApiUriBuilder(authInfo.getInternalServerHost())
                .path("sites/{siteId}/dataRoles/"+fieldConceptKey+":indexingstatus");
        return builder.build(authInfo.getSiteLuid() ).toString();
    }

    @Override
    protected IndexingStatusType getResponse(VizportalRestApiResponseInfo<TsResponse> responseInfo) {
        return responseInfo.getUnmarshalledResponse().getGetIndexingStatus();
    }

    @Override
    protected IndexingStatus getResult(List<IndexingStatusType> responses) {
        Preconditions.checkArgument(responses != null && responses.size() == 1);
        IndexingStatusType indexingStatusType = responses.get(0);
        return new IndexingStatus(indexingStatusType);
    }
}
