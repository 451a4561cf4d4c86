package com.vallalor.loom.lang.api.utils;

import com.vallalor.loom.common.MaestroRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File paths of flows: resolving input and output paths against the flow document, the sample
 * repository, and the Windows path length limit for files the app writes.
 */
public final class LoomFileUtils {

    /** Connection attribute holding the local path of the flow file a connection was loaded from. */
    public static final String LOCAL_FLOW_FILE_PATH_ATTR = "local-flow-file-path";

    /** Paths on Windows must stay shorter than this (MAX_PATH). */
    public static final int WINDOWS_MAX_FILEPATH_LENGTH = 260;

    /** A file base name (without extension) is not shortened below this. */
    public static final int WINDOWS_MIN_BASENAME_LENGTH = 8;

    private static final String MY_PREP_REPOSITORY_ENGLISH = "My Tableau Prep Repository";
    private static final String SAMPLE_TFL_PREFIX_WIN = "~\\" + MY_PREP_REPOSITORY_ENGLISH;
    private static final String SAMPLE_TFL_PREFIX_UNIX = "~/" + MY_PREP_REPOSITORY_ENGLISH;

    private LoomFileUtils() {
    }

    /**
     * Rewrites a leading "~/" or "~\" sample repository folder to the repository location; any
     * other path is returned unchanged.
     */
    public static String resolveSampleTflOutputPath(String filePath) {
        String replacementDir = Matcher.quoteReplacement(MaestroRepository.getLocation());
        if (filePath.startsWith(SAMPLE_TFL_PREFIX_WIN)) {
            return filePath.replaceFirst(Pattern.quote(SAMPLE_TFL_PREFIX_WIN), replacementDir);
        }
        if (filePath.startsWith(SAMPLE_TFL_PREFIX_UNIX)) {
            return filePath.replaceFirst(Pattern.quote(SAMPLE_TFL_PREFIX_UNIX), replacementDir);
        }
        return filePath;
    }

    /**
     * The directory a path names: the path itself when it is a directory, else its parent, else the
     * current directory.
     */
    public static File getDirectory(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return file;
        }
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null ? parent : new File(".");
    }

    /**
     * The canonical file of a path; a relative path is taken relative to the flow document's folder
     * (docPath may name the document or its folder). When the file can't be made canonical, the
     * absolute, normalized path is returned.
     */
    public static File assureAbsoluteAndCannonical(String fileName, Path docPath) {
        Path path = Paths.get(fileName);
        if (!path.isAbsolute() && docPath != null) {
            Path base = docPath.toAbsolutePath();
            if (Files.isRegularFile(base) && base.getParent() != null) {
                base = base.getParent();
            }
            path = base.resolve(path);
        }
        File file = path.toAbsolutePath().normalize().toFile();
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file;
        }
    }

    /**
     * The file an output step writes to, resolved like an input path. A path inside one of the
     * session's allowed temp folders is kept as written (not made canonical), so it still lies under
     * that folder. A blank or malformed path gives null.
     */
    public static File outputPathToFile(String outputPath, Path docPath, Set<String> allowedFlowOutputTempDirs) {
        if (outputPath == null || outputPath.isBlank()) {
            return null;
        }
        try {
            Path path = Paths.get(outputPath);
            if (path.isAbsolute() && allowedFlowOutputTempDirs != null) {
                for (String dir : allowedFlowOutputTempDirs) {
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

    /**
     * How long the base name (without extension) of the file may be so that its full path stays
     * below WINDOWS_MAX_FILEPATH_LENGTH.
     */
    public static int getMaxBaseFileNameLengthOnWindows(Path fullPath) {
        Path absolute = fullPath.toAbsolutePath();
        Path parent = absolute.getParent();
        int parentLength = parent == null ? 0 : parent.toString().length() + 1;
        String extension = extensionOf(absolute.getFileName().toString());
        return WINDOWS_MAX_FILEPATH_LENGTH - 1 - parentLength - extension.length();
    }

    public static String getTruncatedFilename(int maxBaseNameLength, String filename) {
        return getTruncatedFilename(maxBaseNameLength, filename, "");
    }

    /**
     * Shortens the base name to maxBaseNameLength characters, ending it with affix, and keeps the
     * extension; a file name that fits is returned as the same object.
     */
    public static String getTruncatedFilename(int maxBaseNameLength, String filename, String affix) {
        String extension = extensionOf(filename);
        String baseName = filename.substring(0, filename.length() - extension.length());
        if (baseName.length() <= maxBaseNameLength) {
            return filename;
        }
        String suffix = affix == null ? "" : affix;
        int keep = Math.max(0, maxBaseNameLength - suffix.length());
        return baseName.substring(0, keep) + suffix + extension;
    }

    /** ".csv" for "a.csv", "" when there is none. */
    private static String extensionOf(String filename) {
        int dot = filename.lastIndexOf('.');
        return dot > 0 ? filename.substring(dot) : "";
    }
}
