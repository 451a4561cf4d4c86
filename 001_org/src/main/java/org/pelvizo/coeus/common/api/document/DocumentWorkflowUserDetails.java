package org.pelvizo.coeus.common.api.document;

/**
 * Workflow details of an enroute proposal document for one user.
 */
public class DocumentWorkflowUserDetails {

}
