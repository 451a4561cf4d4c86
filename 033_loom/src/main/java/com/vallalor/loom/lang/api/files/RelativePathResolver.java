package com.vallalor.loom.lang.api.files;

import java.nio.file.Path;

/**
 * The two methods convert in opposite directions between local paths and the portable form built
 * by FileUsage.getRelativePathForDraft.
 */
public interface RelativePathResolver {
    /**
     * Transform a portable relative path to a local path on the file system
     */
    Path resolve(String portablePath, FileUsage fileUsage);

    /**
     * Transform a local path to a portable relative path
     */
    Path relativize(String absolutePath, FileUsage fileUsage);
}
