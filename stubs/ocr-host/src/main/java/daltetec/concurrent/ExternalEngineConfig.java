// Stand-in for the host's engine settings: what a profile asks to be extracted, and the
// executors and retry limits the host lends an engine.
package daltetec.concurrent;

import java.util.concurrent.ScheduledExecutorService;

public class ExternalEngineConfig
{
    public final boolean includeEntityData;
    public final boolean includeOCRData;
    public final boolean includeResponse;
    public final ScheduledExecutorService ioBoundExecutor;
    public final ScheduledExecutorService cpuBoundExecutor;
    public final int maxRetryCount;
    public final long retryTimeWait;

    public ExternalEngineConfig(boolean includeEntityData, boolean includeOCRData, boolean includeResponse,
            ScheduledExecutorService ioBoundExecutor, ScheduledExecutorService cpuBoundExecutor, int maxRetryCount,
            long retryTimeWait)
    {
        this.includeEntityData = includeEntityData;
        this.includeOCRData = includeOCRData;
        this.includeResponse = includeResponse;
        this.ioBoundExecutor = ioBoundExecutor;
        this.cpuBoundExecutor = cpuBoundExecutor;
        this.maxRetryCount = maxRetryCount;
        this.retryTimeWait = retryTimeWait;
    }

    /** An extraction engine needs both executors and a retry count that is not negative. */
    public boolean checkEngineSetupForExtraction()
    {
        return ioBoundExecutor != null && cpuBoundExecutor != null && maxRetryCount >= 0;
    }
}
