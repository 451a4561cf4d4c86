/*
 * Creates a data role through the semantics service. createRequest builds the FieldConcept from
 * the role and its value source, first resolving the project into DataRoleServerInfo. Building the
 * request can therefore query the server for a project id and publish a datasource before any
 * insert is sent, and either step can throw LoomRuntimeException. processResponse converts the
 * returned concept back into a SemanticRole, without preview data, or gives null when nothing
 * usable came back.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType;
import com.vallalor.loom.semanticservice.ValueSource;
import com.vallalor.semantics.api.contract.fieldConceptService.FieldConcept;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptRequest;
import com.vallalor.semantics.api.contract.fieldConceptService.InsertFieldConceptResponse;

public class InsertFieldConceptApiRunner
                extends SemanticServiceApiRunnerImpl<InsertFieldConceptRequest, InsertFieldConceptResponse, SemanticRole> {

        private final com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole role;
        private final ValueSource valueSource;

        public InsertFieldConceptApiRunner(com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole role,
                        ValueSource valueSource, IMaestroSemanticService semanticService) {
                super(semanticService);
                this.role = role;
                this.valueSource = valueSource;
        }

        @Override
        public InsertFieldConceptRequest createRequest() {
                // getDataRoleServerInfo runs before the value source is built, so a missing
                // project throws before any datasource is published.
                FieldConcept fieldConcept = DataRoleUtils.createFieldConceptFromSemanticRole(role, valueSource,
                                DataRoleUtils.getDataRoleServerInfo(semanticService, valueSource),
                                semanticService.getVizportalAdaptor());
                return new InsertFieldConceptRequest(fieldConcept, semanticService.getAuthInfo());
        }

        @Override
        public com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole processResponse(
                        InsertFieldConceptResponse response) {
                // A response without a field concept is reported as null rather than as an error.
                if (response.fieldConcept == null) {
                        return null;
                }
                MaestroSemanticRoleCategoryType type = DataRoleUtils
                                .getSemanticRoleCategoryFromFieldConcept(response.fieldConcept);
                // An Unknown category, which includes a concept with no name, also gives null.
                if (type == MaestroSemanticRoleCategoryType.Unknown) {
                        return null;
                } else {
                        // Passing false skips the count and sample requests, so a non-regex result
                        // carries a null sample list and a count of 0.
                        return DataRoleUtils.createSemanticRoleFromFieldConcept(response.fieldConcept, semanticService,
                                        type, false);
                }
        }
}
