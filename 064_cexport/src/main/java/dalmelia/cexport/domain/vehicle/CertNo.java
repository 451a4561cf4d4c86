package dalmelia.cexport.domain.vehicle;

import java.util.Locale;

/**
 * Certificate-number placeholder helper.
 *
 * A cert no starting with "AUTO-" or "MANUAL-" is a system-generated placeholder,
 * NOT a real export certificate number — so to the user it must read as empty.
 * A null or blank cert no is treated as a placeholder as well.
 */
public final class CertNo {

    private static final String[] PLACEHOLDER_PREFIXES = {"AUTO-", "MANUAL-"};

    private CertNo() {
    }

    /** True when the given cert no is blank or a system placeholder (AUTO-/MANUAL- prefix). */
    public static boolean isPlaceholder(String certNo) {
        if (certNo == null || certNo.isBlank()) return true;
        // Trimmed first so " AUTO-1" still matches, and upper-cased so "auto-" does too.
        // Locale.ROOT keeps case mapping independent of the default locale.
        String upper = certNo.trim().toUpperCase(Locale.ROOT);
        for (String prefix : PLACEHOLDER_PREFIXES) {
            if (upper.startsWith(prefix)) return true;
        }
        return false;
    }

    /** The trimmed cert no, or null if it is a placeholder (so it renders blank). */
    public static String realOrNull(String certNo) {
        // Reaches trim() only for non-null input, since isPlaceholder returns true on null.
        return isPlaceholder(certNo) ? null : certNo.trim();
    }
}
