/*
 * Maps file paths in a draft to and from locations under the draft's root directory, where each
 * file's subdirectory depends on its FileUsage. resolve turns a relative path into an absolute one
 * and rejects any result that leaves the root. relativize does the reverse for absolute paths
 * under the usage's directory. Both pick the directory through getRootDirectoryForUsage, which
 * validates the usage first.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.doc.maestrodocument.connectionpackager.ConnectionPackager;
import com.vallalor.loom.doc.maestrodocument.extensibilitypackager.ExtensibilityPackager;
import com.vallalor.loom.lang.api.files.ConnectionFileUsage;
import com.vallalor.loom.lang.api.files.FileUsage;
import com.vallalor.loom.lang.api.files.RelativePathResolver;
import com.vallalor.loom.lang.api.files.ScriptFileUsage;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

import javax.annotation.Nonnull;

/** Draft specific file path resolver. */
public class DraftRelativePathResolver implements RelativePathResolver {
    @Nonnull
    private final Path draftRoot;

    /**
     * Package-private, so instances come from DraftRelativePathResolverFactory or other code in
     * this package.
     */
    DraftRelativePathResolver(@Nonnull Path draftRoot) {
        this.draftRoot = draftRoot;
    }

    @Override
    public Path resolve(String path, FileUsage fileUsage) {
        try {
            Path sourcePath = Paths.get(path);

            // Absolute paths are returned as given, without the check against draftRoot that
            // relative ones get.
            if (sourcePath.isAbsolute()) {
                return sourcePath;
            }

            Path resolvedPath = getRootDirectoryForUsage(fileUsage).resolve(sourcePath).normalize();

            // Path.startsWith compares whole name elements after normalize has removed the ".."
            // parts. With root /d/a and usage directory /d/a/x/c1, "../../../e" becomes /d/e and
            // is rejected. A path under /d/ab would not pass as being under /d/a.
            if (!resolvedPath.startsWith(this.draftRoot)) {
                throw new UnsupportedOperationException("Invalid relative path for draft file: " + path);
            }

            return resolvedPath;
        } catch (InvalidPathException ex) {
            throw new UnsupportedOperationException("Invalid relative path for draft file: " + path);
        }
    }

    @Override
    public Path relativize(String path, FileUsage fileUsage) {
        Path sourcePath = Paths.get(path);

        // Only an absolute path under the usage directory is made relative; relative paths and
        // absolute ones elsewhere come back unchanged.
        if (sourcePath.isAbsolute()) {
            Path root = getRootDirectoryForUsage(fileUsage);

            if (sourcePath.startsWith(root)) {
                return root.relativize(sourcePath);
            }
        }

        return sourcePath;
    }

    private Path getRootDirectoryForUsage(FileUsage fileUsage) {
        validateFileUsage(fileUsage);

        if (fileUsage instanceof ConnectionFileUsage) {
            ConnectionPackager packager = new ConnectionPackager();
            final String connectionId = ((ConnectionFileUsage) fileUsage).getConnectionId();
            return Paths.get(this.draftRoot.toString(), packager.getDirectory(), connectionId);
        } else if (fileUsage instanceof ScriptFileUsage scriptFileUsage) {
            ExtensibilityPackager extensibilityPackager = new ExtensibilityPackager(new HashMap<>());
            return Paths.get(
                    this.draftRoot.toString(),
                    extensibilityPackager.getDirectory(),
                    scriptFileUsage.getScriptType(),
                    scriptFileUsage.getNodeId());
        }
        throw new UnsupportedOperationException("Unsupported FileUsage for draft path resolution: "
                + fileUsage.getClass().getName());
    }

    private void validateFileUsage(FileUsage fileUsage) {
        if (!fileUsage.validate()) {
            throw new UnsupportedOperationException("Invalid file usage for draft file");
        }
    }
}
