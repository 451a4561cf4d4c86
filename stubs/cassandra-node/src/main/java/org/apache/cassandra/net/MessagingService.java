/*
 * Stand-in for the node's MessagingService on a one-node ring: a message to the local node is
 * handed to its verb's handler; other endpoints are not reachable from this stand-in.
 */
package org.apache.cassandra.net;

import java.net.InetAddress;
import java.util.Optional;

import org.apache.cassandra.service.StorageService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MessagingService
{
    private static final Logger logger = LoggerFactory.getLogger(MessagingService.class);
    private static final MessagingService instance = new MessagingService();

    public static MessagingService instance()
    {
        return instance;
    }

    public Optional<MessagingVersion> getVersion(InetAddress endpoint)
    {
        return StorageService.instance.getLocalAddress().equals(endpoint) ? Optional.of(MessagingVersion.DSE_68) : Optional.empty();
    }

    public <P> void send(Verb.Dispatcher<P> dispatcher)
    {
        for (InetAddress target : dispatcher.targets)
        {
            if (StorageService.instance.getLocalAddress().equals(target))
                dispatcher.verb.handle(dispatcher.payload);
            else
                logger.warn("{} to {} dropped: only the local node is reachable", dispatcher.verb.name(), target);
        }
    }
}
