// Stand-in for the host's recognition engine list: the Textract engine and the registry that maps
// an engine to the id of the plug-in that implements it.
package com.imagetrust.tc.model.object;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum RecognitionEngine
{
    TEXTRACT_AMAZON;

    private static final Map<RecognitionEngine, String> PLUGIN_IDS = new ConcurrentHashMap<>();

    public static void registerPluginFactory(RecognitionEngine engine, String pluginId)
    {
        PLUGIN_IDS.put(engine, pluginId);
    }

    /** The id of the plug-in registered for this engine, or null while none has loaded. */
    public String getPluginId()
    {
        return PLUGIN_IDS.get(this);
    }
}
