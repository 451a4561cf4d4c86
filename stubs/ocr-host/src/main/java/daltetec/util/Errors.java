// Stand-in for the host's error helpers: running code whose exceptions are logged away instead of thrown.
package daltetec.util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Errors
{
    private static final Logger logger = LogManager.getLogger(Errors.class);

    public interface ThrowingSupplier<T>
    {
        T get() throws Exception;
    }

    public interface ThrowingRunnable
    {
        void run() throws Exception;
    }

    private Errors()
    {
    }

    public static Suppressor suppress()
    {
        return new Suppressor();
    }

    public static final class Suppressor
    {
        /** The supplier's value, or the default when it throws. */
        public <T> T getWithDefault(ThrowingSupplier<T> supplier, T defaultValue)
        {
            try
            {
                return supplier.get();
            }
            catch (Exception e)
            {
                logger.debug("Suppressed, using default {}", defaultValue, e);
                return defaultValue;
            }
        }

        /** A runnable that runs the code and logs what it throws. */
        public Runnable wrap(ThrowingRunnable code)
        {
            return () -> {
                try
                {
                    code.run();
                }
                catch (Exception e)
                {
                    logger.debug("Suppressed", e);
                }
            };
        }
    }
}
