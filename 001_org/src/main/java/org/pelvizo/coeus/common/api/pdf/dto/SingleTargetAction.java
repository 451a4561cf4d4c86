package org.pelvizo.coeus.common.api.pdf.dto;

/**
 * An action that writes its result to one target.
 */
public interface SingleTargetAction {

    LinkDto getTarget();

}
