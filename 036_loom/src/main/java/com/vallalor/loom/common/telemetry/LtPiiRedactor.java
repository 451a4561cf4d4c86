package com.vallalor.loom.common.telemetry;

import com.google.common.collect.ImmutableList;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/***
 * Redact a LtTelemetry message based on a set of PII regular expression
 */
public class LtPiiRedactor {
    // IP addresses
    private static String IP_ADDRESS_REGEX =
            "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";

    // Host names
    private static String HOSTNAME_REGEX =
            "(?<=https{0,1}\\:\\/\\/)([^\\/?#\\s]+)(?=[\\/?#\\s]|$)";

    // Note: FILE_PATH_REGEX captures '/' and '\'
    private static String FILE_PATH_REGEX =
            "(?<=\\s|^|'|\")(?:\\/|(?:[A-Z]:\\\\))(\\S[^\\s|'|\"]+)";

    /**
     * Each ignore pattern matches lazily from its key up to the first following ';', and that ';'
     * belongs to the segment that is kept.
     */
    private static String BUILD_VERSION_REGEX =
            "(?:buildVersion=)(?:.*?)(?:;)";

    private static String OS_VERSION_REGEX =
            "(?:osVersion=)(?:.*?)(?:;)";

    /**
     * The (?s) flag lets this pattern run across line breaks. The other two ignore patterns stop
     * at a line break.
     */
    private static String SANITIZED_EXPRESSION_REGEX =
            "(?:sanitizedExpression=)(?:(?s).*?)(?:;)";

    /***
     * We will redact private information on the string that is being sent
     * The list of strings and their corresponding redacted string is here
     */
    private static ImmutableList<Pair<String, String>> regexToRedacted = ImmutableList.of(
            Pair.of(IP_ADDRESS_REGEX, "[REDACTED_IP_ADDRESS]"),
            Pair.of(HOSTNAME_REGEX, "[REDACTED_HOSTNAME]"),
            Pair.of(FILE_PATH_REGEX, "[REDACTED_FILEPATH]")
    );

    // Segments matching these patterns are kept as they are
    private static ImmutableList<String> regexListToIgnore = ImmutableList.of(
            BUILD_VERSION_REGEX,
            SANITIZED_EXPRESSION_REGEX,
            OS_VERSION_REGEX
    );
    /**
     * The patterns are joined into one alternation so that split() and the matcher below cut at
     * exactly the same places. Both must use this same string.
     */
    private static String regexStringToIgnore = String.join("|", regexListToIgnore);
    private static Pattern regexPatternToIgnore = Pattern.compile(regexStringToIgnore);

    /**
     * Returns "" for null. Text between ignored segments is redacted, and ignored segments are
     * copied back unchanged.
     */
    public static String redact(String piiString) {
        if (piiString == null) {
            return "";
        }

        // A limit of -1 keeps empty pieces at the ends, so there is always one more piece than
        // there are ignored matches. The rebuild below depends on that count.
        String[] stringsToRedactWithIgnoredRemoved = piiString.split(regexStringToIgnore, -1);
        for (int i = 0; i < stringsToRedactWithIgnoredRemoved.length; i++) {
            // Each piece runs through all three replacements in list order. Later patterns see any
            // markers that earlier ones inserted.
            for (Pair<String, String> entry : LtPiiRedactor.regexToRedacted) {
                stringsToRedactWithIgnoredRemoved[i] = stringsToRedactWithIgnoredRemoved[i].replaceAll(entry.getKey(), entry.getValue());
            }
        }

        // When length is 1, there was no regex pattern match
        // to ignore in piiString, and thus nothing to add
        // back.
        if (stringsToRedactWithIgnoredRemoved.length > 1) {
            // Rebuild by interleaving: piece 0, match 0, piece 1, match 1, and so on, then the
            // last piece. For example, "a buildVersion=1; b" splits into "a " and " b".
            String result = "";
            Matcher matcher = LtPiiRedactor.regexPatternToIgnore.matcher(piiString);
            int i = 0;
            while (matcher.find()) {
                result += stringsToRedactWithIgnoredRemoved[i++];
                result += matcher.group();
            }
            // Append the redacted segment following the last ignored match.
            result += stringsToRedactWithIgnoredRemoved[i];

            return result;
        } else {
            return stringsToRedactWithIgnoredRemoved[0];
        }
    }
}
