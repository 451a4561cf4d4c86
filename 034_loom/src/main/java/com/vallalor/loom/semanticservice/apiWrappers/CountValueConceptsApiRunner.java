/*
 * Counts the value concepts of one semantic role: the request filters on that role's id alone and
 * carries the service's auth info, and the response is reduced to a single count.
 */
package com.vallalor.loom.semanticservice.apiWrappers;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.IMaestroSemanticService;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsRequest;
import com.vallalor.semantics.api.contract.valueConceptService.CountValueConceptsResponse;
import com.vallalor.semantics.api.contract.valueConceptService.ValueConceptFilter;

public class CountValueConceptsApiRunner extends SemanticServiceApiRunnerImpl<CountValueConceptsRequest, CountValueConceptsResponse, Long> {

    private final SemanticRole role;

    public CountValueConceptsApiRunner(SemanticRole semanticRole, IMaestroSemanticService semanticService) {
        super(semanticService);
        this.role = semanticRole;
    }

    @Override
    public CountValueConceptsRequest createRequest() {
        // Only the role-id list of the filter is filled, with exactly one id; the other three
        // filter arguments are passed as null.
        ValueConceptFilter filter =
                new ValueConceptFilter(ImmutableList.of(role.getId()),
                        null,
                        null,
                        null);

        return new CountValueConceptsRequest(filter, semanticService.getAuthInfo());
    }

    @Override
    public Long processResponse(CountValueConceptsResponse response) {
        // A missing response is counted as zero rather than throwing, so callers get 0 when no
        // response arrives.
        if(response == null) {
            return 0l;
        }
        return response.count;
    }
}
