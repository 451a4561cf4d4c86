/* Stand-in for the discovery engine's ProbeResult: the status of a probe run and the model it built. */
package com.fennerix.discovery;

import com.fennerix.model.CachingModelInstanceImpl;

public class ProbeResult {

    public enum Status {
        OK, FAILED, NO_VALID_CREDENTIALS, EXCEPTION
    }

    private final Status status;
    private final String message;
    private final CachingModelInstanceImpl model;

    public ProbeResult(Status status) {
        this(status, null, null);
    }

    public ProbeResult(Status status, String message) {
        this(status, message, null);
    }

    public ProbeResult(Exception e) {
        this(Status.EXCEPTION, String.valueOf(e), null);
    }

    public ProbeResult(CachingModelInstanceImpl model) {
        this(Status.OK, null, model);
    }

    private ProbeResult(Status status, String message, CachingModelInstanceImpl model) {
        this.status = status;
        this.message = message;
        this.model = model;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CachingModelInstanceImpl getModel() {
        return model;
    }
}
