package com.vallalor.minerva.grpc;

import org.apache.arrow.memory.RootAllocator;

/**
 * The process-wide client of the Minerva data service: owns the Arrow allocator that query result
 * batches are read into, and shuts the gRPC channels down with the application.
 */
public final class MinervaClient
{
    private static final MinervaClient INSTANCE = new MinervaClient();

    private RootAllocator arrowBufferAllocator;

    private MinervaClient()
    {
    }

    public static MinervaClient getInstance()
    {
        return INSTANCE;
    }

    /** The root allocator for Arrow result batches, created on first use. */
    public synchronized RootAllocator getArrowBufferAllocator()
    {
        if (arrowBufferAllocator == null)
        {
            arrowBufferAllocator = new RootAllocator(Long.MAX_VALUE);
        }
        return arrowBufferAllocator;
    }

    /** Closes the gRPC channels and the Arrow allocator. */
    public synchronized void shutdown()
    {
        GrpcChannel.getInstance().shutdown();
        if (arrowBufferAllocator != null)
        {
            arrowBufferAllocator.close();
            arrowBufferAllocator = null;
        }
    }
}
