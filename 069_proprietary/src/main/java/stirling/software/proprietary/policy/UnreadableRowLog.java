package stirling.software.proprietary.policy;

import java.util.Objects;

import org.slf4j.Logger;

/**
 * Reports a persisted row that the store could not read.
 *
 * <p>On the first sight of a problem this logs what is actually wrong, and then only at debug level
 * that it is still wrong, so a row that stays unreadable does not flood the log.
 */
public final class UnreadableRowLog {

    private final Logger log;
    private final String rowKind;
    private final RepeatedFailureFilter repeats = new RepeatedFailureFilter();

    public UnreadableRowLog(Logger log, String rowKind) {
        this.log = log;
        this.rowKind = rowKind;
    }

    public void skipped(String id, String name, String stored, Exception cause) {
        String problem = describe(stored, cause);
        // The reason is the hash of the stored text, so an unchanged unreadable value stays at
        // debug level while a rewritten value is reported at error again. A null stored value
        // hashes to 0.
        if (repeats.isNew(id, Integer.toString(Objects.hashCode(stored)))) {
            log.error("Skipping unreadable {} id={} name={}: {}", rowKind, id, name, problem);
        } else {
            log.debug("Still skipping unreadable {} id={}: {}", rowKind, id, problem);
        }
    }

    /** Forget the row, so if it is ever readable again its next failure names itself once more. */
    public void readable(String id) {
        repeats.recovered(id);
    }

    private static String describe(String stored, Exception cause) {
        if (stored == null) {
            return "no stored JSON";
        }
        // Anything that does not start with a brace after leading whitespace is reported as
        // encrypted. The cause is only read for values that look like JSON.
        if (!stored.stripLeading().startsWith("{")) {
            return "stored value is encrypted with a key this server does not hold";
        }
        return "stored JSON could not be parsed (" + cause.getMessage()
                + "). Likely written by a different app version.";
    }
}
