package com.vallalor.loom.lang.api.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Resolves the files a flow reads and writes: relative names are taken relative to the flow
 * document's folder.
 */
public final class LoomFileUtils {
    /** Connection attribute carrying the local flow file's path, against which relative inputs resolve. */
    public static final String LOCAL_FLOW_FILE_PATH_ATTR = "local-flow-file-path";

    /** The longest path Windows accepts without long-path support. */
    public static final int WINDOWS_MAX_FILEPATH_LENGTH = 260;

    private LoomFileUtils() {
    }

    /**
     * An absolute, canonical file for fileName. A relative name resolves against base: the folder
     * itself, or the folder holding base when base is a file (the flow document); with no base,
     * against the working directory. When the file can't be made canonical, the absolute,
     * normalized path is returned.
     */
    public static File assureAbsoluteAndCannonical(String fileName, Path base) {
        File file = new File(fileName);
        if (!file.isAbsolute() && base != null) {
            file = baseDirectory(base).resolve(fileName).toFile();
        }
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile().toPath().normalize().toFile();
        }
    }

    /**
     * The file an output node writes: outputPath resolved like an input against the document's
     * folder. A path inside one of allowedTempDirs is kept as written (not made canonical), so it
     * still lies under that folder. A blank or malformed path gives null.
     */
    public static File outputPathToFile(String outputPath, Path docPath, Set<String> allowedTempDirs) {
        if (StringUtils.isBlank(outputPath)) {
            return null;
        }
        try {
            Path path = Paths.get(outputPath);
            if (path.isAbsolute() && allowedTempDirs != null) {
                for (String dir : allowedTempDirs) {
                    if (path.normalize().startsWith(Paths.get(dir).normalize())) {
                        return path.normalize().toFile();
                    }
                }
            }
            return assureAbsoluteAndCannonical(outputPath, docPath);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /** The folder holding the given file (the folder itself when a folder is given). */
    public static File getDirectory(String fileName) {
        File file = new File(fileName).getAbsoluteFile();
        return file.isDirectory() ? file : file.getParentFile();
    }

    private static Path baseDirectory(Path base) {
        Path absolute = base.toAbsolutePath();
        return Files.isRegularFile(absolute) && absolute.getParent() != null ? absolute.getParent() : absolute;
    }
}
