/*
 * Plugin entry point that ties the Textract engine type to this plugin and builds
 * AmazonTextractEngine instances for it. The static block registers the plugin id under
 * RecognitionEngine.TEXTRACT_AMAZON as soon as the class loads. initialize and shutdown start and
 * stop the engine's static state, so initialize has to run before any engine is used. Plain OCR
 * engines are built for synchronous OCR only. Extraction engines take the caller's executors,
 * shared cache and retry limit from the properties map.
 */
package daltetec.amazon;

import com.imagetrust.tc.model.object.RecognitionEngine;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ScheduledExecutorService;

import org.pf4j.Plugin;
import org.pf4j.PluginWrapper;

import scanclient.model.index.OCRProfile;

import daltetec.extract.ExternalEngine;
import daltetec.extract.ExternalOcrEngine;
import daltetec.extract.IntelligentExtractionEngine;
import daltetec.util.Errors;

public class AmazonOcrPluginFactory extends Plugin implements ExternalEngine.Factory
{
    private static final String PLUGIN_ID = "ocr-amazon";

    static
    {
        RecognitionEngine.registerPluginFactory(RecognitionEngine.TEXTRACT_AMAZON, PLUGIN_ID);
    }

    public static final String PROP_TEXTRACT_QUEUE_CONSUMER_THREADS = "ocr.textract.queue.consumer.threads";
    public static final String PROP_TEXTRACT_MAX_RETRIES = "ocr.textract.max.retries";

    public AmazonOcrPluginFactory(PluginWrapper wrapper)
    {
        super(wrapper);
    }

    @Override
    public void initialize(Properties props)
    {
        // Uses 2 consumer threads when the property is absent, and also when parsing fails,
        // through getWithDefault; e.g. "abc" ends as 2.
        final int queueConsumerCount = Errors.suppress().getWithDefault(() -> Integer.parseInt(
                props.getOrDefault(PROP_TEXTRACT_QUEUE_CONSUMER_THREADS, 2).toString()), 2);
        AmazonTextractEngine.initializeStatic(queueConsumerCount);
    }

    @Override
    public void shutdown()
    {
        AmazonTextractEngine.shutdownStatic();
    }

    @Override
    public ExternalOcrEngine createExternalOcrEngine(OCRProfile profile)
    {
        return new AmazonTextractEngine.Builder(profile)
                .onlySynchronousOCR()
                .build();
    }

    @Override
    public IntelligentExtractionEngine createIntelligentExtractionEngine(
            OCRProfile profile,
            Map<String, Object> properties
    )
    {
        ScheduledExecutorService ioBoundExecutor = (ScheduledExecutorService) properties.get("ioBoundExecutor");
        ScheduledExecutorService cpuBoundExecutor = (ScheduledExecutorService) properties.get("cpuBoundExecutor");

        // Both executors are mandatory; if either is missing, the call fails with
        // NullPointerException before any engine is built.
        if (ioBoundExecutor == null || cpuBoundExecutor == null)
        {
            throw new NullPointerException("required executor cannot be null");
        }

        // Without a caller-supplied cache, a fresh map is used, so that engine's SQS consumer
        // cache is then shared with no other engine.
        final ConcurrentMap sharedCache =
                (ConcurrentMap) properties.getOrDefault("sharedCache", new ConcurrentHashMap<>());

        // Same fallback pattern as the thread count: absent or unparseable values give 10 retries.
        int maxRetries = Errors.suppress().getWithDefault(() -> Integer.parseInt(
                properties.getOrDefault(PROP_TEXTRACT_MAX_RETRIES, 10).toString()), 10);

        return new AmazonTextractEngine.Builder(profile)
                .setSqsConsumerSharedCache(sharedCache)
                .setIoExecutor(ioBoundExecutor)
                .setCpuExecutor(cpuBoundExecutor)
                .setMaxRetryCount(maxRetries)
                .build();
    }

    @Override
    public void testAuthenticate(OCRProfile profile) throws Exception
    {
        AmazonTextractEngine.authenticate(profile);
    }

    @Override
    public boolean requiresExecutors(OCRProfile profile)
    {
        return false;
    }
}
