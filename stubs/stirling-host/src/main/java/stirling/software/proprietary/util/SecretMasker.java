package stirling.software.proprietary.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the host's secret masking: puts stored values back where the mask was sent. */
public final class SecretMasker {

    public static final String MASK = "********";

    private SecretMasker() {}

    public static Map<String, Object> restoreRedacted(
            Map<String, Object> incoming, Map<String, Object> stored) {
        Map<String, Object> restored = new LinkedHashMap<>(incoming);
        restored.replaceAll(
                (key, value) -> MASK.equals(value) && stored.containsKey(key) ? stored.get(key) : value);
        return restored;
    }
}
