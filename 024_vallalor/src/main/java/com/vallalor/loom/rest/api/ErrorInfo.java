/*
 * Groups a run's errors into general errors, current node errors keyed by node, and errors from
 * executed nodes keyed the same way. toString builds a readable summary. It lists executed-node
 * errors only for nodes that have no current entry, so a node's current errors take priority over
 * its executed ones. Equality and hash code cover all three collections.
 */
package com.vallalor.loom.rest.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

public class ErrorInfo {

    @JsonProperty("generalErrors")
    public final ImmutableList<Error> generalErrors;
    @JsonProperty("nodeErrors")
    public final ImmutableMap<String, NodeError[]> nodeErrors;
    @JsonProperty("executedNodeErrors")
    public final ImmutableMap<String, NodeError[]> executedNodeErrors;

    @JsonCreator
    public ErrorInfo(
            @JsonProperty("generalErrors") ImmutableList<Error> generalErrors,
            @JsonProperty("nodeErrors") ImmutableMap<String, NodeError[]> nodeErrors,
            @JsonProperty("executedNodeErrors") ImmutableMap<String, NodeError[]> executedNodeErrors) {
        this.generalErrors = generalErrors;
        this.nodeErrors = nodeErrors;
        this.executedNodeErrors = executedNodeErrors;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Null and empty collections are both skipped, so an empty ErrorInfo prints as an empty
        // string.
        if (generalErrors != null && generalErrors.size() > 0) {
            stringBuilder.append("General Errors:\n");
            stringBuilder.append(generalErrors.toString());
        }
        if (nodeErrors != null && nodeErrors.size() > 0) {
            stringBuilder.append("\nNode Errors:\n");
            // Only the error arrays are printed, not their node keys, with one array per line.
            for (Map.Entry<String, NodeError[]> entry : nodeErrors.entrySet()) {
                stringBuilder.append(Arrays.toString(entry.getValue()));
                stringBuilder.append("\n");
            }
        }
        // Executed node errors are only shown for nodes that have no current node error.
        if (executedNodeErrors != null && executedNodeErrors.size() > 0) {
            // The "Executed Errors:" heading is written at most once, and only if at least one
            // executed entry passes the filter.
            boolean firstExecutedError = true;
            for (Map.Entry<String, NodeError[]> entry : executedNodeErrors.entrySet()) {
                // Example: nodeErrors {n1} and executedNodeErrors {n1, n2} print only n2's array
                // here. If nodeErrors is null, every executed entry is printed.
                if (nodeErrors == null || !nodeErrors.containsKey(entry.getKey())) {
                    if (firstExecutedError) {
                        stringBuilder.append("Executed Errors:\n");
                        firstExecutedError = false;
                    }
                    // No separator is written between executed entries, so several arrays print
                    // next to each other on one line.
                    stringBuilder.append(Arrays.toString(entry.getValue()));
                }
            }

        }
        return stringBuilder.toString();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) object;
            // The field order differs from the declaration order, but every collection is
            // compared, so the result is the same.
            return Objects.equals(nodeErrors, errorInfo.nodeErrors) &&
                    Objects.equals(generalErrors, errorInfo.generalErrors) &&
                    Objects.equals(executedNodeErrors, errorInfo.executedNodeErrors);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeErrors, generalErrors, executedNodeErrors);
    }
}
