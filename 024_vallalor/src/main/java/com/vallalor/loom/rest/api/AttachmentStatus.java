/*
 * Running status of a flow attachment, with an optional error message, run timing and id. Equality
 * and hash code cover all four fields, so two statuses match only when every field matches.
 * toString uses the status enum name.
 */
package com.vallalor.loom.rest.api;

import com.vallalor.loom.common.exceptions.ErrorMessage;
import com.vallalor.loom.floworchestration.FlowRunTiming;

import java.util.Objects;

import javax.annotation.Nullable;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class AttachmentStatus {
    public final FlowAttachmentRunningStatus runningStatus;
    @Nullable
    public ErrorMessage errorMessage;
    @Nullable
    public FlowRunTiming flowRunTiming;
    @Nullable
    public String sosId;

    /**
     * A new status starts with no error message and no id, and with a FlowRunTiming(0, 0) timing
     * instead of null; callers fill in the other fields later.
     */
    public AttachmentStatus(FlowAttachmentRunningStatus runningStatus) {
        this.runningStatus = runningStatus;
        this.errorMessage = null;
        this.flowRunTiming = new FlowRunTiming(0, 0);
    }

    @Override
    public String toString() {
        // runningStatus.name() is called directly, so toString needs a non-null running status.
        return new ToStringBuilder(this)
                .append("runningStatus", runningStatus.name())
                .append("errorMessage", errorMessage)
                .append("flowRunTiming", flowRunTiming)
                .append("sosId", sosId)
                .toString();
    }

    /**
     * The nullable fields are compared with Objects.equals, so two null errorMessage values count
     * as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof AttachmentStatus) {
            AttachmentStatus status = (AttachmentStatus) object;
            return Objects.equals(runningStatus, status.runningStatus) &&
                    Objects.equals(errorMessage, status.errorMessage) &&
                    Objects.equals(flowRunTiming, status.flowRunTiming) &&
                    Objects.equals(sosId, status.sosId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(runningStatus, errorMessage, flowRunTiming, sosId);
    }
}
