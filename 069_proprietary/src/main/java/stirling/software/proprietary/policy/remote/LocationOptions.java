package stirling.software.proprietary.policy.remote;

import java.util.Map;
import java.util.Set;

/**
 * Option parsing shared by every cloud-location provider: the mode, the walk, and the folder path.
 */
public final class LocationOptions {

    /** Options that each use of a location may set for itself. */
    public static final Set<String> PER_USE_KEYS = Set.of("directory", "mode", "recursive");

    private LocationOptions() {}

    /**
     * Whether the options ask for snapshot mode. No mode means track; an unknown mode is refused
     * rather than read as track.
     */
    public static boolean snapshot(Map<String, Object> options) {
        // A blank mode counts as absent, which means track.
        String mode = trimmed(options.get("mode"));
        if (mode == null) {
            return false;
        }
        return switch (mode) {
            case "snapshot" -> true;
            // Consume and track both return false. Which of the two applies is read from the raw
            // option elsewhere.
            case "track", "consume" -> false;
            default ->
                    throw new IllegalArgumentException(
                            "'mode' must be 'consume', 'track' or 'snapshot'");
        };
    }

    /** Whether the location's subfolders are searched; off unless asked for. */
    public static boolean recursive(Map<String, Object> options) {
        // Absent reads as "null", which is false. "TRUE" is true because parseBoolean ignores
        // case, and any other text is false.
        return Boolean.parseBoolean(String.valueOf(options.get("recursive")).trim());
    }

    /**
     * Normalize the folder option to a relative path with forward slashes, refusing '.' and '..'
     * segments and null characters.
     */
    public static String folderPath(String text) {
        // Backslashes are converted before the split, so "a\..\b" is refused like "a/../b".
        String path = text.replace('\\', '/');
        for (String segment : path.split("/")) {
            if (segment.equals("..") || segment.equals(".")) {
                throw new IllegalArgumentException("folder must not contain '.' or '..' segments");
            }
            if (segment.indexOf(0) >= 0) {
                throw new IllegalArgumentException("folder contains a null character");
            }
        }
        // Empty segments pass the check, then collapse. Example: "\docs\\2024\" gives "docs/2024".
        // An all-slash path gives "".
        return trimSlashes(path.replaceAll("/{2,}", "/"));
    }

    /** The option as trimmed text, or null when absent or blank. */
    public static String trimmed(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : text;
    }

    /** Strip leading and trailing slashes. */
    public static String trimSlashes(String value) {
        int start = 0;
        int end = value.length();
        while (start < end && value.charAt(start) == '/') {
            start++;
        }
        while (end > start && value.charAt(end - 1) == '/') {
            end--;
        }
        return value.substring(start, end);
    }
}
