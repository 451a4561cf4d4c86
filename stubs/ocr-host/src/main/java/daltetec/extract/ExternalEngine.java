// Stand-in for the host's external engine contract and the factory a plug-in exposes to the host.
package daltetec.extract;

import com.imagetrust.tc.model.object.RecognitionEngine;

import java.util.Map;
import java.util.Properties;

import scanclient.model.index.OCRProfile;

public interface ExternalEngine extends AutoCloseable
{
    RecognitionEngine getRecognitionEngine();

    @Override
    void close();

    /** What an engine plug-in's main class implements; the host finds it through the plug-in manager. */
    interface Factory
    {
        void initialize(Properties props);

        void shutdown();

        ExternalOcrEngine createExternalOcrEngine(OCRProfile profile);

        IntelligentExtractionEngine createIntelligentExtractionEngine(OCRProfile profile, Map<String, Object> properties);

        void testAuthenticate(OCRProfile profile) throws Exception;

        boolean requiresExecutors(OCRProfile profile);
    }
}
