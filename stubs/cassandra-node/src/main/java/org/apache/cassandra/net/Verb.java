/* Stand-in for the node's fork-only message verbs: a named one-way message and its handler on the receiving node. */
package org.apache.cassandra.net;

import java.net.InetAddress;
import java.util.Collection;
import java.util.function.Consumer;

public final class Verb<P>
{
    private final String name;
    private final Consumer<P> handler;

    public Verb(String name, Consumer<P> handler)
    {
        this.name = name;
        this.handler = handler;
    }

    public String name()
    {
        return name;
    }

    public Dispatcher<P> newDispatcher(Collection<InetAddress> targets, P payload)
    {
        return new Dispatcher<>(this, targets, payload);
    }

    void handle(P payload)
    {
        handler.accept(payload);
    }

    public static final class Dispatcher<P>
    {
        final Verb<P> verb;
        final Collection<InetAddress> targets;
        final P payload;

        Dispatcher(Verb<P> verb, Collection<InetAddress> targets, P payload)
        {
            this.verb = verb;
            this.targets = targets;
            this.payload = payload;
        }
    }
}
