package com.vallalor.minerva.grpc;

import com.vallalor.minerva.discovery.HostPortDiscoveryProvider;
import com.vallalor.minerva.lifecycle.MinervaStartupParams;

import io.grpc.ConnectivityState;
import io.grpc.ManagedChannel;

import java.util.concurrent.TimeUnit;

import org.apache.arrow.memory.RootAllocator;

/**
 * The process-wide client of the Minerva data service: owns the Arrow allocator that query result
 * batches are read into, and shuts the gRPC channels down with the application.
 */
public final class MinervaClient
{
    private static final MinervaClient INSTANCE = new MinervaClient();
    private static final int CONNECT_WAIT_SECONDS = 10;

    private RootAllocator arrowBufferAllocator;

    private MinervaClient()
    {
    }

    public static MinervaClient getInstance()
    {
        return INSTANCE;
    }

    /**
     * Connects to the Minerva data service the params name, on this machine when this process owns
     * the service (spawnMinerva), and waits until its channel is ready.
     *
     * @throws IllegalStateException when the service does not answer within the wait
     */
    public synchronized void init(MinervaStartupParams params)
    {
        String host = params.spawnMinerva || params.host == null ? "localhost" : params.host;
        GrpcChannel.getInstance().init(new HostPortDiscoveryProvider(host, params.port));
        ManagedChannel channel = GrpcChannel.getInstance().getChannel(null);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(CONNECT_WAIT_SECONDS);
        ConnectivityState state = channel.getState(true);
        while (state != ConnectivityState.READY)
        {
            if (System.nanoTime() > deadline)
            {
                throw new IllegalStateException(String.format("Minerva at %s:%d is not reachable (%s)", host, params.port, state));
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted while connecting to Minerva", e);
            }
            state = channel.getState(true);
        }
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
