/*
 * Walks a directory tree as a file visitor, deleting files that were last modified strictly before
 * the cutoff and are not in the keep collection. After each directory's children are done, it
 * tries to delete that directory under the same rule. The root directory itself is never deleted,
 * and a non-empty directory is left in place without counting as an error. Every failure is logged
 * and counted, and each callback returns CONTINUE, so one instance gathers totals over a whole
 * walk that results() then reports.
 */
package com.vallalor.loom.floworchestration.utils;

import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File visitor implementation which walks a directory tree beneath the path passed in. It deletes all files within the path
 * last modified before the cutoffTime passed in, except the paths to keep. After the files of a directory are visited, it
 * tries to delete that directory if it was also last modified before the cutoffTime; non-empty directories are skipped.
 */
public class FileDeleteVisitor extends SimpleFileVisitor<Path> {
    private static final Logger logger = LoggerFactory.getLogger(FileDeleteVisitor.class);

    private final Path rootPath;
    private final FileTime cutoffTime;
    private final Collection<Path> keepPaths;
    /**
     * These totals are changed by the callbacks and never reset, so reusing an instance for a
     * second walk adds to the first walk's numbers.
     */
    private int deletedFiles = 0;
    private long deletedBytes = 0;
    private int errorCount = 0;

    public FileDeleteVisitor(Path rootPath, FileTime cutoffTime) {
        this(rootPath, cutoffTime, Collections.emptySet());
    }

    public FileDeleteVisitor(Path rootPath, FileTime cutoffTime, Collection<Path> keepPaths) {
        this.rootPath = rootPath;
        this.cutoffTime = cutoffTime;
        this.keepPaths = keepPaths;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        // compareTo greater than zero means the cutoff is later than the modification time, so a
        // file modified exactly at the cutoff is kept. keepPaths is matched with Path equality,
        // which compares path text. Keep entries must therefore have the same form, absolute or
        // relative to the same base, as the paths the walk produces.
        if (cutoffTime.compareTo(attrs.lastModifiedTime()) > 0 && !keepPaths.contains(file)) {
            String filePathString = null;
            try {
                // The path is resolved before the delete so the error log below can name the file;
                // if this call itself fails, the log shows null.
                filePathString = file.toAbsolutePath().toString();
                Files.delete(file);
                logger.trace(String.format("Deleted file: %s (%d KB)", filePathString, attrs.size() / 1024));
                deletedFiles++;
                // The byte count comes from the attributes captured when the walk reached the
                // file.
                deletedBytes += attrs.size();
            } catch (Exception ex) {
                logger.error("Failed to delete file '{}' ({} KB): {}", filePathString, attrs.size() / 1024, ex.getMessage());
                errorCount++;
            }
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException ex) throws IOException {
        // An unreadable entry is counted as an error but does not stop the walk.
        logger.info("Failed to visit file '{}': {}", file.toAbsolutePath().toString(), ex.getMessage());
        errorCount++;
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException unused) throws IOException {
        String dirPathString = null;
        try {
            dirPathString = dir.toAbsolutePath().toString();
            // Never delete the root directory itself
            if (!Files.isSameFile(rootPath, dir)) {
                // Attributes are read fresh here rather than taken from the walk, so they reflect
                // any changes made while the directory's children were visited.
                BasicFileAttributes attrs = Files.readAttributes(dir, BasicFileAttributes.class);
                if (cutoffTime.compareTo(attrs.lastModifiedTime()) > 0 && !keepPaths.contains(dir)) {
                    try {
                        Files.delete(dir);
                        logger.trace(String.format("Deleted directory: %s", dirPathString));
                    } catch (DirectoryNotEmptyException expected) {
                        logger.trace("the directory {} is not empty, deletion is skipped", dirPathString);
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure, including isSameFile or the attribute read throwing, is logged
            // and counted.
            logger.error("Failed to delete directory {}: {}", dirPathString, ex.getMessage());
            errorCount++;
        }

        return FileVisitResult.CONTINUE;
    }

    public String results() {
        // Integer division truncates, so 1536 deleted bytes are reported as 1 KB.
        return String.format("Purged %d KB and %d files with %d files/directories that couldn't be deleted.", deletedBytes / 1024, deletedFiles, errorCount);
    }
}
