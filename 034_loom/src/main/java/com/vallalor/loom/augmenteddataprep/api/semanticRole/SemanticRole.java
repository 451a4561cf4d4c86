package com.vallalor.loom.augmenteddataprep.api.semanticRole;

import java.util.Collection;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * A semantic role (such as a city or an email address) and what tells its valid values: a pattern
 * they match and/or a domain of known values (compared ignoring case), and the share of a column's
 * rows that must be valid for the role to be suggested.
 */
public class SemanticRole {
    public static final double DEFAULT_MIN_VALID_SHARE = 0.8;

    private final String id;
    private final String name;
    private final Pattern pattern;
    private final Set<String> knownValues;
    private final Double minValidShare;

    public SemanticRole(String id, String name, Pattern pattern, Collection<String> knownValues, Double minValidShare) {
        this.id = id;
        this.name = name;
        this.pattern = pattern;
        this.knownValues = knownValues == null ? null
                : knownValues.stream().map(v -> v.toLowerCase(Locale.ROOT)).collect(Collectors.toSet());
        this.minValidShare = minValidShare;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** True when the role can tell valid values from invalid ones. */
    public boolean canLabel() {
        return pattern != null || knownValues != null;
    }

    /** Whether a non-null value is valid: it matches the pattern (when set) and is known (when a domain is set). */
    public boolean isValid(Object value) {
        String text = value.toString();
        return (pattern == null || pattern.matcher(text).matches())
                && (knownValues == null || knownValues.contains(text.toLowerCase(Locale.ROOT)));
    }

    public double getMinValidShare() {
        return minValidShare != null ? minValidShare : DEFAULT_MIN_VALID_SHARE;
    }
}
