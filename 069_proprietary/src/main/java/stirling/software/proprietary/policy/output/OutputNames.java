package stirling.software.proprietary.policy.output;

import java.util.regex.Pattern;

/** File names for delivered outputs. */
public final class OutputNames {

    /** Characters that common drives refuse in names, and control characters. */
    private static final Pattern UNSAFE = Pattern.compile("[\"*:<>?/\\\\|\\x00-\\x1F]");

    private OutputNames() {}

    /**
     * The output's own name without any folder part and with unsafe characters replaced, or
     * "output-N" (N counting from 1) when it has none.
     */
    public static String safeName(String filename, int index) {
        String name = filename == null ? "" : filename.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        name = UNSAFE.matcher(name).replaceAll("_").strip();
        // Leading dots would hide the file, and trailing dots are refused by some drives.
        name = name.replaceAll("^\\.+", "").replaceAll("\\.+$", "");
        return name.isEmpty() ? "output-" + (index + 1) : name;
    }

    /** The name with " (n)" before its extension: report.pdf gives report (2).pdf. */
    public static String numbered(String name, int n) {
        int dot = name.lastIndexOf('.');
        return dot > 0
                ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot)
                : name + " (" + n + ")";
    }
}
