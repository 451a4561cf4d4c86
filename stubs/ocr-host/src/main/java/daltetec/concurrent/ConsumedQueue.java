// Stand-in for the host's work queue: a fixed number of daemon threads take the queued items in
// order and hand each to one consumer, which bounds how much work runs at once.
package daltetec.concurrent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;

public class ConsumedQueue<T>
{
    private final BlockingQueue<T> queue = new LinkedBlockingQueue<>();
    private final List<Thread> threads = new ArrayList<>();

    public ConsumedQueue(int consumerCount, Consumer<T> consumer, String threadNameFormat, Logger logger)
    {
        for (int i = 0; i < consumerCount; i++)
        {
            Thread t = new Thread(() -> {
                while (!Thread.currentThread().isInterrupted())
                {
                    T item;
                    try
                    {
                        item = queue.take();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    try
                    {
                        consumer.accept(item);
                    }
                    catch (RuntimeException e)
                    {
                        logger.error("Queue consumer failed", e);
                    }
                }
            }, String.format(threadNameFormat, i));
            t.setDaemon(true);
            t.start();
            threads.add(t);
        }
    }

    public void enqueue(T item)
    {
        queue.add(item);
    }

    /** Drops what is still queued and interrupts the consumer threads. */
    public void shutdownNow()
    {
        queue.clear();
        threads.forEach(Thread::interrupt);
    }
}
