package com.datastax.bdp.db.backups.destinations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A path in a blob store: names joined by '/'. The root path has no names. Blob keys are the
 * path's string form, and directories are the same form with a trailing '/'.
 */
public final class BlobStorePath
{
    public static final BlobStorePath ROOT = new BlobStorePath(Collections.emptyList());

    private final List<String> names;

    private BlobStorePath(List<String> names)
    {
        this.names = names;
    }

    public static BlobStorePath fromString(String path)
    {
        return ROOT.resolve(path);
    }

    public static BlobStorePath of(String... names)
    {
        return ROOT.resolve(names);
    }

    /** Appends the names; each may itself hold '/'-separated names, and empty names are skipped. */
    public BlobStorePath resolve(String... more)
    {
        List<String> all = new ArrayList<>(names);
        for (String name : more)
            Arrays.stream(name.split("/")).filter(s -> !s.isEmpty()).forEach(all::add);
        return new BlobStorePath(Collections.unmodifiableList(all));
    }

    public boolean isRoot()
    {
        return names.isEmpty();
    }

    /** The parent path, or null for the root. */
    public BlobStorePath getParent()
    {
        return isRoot() ? null : new BlobStorePath(names.subList(0, names.size() - 1));
    }

    /** The last name, or null for the root. */
    public String getBlobName()
    {
        return isRoot() ? null : names.get(names.size() - 1);
    }

    public String toDirectoryString()
    {
        return isRoot() ? "" : toString() + '/';
    }

    @Override
    public String toString()
    {
        return names.stream().collect(Collectors.joining("/"));
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof BlobStorePath && names.equals(((BlobStorePath) o).names);
    }

    @Override
    public int hashCode()
    {
        return names.hashCode();
    }
}
