/*
 * REST client for semantic-service calls that loads the server's project list once at construction
 * and indexes it by id. Each operation builds a fresh runner per call from the inherited HTTP
 * request handler and the stored auth info; the match runners also take the inherited object
 * factory, and list, insert and update take the project map. Insert and update further receive the
 * resolved DataSourceInfo and this client itself. The project map is never reloaded, so it
 * reflects only projects that existed when the client was created.
 */
package com.vallalor.maestro.vizportal;

import com.vallalor.loom.vizportal.exceptions.VizportalQueryException;
import com.vallalor.maestro.vizportal.restApi.v34.ProjectType;
import com.vallalor.maestro.vizportal.restApi.v34.VizportalRestApiClientV34;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.CountValueConceptsApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.DeleteFieldConceptApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.InsertFieldConceptApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.ListFieldConceptsApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.ListValueConceptsApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.MatchFieldApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.MatchValuesApiRunner;
import com.vallalor.maestro.vizportal.restApi.v34.semanticserviceapiwrappers.UpdateFieldConceptApiRunner;
import com.vallalor.semantics.api.contract.fieldConceptService.DataSourceInfo;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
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

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SemanticServiceVizportalRestApiClient extends VizportalRestApiClientV34 {

    /**
     * The same auth info is handed to every runner this client creates.
     */
    private final VizportalAuthInfo authInfo;
    /**
     * Projects keyed by id; null rather than empty when the server returned none.
     */
    private final Map<String, ProjectType> projects;

    public SemanticServiceVizportalRestApiClient(VizportalAuthInfo authInfo)
    {
        this.authInfo = authInfo;

        List<ProjectType> projectTypes = null;
        try {
            // Construction needs a live server: the project query runs inside the constructor.
            projectTypes = queryProjects(authInfo);
        } catch (VizportalQueryException ex) {
            // A query failure aborts construction with an unchecked exception that keeps the
            // original as its cause.
            throw new RuntimeException("Exception while get project list", ex);
        }
        // Both a null and an empty result leave the map null, so runners receiving it must cope
        // with null.
        if(projectTypes == null || projectTypes.isEmpty()) {
            this.projects = null;
        }
        else {
            // Projects indexed by id
            this.projects = projectTypes.stream().collect(Collectors.toMap(ProjectType::getId, p -> p));
        }
    }

    public ListFieldConceptsResponse listFieldConcepts(ListFieldConceptsRequest request) {
        // Runners are created per call and not reused; this one also gets the project map.
        ListFieldConceptsApiRunner apiRunner = new ListFieldConceptsApiRunner(vizportalRestApiHttpRequestHandler, authInfo, this.projects);
        return apiRunner.run(request);
    }

    public DeleteResponse deleteFieldConcepts(DeleteFieldConceptRequest request) {
        // Deletion needs only the request handler and auth info, with no project map or object
        // factory.
        DeleteFieldConceptApiRunner apiRunner = new DeleteFieldConceptApiRunner(vizportalRestApiHttpRequestHandler, authInfo);
        return apiRunner.run(request);
    }

    public MatchFieldResponse matchField(MatchFieldRequest request) {
        // The inherited object factory is supplied to the match runners.
        MatchFieldApiRunner apiRunner = new MatchFieldApiRunner(vizportalRestApiHttpRequestHandler, objectFactory, authInfo);
        return apiRunner.run(request);
    }

    public MatchValuesResponse matchValues(MatchValuesRequest request) {
        MatchValuesApiRunner apiRunner = new MatchValuesApiRunner(vizportalRestApiHttpRequestHandler, objectFactory, authInfo);
        return apiRunner.run(request);
    }

    public ListValueConceptsResponse listValueConcepts(ListValueConceptsRequest request) {
        ListValueConceptsApiRunner apiRunner = new ListValueConceptsApiRunner(vizportalRestApiHttpRequestHandler, authInfo);
        return apiRunner.run(request);
    }

    public CountValueConceptsResponse countValueConcepts(CountValueConceptsRequest request) {
        CountValueConceptsApiRunner apiRunner = new CountValueConceptsApiRunner(vizportalRestApiHttpRequestHandler, authInfo);
        return apiRunner.run(request);
    }

    public InsertFieldConceptResponse insertFieldConcept(InsertFieldConceptRequest request, DataSourceInfo dataSourceInfo) {
        // Besides the project map, the runner gets the datasource info resolved by the adaptor and
        // a reference to this client.
        InsertFieldConceptApiRunner apiRunner = new InsertFieldConceptApiRunner(vizportalRestApiHttpRequestHandler, objectFactory, authInfo, dataSourceInfo, this.projects, this);
        return apiRunner.run(request);
    }

    public UpdateFieldConceptResponse updateFieldConcept(UpdateFieldConceptRequest request, DataSourceInfo dataSourceInfo) {
        // Built like the insert runner, with the same datasource info, project map and client
        // reference.
        UpdateFieldConceptApiRunner apiRunner = new UpdateFieldConceptApiRunner(vizportalRestApiHttpRequestHandler, objectFactory, authInfo, dataSourceInfo, this.projects, this);
        return apiRunner.run(request);
    }
}
