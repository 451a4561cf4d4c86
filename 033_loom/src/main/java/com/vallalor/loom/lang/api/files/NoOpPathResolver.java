package com.vallalor.loom.lang.api.files;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Implementation of {@link RelativePathResolver} that doesn't do any path resolution
 *
 */
public class NoOpPathResolver implements RelativePathResolver {
    /**
     * Both directions return the given path unchanged, and the file usage is ignored.
     */
    @Override
    public Path resolve(String path, FileUsage fileUsage) {
        return Paths.get(path);
    }

    @Override
    public Path relativize(String path, FileUsage fileUsage) {
        return Paths.get(path);
    }
}
