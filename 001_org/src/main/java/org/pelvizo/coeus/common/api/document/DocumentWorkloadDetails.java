package org.pelvizo.coeus.common.api.document;

/**
 * A proposal document that waits in a user's workload stop.
 */
public class DocumentWorkloadDetails {

}
