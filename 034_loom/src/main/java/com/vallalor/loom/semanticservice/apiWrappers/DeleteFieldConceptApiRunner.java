/*
 * Deletes a data role through the semantics service. createRequest turns the role into a bare
 * FieldConcept and pairs it with the service's auth info. No value source or server info is
 * passed, so no datasource is published and only the URI, object-concept URI and name are filled
 * in. processResponse reduces the reply to whether the server found the concept.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.semantics.api.contract.fieldConceptService.DeleteFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.semanticsService.DeleteResponse;

public class DeleteFieldConceptApiRunner
                extends SemanticServiceApiRunnerImpl<DeleteFieldConceptRequest, DeleteResponse, Boolean> {

        private final com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole role;

        public DeleteFieldConceptApiRunner(com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole role,
                        IMaestroSemanticService semanticService) {
                super(semanticService);
                // The id is required because it becomes the field concept URI that identifies what
                // to delete.
                Preconditions.checkArgument(role != null && role.getId() != null);
                this.role = role;
        }

        @Override
        public DeleteFieldConceptRequest createRequest() {
                FieldConcept fieldConcept = DataRoleUtils.createFieldConceptFromSemanticRole(role, null, null,
                                semanticService.getVizportalAdaptor());
                return new DeleteFieldConceptRequest(fieldConcept, semanticService.getAuthInfo());
        }

        @Override
        public Boolean processResponse(DeleteResponse response) {
                // Passes through the service's found flag from the delete response.
                return response.found;
        }
}
