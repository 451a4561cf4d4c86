package org.pelvizo.coeus.common.api.pdf.dto;

/**
 * A link to a document of the PDF service, as an action's source, target or data source.
 */
public class LinkDto {

}
