/*
 * Identifies a listener callback by its output endpoint and node id; equality and hashing use both
 * fields, so identifiers built from the same pair can stand in for each other as map keys or set
 * members.
 */
package com.vallalor.loom.flowEvaluation.api;

import com.vallalor.loom.common.fileformat.OutputEndpoint;

import java.util.Objects;

/**
 * Names the endpoint (and the node evaluating it) that a listener call is about.
 */
public class CallbackIdentifier
{
    public final OutputEndpoint outputEndpoint;
    public final String nodeId;

    public CallbackIdentifier(OutputEndpoint outputEndpoint, String nodeId)
    {
        this.outputEndpoint = outputEndpoint;
        this.nodeId = nodeId;
    }

    public OutputEndpoint getOutputEndpoint()
    {
        return outputEndpoint;
    }

    public String getNodeId()
    {
        return nodeId;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof CallbackIdentifier))
        {
            return false;
        }
        CallbackIdentifier that = (CallbackIdentifier) o;
        // Objects.equals lets a null endpoint or node id match another null instead of throwing.
        return Objects.equals(outputEndpoint, that.outputEndpoint) && Objects.equals(nodeId, that.nodeId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(outputEndpoint, nodeId);
    }

    @Override
    public String toString()
    {
        // The node id comes first, so node "n1" gives "n1:" followed by the endpoint's own text; a
        // null part prints as "null".
        return nodeId + ":" + outputEndpoint;
    }
}
