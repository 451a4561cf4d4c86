package com.vallalor.minerva.grpc;

import com.vallalor.minerva.discovery.DiscoveryResult;
import com.vallalor.minerva.discovery.IDiscoveryProvider;
import com.vallalor.minerva.interceptors.RecoverFromServerIsDownInterceptor;
import com.vallalor.minerva.utils.MinervaLogger;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process-wide set of gRPC channels to the Minerva servers, one per "host:port". The default
 * hosts come from a discovery provider; a session sticks to the host it was assigned to, either
 * the default host it first used or the host the server redirected it to.
 */
public class GrpcChannel
{
    private static final MinervaLogger logger = new MinervaLogger(GrpcChannel.class);
    private static final GrpcChannel instance = new GrpcChannel();

    private final Map<String, ManagedChannel> channels = new ConcurrentHashMap<>();
    private final Map<String, String> sessionHosts = new ConcurrentHashMap<>();
    private final AtomicInteger nextDefaultHost = new AtomicInteger();
    private volatile List<String> defaultHosts = new ArrayList<>();
    private volatile boolean defaultChannelIsDnsName;
    private volatile IDiscoveryProvider discoveryProvider;
    /** Set once init has given the default hosts. */
    private volatile boolean initialized;
    /** How long a call made before init (while the application is still starting) waits for it. */
    private static final long INIT_WAIT_MILLIS = 15_000;

    public static GrpcChannel getInstance()
    {
        return instance;
    }

    /**
     * Sets where the default hosts come from and opens their channels.
     */
    public synchronized void init(IDiscoveryProvider provider)
    {
        discoveryProvider = provider;
        initializeDefaultChannels();
        initialized = true;
    }

    /**
     * Asks the discovery provider for the server endpoints again and opens a channel to each new
     * one. Providers that ask for it get the channels of the hosts no longer listed closed.
     */
    public synchronized void initializeDefaultChannels()
    {
        if (discoveryProvider == null)
        {
            throw new IllegalStateException("GrpcChannel has no discovery provider; call init first");
        }
        List<String> hosts = new ArrayList<>();
        for (DiscoveryResult endpoint : discoveryProvider.GetServiceEndpoints())
        {
            hosts.add(endpoint.hostname + ":" + endpoint.port);
        }
        if (discoveryProvider.CleanupGrpcChannelsOnRediscovery())
        {
            for (String host : defaultHosts)
            {
                if (!hosts.contains(host))
                {
                    removeChannel(host, false);
                }
            }
        }
        hosts.forEach(this::channelFor);
        defaultChannelIsDnsName = discoveryProvider.ServiceHasDnsName();
        defaultHosts = hosts;
        logger.info(String.format("Minerva.GrpcChannel: default hosts %s", hosts));
    }

    public boolean getDefaultChannelIsDnsName()
    {
        return defaultChannelIsDnsName;
    }

    /**
     * The channel for the session's assigned host. A session without one (or no session) gets the
     * next default host; unless the default is a DNS name, a valid session is assigned to it.
     */
    public ManagedChannel getChannel(MinervaSession session)
    {
        String host = getAssignedHost(session);
        if (host == null)
        {
            awaitInit();
            List<String> hosts = defaultHosts;
            if (hosts.isEmpty())
            {
                throw new IllegalStateException("GrpcChannel has no Minerva server to connect to");
            }
            host = hosts.get(Math.floorMod(nextDefaultHost.getAndIncrement(), hosts.size()));
            if (!defaultChannelIsDnsName && MinervaSession.validSessionId(session))
            {
                assign(session, host);
            }
        }
        return channelFor(host);
    }

    /** Waits (bounded) for init when a call comes before it, as calls made while the application starts do. */
    private void awaitInit()
    {
        long deadline = System.currentTimeMillis() + INIT_WAIT_MILLIS;
        while (!initialized && System.currentTimeMillis() < deadline)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Opens a channel to the host (if none is open) and assigns the session to it.
     */
    public void addNewChannel(MinervaSession session, String host)
    {
        logger.info(session, String.format("Minerva.GrpcChannel: session assigned to host: %s", host));
        channelFor(host);
        if (MinervaSession.validSessionId(session))
        {
            assign(session, host);
        }
    }

    /**
     * The host the session is assigned to, or null.
     */
    public String getAssignedHost(MinervaSession session)
    {
        return MinervaSession.validSessionId(session) ? sessionHosts.get(session.getId()) : null;
    }

    /**
     * Forgets the session's host assignment; the session keeps its assigned host name.
     */
    public void removeSessionId(MinervaSession session)
    {
        if (MinervaSession.validSessionId(session))
        {
            sessionHosts.remove(session.getId());
        }
    }

    /**
     * Closes the host's channel; with removeFromDefaults the host is no longer used as a default.
     */
    public void removeChannel(String host, boolean removeFromDefaults)
    {
        if (host == null)
        {
            return;
        }
        ManagedChannel channel = channels.remove(host);
        if (channel != null)
        {
            channel.shutdown();
        }
        if (removeFromDefaults)
        {
            synchronized (this)
            {
                List<String> hosts = new ArrayList<>(defaultHosts);
                hosts.remove(host);
                defaultHosts = hosts;
            }
        }
    }

    /**
     * Closes every channel and forgets every assignment.
     */
    public synchronized void shutdown()
    {
        channels.values().forEach(ManagedChannel::shutdown);
        channels.clear();
        sessionHosts.clear();
        defaultHosts = new ArrayList<>();
    }

    private void assign(MinervaSession session, String host)
    {
        sessionHosts.put(session.getId(), host);
        session.setAssignedHostName(host);
    }

    private ManagedChannel channelFor(String host)
    {
        return channels.computeIfAbsent(host, target -> ManagedChannelBuilder.forTarget(target)
                .usePlaintext()
                .maxInboundMessageSize(Integer.MAX_VALUE)
                .intercept(new RecoverFromServerIsDownInterceptor())
                .build());
    }
}
