package stirling.software.proprietary.policy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collapses consecutive identical failures for the same key into a single notification (the first)
 * while every distinct failure is let through; a recovery clears the key so the next failure
 * announces itself again.
 */
public final class RepeatedFailureFilter {

    private final Map<String, String> failing = new ConcurrentHashMap<>();

    /**
     * @return {@code true} when {@code key} is newly failing with {@code reason}, so the caller
     *     should notify; {@code false} when it is still failing the same way and the caller should
     *     stay quiet
     */
    public boolean isNew(String key, String reason) {
        // String.valueOf turns a null reason into "null", so equals below never runs on null and
        // repeated null reasons count as the same failure.
        String normalised = String.valueOf(reason);
        // put returns the previous reason, or null for an unseen key. A changed reason counts as
        // new and replaces the stored one.
        return !normalised.equals(failing.put(key, normalised));
    }

    /** Clears a key once its source works, so a later failure announces itself again. */
    public void recovered(String key) {
        failing.remove(key);
    }
}
