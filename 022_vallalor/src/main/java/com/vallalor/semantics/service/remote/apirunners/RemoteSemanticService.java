package com.vallalor.semantics.service.remote.apirunners;

import com.vallalor.maestro.vizportal.SemanticServiceVizportalAdaptor;
import com.vallalor.maestro.vizportal.SemanticServiceVizportalRestApiClient;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.maestro.vizportal.clientXmlApi.util.ClientXmlApiClient;
import com.vallalor.maestro.vizportal.oAuthApi.util.OAuthApiClient;
import com.vallalor.maestro.vizportal.restApi.v23.VizportalRestApiClientV23;
import com.vallalor.maestro.vizportal.restApi.v28.VizportalRestApiClientV28;
import com.vallalor.maestro.vizportal.restApi.v33.VizportalRestApiClientV33;
import com.vallalor.maestro.vizportal.webClientApi.util.VizportalWebClientApiClient;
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
import com.vallalor.semantics.api.service.ISemanticsService;

/**
 * This is a semantic service implementation that is relying on vizportal to provide all the semantic objects and
 * related operations.
 */
public class RemoteSemanticService implements ISemanticsService {
  // The vizportal Adaptor object used by the remote semantic service
  private final SemanticServiceVizportalAdaptor serviceAdaptor;

  /**
   * Constructor for a remote service without a service adaptor.
   */
  public RemoteSemanticService() {
    // Leaves the adaptor null. Every other method here calls through the adaptor, so those methods
    // need an object built with the authInfo constructor.
    this.serviceAdaptor = null;
  }

  /**
   * Constructor for an RemoteSemanticService object
   * @param authInfo The server auth info
   */
  public RemoteSemanticService(final VizportalAuthInfo authInfo) {
    // Each service object builds its own set of clients, so none are shared between instances. The
    // same authInfo goes to the REST API client and to the adaptor itself, while the other clients
    // are built with no arguments.
    this.serviceAdaptor = new SemanticServiceVizportalAdaptor(
        new VizportalWebClientApiClient(),
        new VizportalRestApiClientV23(),
        new VizportalRestApiClientV28(),
        new VizportalRestApiClientV33(),
        new SemanticServiceVizportalRestApiClient(authInfo),
        new OAuthApiClient(),
        new ClientXmlApiClient(),
        authInfo
    );
  }

  /**
   * Get the service adaptor server information.
   * @return The server auth info.
   */
  public VizportalAuthInfo getServerAuthInfo() {
    // Reads the auth info through the adaptor's getServerAuthInfoWithoutCheckExpiredToken accessor
    // and returns whatever the adaptor holds.
    return serviceAdaptor.getServerAuthInfoWithoutCheckExpiredToken();
  }

  /**
   * Lists one or more field concepts.
   * @param request An object specifying the parameters for listing field concepts.
   * @return The list of field concepts.
   */
  @Override
  public ListFieldConceptsResponse listFieldConcepts(final ListFieldConceptsRequest request) {
    // Each request method forwards the request unchanged and returns the adaptor's response as is.
    // No retry, validation or exception handling is added here, so adaptor failures reach the
    // caller directly.
    return this.serviceAdaptor.listFieldConcepts(request);
  }

  /**
   * Inserts one or more field concepts.
   * @param request An object with the field concepts to insert.
   * @return A list of ID assigned to the concepts inserted.
   */
  @Override
  public InsertFieldConceptResponse insertFieldConcept(final InsertFieldConceptRequest request) {
    return this.serviceAdaptor.insertFieldConcept(request);
  }

  /**
   * Updates one or more field concepts.
   * @param request An object with the field concepts to update.
   * @return The update results.
   */
  public UpdateFieldConceptResponse updateFieldConcept(final UpdateFieldConceptRequest request) {
    return this.serviceAdaptor.updateFieldConcept(request);
  }

  /**
   * Deletes one or more field concepts.
   * @param request An object with the IDs for the field concepts to delete.
   * @return The delete results.
   */
  public DeleteResponse deleteFieldConcept(final DeleteFieldConceptRequest request) {
    // Forwards to the adaptor's plural deleteFieldConcepts, so the request may name several
    // concepts.
    return this.serviceAdaptor.deleteFieldConcepts(request);
  }

  /**
   * Lists one or more value concepts.
   * @param request An object specifying the parameters for listing value concepts.
   * @return A list of value concepts.
   */
  @Override
  public ListValueConceptsResponse listValueConcepts(final ListValueConceptsRequest request) {
    return this.serviceAdaptor.listValueConcepts(request);
  }

  /**
   * Counts the number of value concepts specified by the request.
   * @param request An object specifying the counting request.
   * @return The count response.
   */
  @Override
  public CountValueConceptsResponse countValueConcepts(final CountValueConceptsRequest request) {
    return this.serviceAdaptor.countValueConcepts(request);
  }

  /**
   * Matches one or more column names to concepts.
   * @param request An object containing the set of column names.
   * @return An object containing a list of column matches.
   */
  @Override
  public MatchFieldResponse matchField(final MatchFieldRequest request) {
    return this.serviceAdaptor.matchField(request);
  }

  /**
   * Matches one or more column values to concepts.
   * @param request An object containing the set of column values.
   * @return An object containing a list of column values matches.
   */
  @Override
  public MatchValuesResponse matchValues(final MatchValuesRequest request) {
    return this.serviceAdaptor.matchValues(request);
  }
}
