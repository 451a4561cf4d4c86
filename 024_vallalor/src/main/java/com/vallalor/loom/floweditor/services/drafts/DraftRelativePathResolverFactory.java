/*
 * Creates a path resolver for a draft, rooted at the embedded-files directory that DraftsService
 * reports for that draft luid.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.floweditor.services.exceptions.ServiceOperationException;
import com.vallalor.loom.lang.api.files.RelativePathResolver;
import com.vallalor.loom.lang.api.files.RelativePathResolverFactory;

import java.nio.file.Path;

import javax.annotation.Nonnull;

/** Default implementation of RelativePathResolverFactory. */
public class DraftRelativePathResolverFactory extends RelativePathResolverFactory {
    @Nonnull
    private final DraftsService draftsService;

    public DraftRelativePathResolverFactory(@Nonnull final DraftsService draftsService) {
        this.draftsService = draftsService;
    }

    @Override
    public RelativePathResolver create(String draftLuid) {
        Path draftRoot = draftsService.getEmbeddedFilesLocation(draftLuid);

        // Without a location no resolver is built; the ServiceOperationException carries the code
        // "DraftFilesLocationUnavailable" and the draft luid.
        if (draftRoot == null) {
            throw new ServiceOperationException("DraftFilesLocationUnavailable", draftLuid);
        }

        return new DraftRelativePathResolver(draftRoot);
    }
}
