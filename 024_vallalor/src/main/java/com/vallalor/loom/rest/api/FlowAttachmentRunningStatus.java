package com.vallalor.loom.rest.api;

/**
 * State of a flow run attachment (e.g. an output file of the run) being produced and stored.
 */
public enum FlowAttachmentRunningStatus {
    Waiting,
    Running,
    Finished,
    Failed
}
