/*
 * Declares lookups over workflow documents. It covers every document id, optionally windowed by a
 * start index and maximum count, and per-principal results returned either as plain search-result
 * lists or as paged user and workload details.
 */
package org.pelvizo.coeus.sys.framework.workflow;

import java.util.List;

import org.pelvizo.coeus.common.api.document.DocumentWorkflowUserDetails;
import org.pelvizo.coeus.common.api.document.DocumentWorkloadDetails;
import org.pelvizo.coeus.common.api.document.dto.PagedResultsDto;
import org.pelvizo.rice.kew.api.document.search.DocumentSearchResult;

public interface KewDocHeaderDao {

    List<String> getAllDocumentIds();

    /**
     * Paged form of getAllDocumentIds, where startIndex and maxResults bound the window of ids
     * returned.
     */
    List<String> getAllDocumentIds(Integer startIndex, Integer maxResults);

    List<DocumentSearchResult> getEnrouteProposalDocs(String principalId, Integer startIndex, Integer maxResults);

    List<DocumentSearchResult> getSavedDocuments(String principalId, String documentTypeName, Integer startIndex, Integer maxResults);

    PagedResultsDto<DocumentWorkflowUserDetails> getWorkflowDetailsOfEnrouteProposalsForUser(String principalId,
                            Integer startIndex, Integer maxResults);

    PagedResultsDto<DocumentWorkloadDetails> getProposalsInWorkloadStop(String principalId,
            Integer startIndex, Integer maxResults);

}
