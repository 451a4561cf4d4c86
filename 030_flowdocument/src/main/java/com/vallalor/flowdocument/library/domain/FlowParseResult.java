/*
 * Carries the outcome of parsing a flow: the parsed MaestroDocument, the storage ids of its
 * reduced, graph and thumbnail data, the document version and the set of connection ids the flow
 * uses. All values are set in the constructor and read back through getters.
 */
package com.vallalor.flowdocument.library.domain;

import com.vallalor.loom.doc.maestrodocument.MaestroDocument;

import java.util.Set;

public class FlowParseResult
{
    private MaestroDocument m_document;
    private String m_flowReducedDataId;
    private String m_flowGraphDataId;
    private String m_flowThumbnailDataId;
    private String m_documentVersion;
    /**
     * The constructor stores the caller's set reference and the getter returns that same
     * reference, so changes made to the set by either side are visible to both.
     */
    private Set<String> m_connectionIdsUsedInFlow;

    /**
     * No argument is checked, so null ids or a null set are stored and returned as given.
     */
    public FlowParseResult(MaestroDocument document,
                    String flowReducedDataId,
                    String flowGraphDataId,
                    String flowThumbnailDataId,
                    String documentVersion,
                    Set<String> connectionIdsUsedInFlow) {
        m_document = document;
        m_flowReducedDataId = flowReducedDataId;
        m_flowGraphDataId = flowGraphDataId;
        m_flowThumbnailDataId = flowThumbnailDataId;
        m_documentVersion = documentVersion;
        m_connectionIdsUsedInFlow = connectionIdsUsedInFlow;
    }

    public MaestroDocument getDocument() {
        return m_document;
    }

    public String getFlowThumbnailDataId() {
        return m_flowThumbnailDataId;
    }

    public String getFlowReducedDataId() {
        return m_flowReducedDataId;
    }

    public String getFlowGraphDataId() {
        return m_flowGraphDataId;
    }

    public String getDocumentVersion() {
        return m_documentVersion;
    }

    public Set<String> getConnectionIdsUsedInFlow() {
        return m_connectionIdsUsedInFlow;
    }
}
