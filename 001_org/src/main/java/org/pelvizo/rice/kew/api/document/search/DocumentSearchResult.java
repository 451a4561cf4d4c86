package org.pelvizo.rice.kew.api.document.search;

/**
 * One workflow document found by a document search.
 */
public class DocumentSearchResult {

}
