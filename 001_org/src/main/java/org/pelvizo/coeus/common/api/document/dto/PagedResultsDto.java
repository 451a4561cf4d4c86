package org.pelvizo.coeus.common.api.document.dto;

/**
 * One page of results of type T.
 */
public class PagedResultsDto<T> {

}
