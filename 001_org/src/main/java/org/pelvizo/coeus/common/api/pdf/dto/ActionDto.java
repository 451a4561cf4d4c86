package org.pelvizo.coeus.common.api.pdf.dto;

/**
 * An action of the PDF service: its name says what it does, its id tells it apart in a request.
 * T is the concrete action, which actionId returns so that calls can be chained.
 */
public abstract class ActionDto<T> {

    private String name = null;

    private String actionId = null;

    public abstract T actionId(String actionId);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

}
