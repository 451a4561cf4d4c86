/*
 * Exposes semantic-service operations on top of the shared vizportal adaptor base by casting the
 * inherited V34 client field to the semantic client and delegating each call to it. The
 * constructor is handed that semantic client in the V34 slot, which is what lets those casts
 * succeed. Insert and update first resolve a DataSourceInfo for the field concept: an existing one
 * is reused, or inline value concepts are published as a new datasource through the publisher,
 * which calls back into this adaptor to upload, or null is passed on. The server auth info is
 * stored directly in the inherited field.
 */
package com.vallalor.maestro.vizportal;

import com.vallalor.maestro.vizportal.clientXmlApi.util.ClientXmlApiClient;
import com.vallalor.maestro.vizportal.oAuthApi.util.OAuthApiClient;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.restApi.v28.VizportalRestApiClientV28;
import com.vallalor.maestro.vizportal.restApi.v33.VizportalRestApiClientV33;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.ListFieldConceptsResponse;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;
import com.vallalor.semantics.api.contract.matchService.MatchFieldRequest;
import com.vallalor.semantics.api.contract.matchService.MatchFieldResponse;
import com.vallalor.semantics.api.contract.matchService.MatchValuesRequest;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.ListValueConceptsResponse;

import java.util.UUID;

public class SemanticServiceVizportalAdaptor extends VizportalAdaptorBase{
    /**
     * The V34 parameter is typed as the semantic client, so every later cast of
     * vizportalRestApiClientV34 in this class matches the object supplied here.
     */
    public SemanticServiceVizportalAdaptor(VizportalWebClientApiClient vizportalWebClientApiClient,
                                           VizportalRestApiClientV23 vizportalRestApiClientV23,
                                           VizportalRestApiClientV28 vizportalRestApiClientV28,
                                           VizportalRestApiClientV33 vizportalRestApiClientV33,
                                           SemanticServiceVizportalRestApiClient vizportalRestApiClientV34,
                                           OAuthApiClient oauthApiClient,
                                           ClientXmlApiClient vizportalClientXmlApiClient,
                                           VizportalAuthInfo serverAuthInfo){
        super(vizportalWebClientApiClient, vizportalRestApiClientV23, vizportalRestApiClientV28,
                vizportalRestApiClientV33, vizportalRestApiClientV34, oauthApiClient, vizportalClientXmlApiClient);
        // Set after the base constructor runs, overwriting whatever the base left in the inherited
        // field.
        this.serverAuthInfo = serverAuthInfo;
    }

    /**
     * Returns the stored auth info as is, with no refresh step, and locks on this adaptor while
     * reading it.
     */
    public synchronized VizportalAuthInfo getServerAuthInfoWithoutCheckExpiredToken() {
        return this.serverAuthInfo;
    }

    public ListFieldConceptsResponse listFieldConcepts(ListFieldConceptsRequest request) {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        return client.listFieldConcepts(request);
    }

    public MatchFieldResponse matchField(MatchFieldRequest request) {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        return client.matchField(request);
    }

    public MatchValuesResponse matchValues(MatchValuesRequest request) {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        return client.matchValues(request);
    }

    public ListValueConceptsResponse listValueConcepts(ListValueConceptsRequest request) {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        return client.listValueConcepts(request);
    }

    public CountValueConceptsResponse countValueConcepts(CountValueConceptsRequest request) {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        return client.countValueConcepts(request);
    }

    public DeleteResponse deleteFieldConcepts(DeleteFieldConceptRequest request) {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        return client.deleteFieldConcepts(request);
    }

    /**
     * Picks the datasource backing a field concept's values; an existing datasource takes
     * precedence even when value concepts are also present.
     */
    private DataSourceInfo getDataSourceInfo(FieldConcept fc)
    {
        if(fc.valueSource.dataSourceInfo != null)
        {
            return fc.valueSource.dataSourceInfo;
        }
        else if(fc.valueSource.valueConcepts != null) {
            // A missing concept name gets a random one, see below.
            String datasourceName = getDatasourceNameFromFieldConcept(fc);
            // Publishing happens here, before the insert or update request is sent, so the server
            // gets the datasource first; the concept's project name decides where it goes.
            String dataSourceId = SemanticServiceDatasourcePublisher.publishDatasource(this, datasourceName, fc.dataRoleServerInfo.project.name, fc.valueSource.valueConcepts);
            // The column name matches the header line the publisher wrote into the data file.
            return new DataSourceInfo(dataSourceId, SemanticServiceDatasourcePublisher.semanticValuesColumnName);
        }
        // Neither a datasource nor value concepts: the client runners receive null.
        return null;
    }

    public InsertFieldConceptResponse insertFieldConcept(InsertFieldConceptRequest request)
    {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        // getDataSourceInfo is evaluated before the client call, so any datasource upload happens
        // first.
        return client.insertFieldConcept(request, getDataSourceInfo(request.fieldConcept));
    }

    public UpdateFieldConceptResponse updateFieldConcept(UpdateFieldConceptRequest request)
    {
        SemanticServiceVizportalRestApiClient client = (SemanticServiceVizportalRestApiClient) vizportalRestApiClientV34;
        // Same resolution as insert: an update carrying value concepts publishes a fresh
        // datasource each time it is called.
        return client.updateFieldConcept(request, getDataSourceInfo(request.fieldConcept));
    }

    private String getDatasourceNameFromFieldConcept(FieldConcept fc)
    {
        // The concept name is used verbatim as the datasource name.
        String datasourceName = fc.name;
        if(datasourceName == null)
        {
            // If the FieldConcept is not given a name, an uuid is created to be the name of the datasource
            datasourceName = java.util.UUID.randomUUID().toString();
        }
        return datasourceName;
    }
}
