package com.vallalor.minerva.grpc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.arrow.vector.types.pojo.Schema;

/**
 * A session on the Minerva server: its id, the host the server assigned it to, and the Arrow
 * schemas of its requests, kept because later result buffers of a request carry no schema.
 */
public class MinervaSession
{
    private final String id;
    private volatile String assignedHostName;
    private final Map<Long, Schema> arrowSchemas = new ConcurrentHashMap<>();

    public MinervaSession(String id)
    {
        this.id = id;
    }

    /**
     * True when the session is not null and has a non-empty id.
     */
    public static boolean validSessionId(MinervaSession session)
    {
        return session != null && session.getId() != null && !session.getId().isEmpty();
    }

    public String getId()
    {
        return id;
    }

    /**
     * The host:port the server assigned this session to, or null while it has none.
     */
    public String getAssignedHostName()
    {
        return assignedHostName;
    }

    public void setAssignedHostName(String assignedHostName)
    {
        this.assignedHostName = assignedHostName;
    }

    public void addArrowSchema(long requestId, Schema schema)
    {
        arrowSchemas.put(requestId, schema);
    }

    public Schema getArrowSchema(long requestId)
    {
        return arrowSchemas.get(requestId);
    }
}
