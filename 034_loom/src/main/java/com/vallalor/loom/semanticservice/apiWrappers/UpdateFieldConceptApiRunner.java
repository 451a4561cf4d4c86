/*
 * Sends one data role to the semantic service as an update and turns the returned field concept
 * back into a role. The request is built from the role, its value source, the server info derived
 * for that value source and the service's adaptor. The response is converted without a preview
 * image.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType;
import com.vallalor.loom.semanticservice.ValueSource;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.UpdateFieldConceptResponse;

public class UpdateFieldConceptApiRunner
    extends SemanticServiceApiRunnerImpl<UpdateFieldConceptRequest, UpdateFieldConceptResponse, SemanticRole> {

  private final SemanticRole role;
  private final ValueSource valueSource;

  public UpdateFieldConceptApiRunner(SemanticRole role,
      ValueSource valueSource, IMaestroSemanticService semanticService) {
    super(semanticService);
    // A null role, or a role without an id, is rejected with IllegalArgumentException at
    // construction, before any request is built.
    Preconditions.checkArgument(role != null && role.getId() != null);
    this.role = role;
    this.valueSource = valueSource;
  }

  @Override public UpdateFieldConceptRequest createRequest() {
    FieldConcept fieldConcept = DataRoleUtils.createFieldConceptFromSemanticRole(role, valueSource,
        DataRoleUtils.getDataRoleServerInfo(semanticService, valueSource),
        semanticService.getVizportalAdaptor());
    return new UpdateFieldConceptRequest(fieldConcept, semanticService.getAuthInfo());
  }

  @Override public SemanticRole processResponse(UpdateFieldConceptResponse response) {
    MaestroSemanticRoleCategoryType type = DataRoleUtils.getSemanticRoleCategoryFromFieldConcept(response.fieldConcept);
    // If the returned field concept's category is Unknown, the result is null rather than a role,
    // so callers must handle null.
    if (type == MaestroSemanticRoleCategoryType.Unknown) {
      return null;
    }
    return DataRoleUtils.createSemanticRoleFromFieldConcept(response.fieldConcept, semanticService, type, false);
  }
}
