/* Stand-in for the node's pre-4.1 DebuggableThreadPoolExecutor factory: a bounded pool of named daemon threads. */
package org.apache.cassandra.concurrent;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Exceptions thrown by tasks are not logged here, because afterExecute is not overridden;
 * Cassandra's DebuggableThreadPoolExecutor logs them once the task ends.
 */
public class DebuggableThreadPoolExecutor extends ThreadPoolExecutor
{
    private DebuggableThreadPoolExecutor(String name, int size, long keepAlive, TimeUnit unit)
    {
        super(size, size, keepAlive, unit, new LinkedBlockingQueue<>(), new NamedFactory(name));
        allowCoreThreadTimeOut(true);
    }

    public static DebuggableThreadPoolExecutor createWithMaximumPoolSize(String name, int size, int keepAlive, TimeUnit unit)
    {
        return new DebuggableThreadPoolExecutor(name, size, keepAlive, unit);
    }

    private static final class NamedFactory implements java.util.concurrent.ThreadFactory
    {
        private final String name;
        private final AtomicInteger n = new AtomicInteger();

        NamedFactory(String name)
        {
            this.name = name;
        }

        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, name + ":" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    }
}
