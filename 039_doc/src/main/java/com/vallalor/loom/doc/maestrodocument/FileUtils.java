package com.vallalor.loom.doc.maestrodocument;

import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.fileformat.LoomDoc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;

/**
 * File helpers for packaged flow files. A packaged folder of a flow file holds one sub-folder per
 * id (a connection or node id): {@code <folder>/<id>/<file>}.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Copies the stream into the current entry of zipOutput; the caller opens and closes the entry.
     */
    public static void writeFileToZipOutputStream(InputStream in, ZipOutputStream zipOutput) throws IOException {
        in.transferTo(zipOutput);
    }

    public static Map<String, List<String>> unpackPackagedFiles(ZipFile zipFile, String baseDirectoryRelativePath,
                                                                String targetDirectoryPath, Logger logger, LoomDoc doc)
            throws IOException, LoomIOException {
        return unpackPackagedFiles(zipFile, baseDirectoryRelativePath, targetDirectoryPath, false, logger, doc, true);
    }

    public static Map<String, List<String>> unpackPackagedFiles(ZipFile zipFile, String baseDirectoryRelativePath,
                                                                String targetDirectoryPath, boolean removeFromZip,
                                                                Logger logger, LoomDoc doc) throws IOException {
        return unpackPackagedFiles(zipFile, baseDirectoryRelativePath, targetDirectoryPath, removeFromZip, logger, doc, true);
    }

    /**
     * Extracts the files of a packaged folder of the flow file into targetDirectoryPath, keeping
     * the {@code <folder>/<id>/<file>} layout (as packPackagedFiles reads a source that contains
     * the folder), and closes the zip file.
     *
     * @param removeFromZip     also rewrite the flow file without that folder
     * @param doc               when given, only the ids of its connections and nodes are extracted
     * @param overwriteExisting replace files already in the target folder, else keep them
     * @return the extracted file paths by id
     */
    public static Map<String, List<String>> unpackPackagedFiles(ZipFile zipFile, String baseDirectoryRelativePath,
                                                                String targetDirectoryPath, boolean removeFromZip,
                                                                Logger logger, LoomDoc doc, boolean overwriteExisting)
            throws IOException {
        Map<String, List<String>> unpacked = new LinkedHashMap<>();
        Path target = Path.of(targetDirectoryPath).toAbsolutePath().normalize();
        String prefix = baseDirectoryRelativePath + "/";
        try (zipFile) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().startsWith(prefix)) {
                    continue;
                }
                String relative = entry.getName().substring(prefix.length());
                String id = relative.contains("/") ? relative.substring(0, relative.indexOf('/')) : "";
                if (doc != null && !doc.getConnections().containsKey(id) && !doc.getAllNodes().containsKey(id)) {
                    logger.info("Skipping packaged file {} that the flow does not use", entry.getName());
                    continue;
                }
                Path file = target.resolve(entry.getName()).normalize();
                if (!file.startsWith(target)) {
                    throw new IOException("Packaged file " + entry.getName() + " lies outside " + target);
                }
                Files.createDirectories(file.getParent());
                if (overwriteExisting || !Files.exists(file)) {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                unpacked.computeIfAbsent(id, key -> new ArrayList<>()).add(file.toString());
            }
        }
        if (removeFromZip && !unpacked.isEmpty()) {
            rewrite(new File(zipFile.getName()), prefix, null, false, logger);
        }
        logger.info("Unpacked {} packaged files from {}", unpacked.values().stream().mapToInt(List::size).sum(), prefix);
        return unpacked;
    }

    /**
     * Puts the files of sourceDirectoryPath into the packaged folder of the flow file, replacing
     * what the folder held, and closes the zip file.
     *
     * @param sourceContainsDataDirectory the files lie in {@code <source>/<folder>/<id>/...} rather
     *                                    than in {@code <source>/<id>/...}
     * @param deleteOriginals             delete the source files once they are packed
     * @return false when there is no source folder to pack
     */
    public static boolean packPackagedFiles(ZipFile zipFile, String baseDirectoryRelativePath, String sourceDirectoryPath,
                                            boolean sourceContainsDataDirectory, boolean deleteOriginals, Logger logger)
            throws IOException {
        zipFile.close();
        Path source = sourceContainsDataDirectory ? Path.of(sourceDirectoryPath, baseDirectoryRelativePath)
                                                  : Path.of(sourceDirectoryPath);
        if (!Files.isDirectory(source)) {
            logger.info("Nothing to pack: {} is not a folder", source);
            return false;
        }
        rewrite(new File(zipFile.getName()), baseDirectoryRelativePath + "/", source, deleteOriginals, logger);
        return true;
    }

    /**
     * Rewrites the flow file without the entries under prefix, adding the files of source there.
     */
    private static void rewrite(File flowFile, String prefix, Path source, boolean deleteOriginals, Logger logger)
            throws IOException {
        Path temp = Files.createTempFile(flowFile.getAbsoluteFile().getParentFile().toPath(), flowFile.getName(), ".tmp");
        List<Path> packed = new ArrayList<>();
        try {
            try (ZipFile original = new ZipFile(flowFile);
                 OutputStream out = Files.newOutputStream(temp);
                 ZipOutputStream zip = new ZipOutputStream(out)) {
                for (ZipEntry entry : Collections.list(original.entries())) {
                    if (entry.getName().startsWith(prefix)) {
                        continue;
                    }
                    zip.putNextEntry(new ZipEntry(entry.getName()));
                    try (InputStream in = original.getInputStream(entry)) {
                        writeFileToZipOutputStream(in, zip);
                    }
                    zip.closeEntry();
                }
                if (source != null) {
                    try (Stream<Path> files = Files.walk(source)) {
                        for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                            zip.putNextEntry(new ZipEntry(prefix + source.relativize(file).toString().replace(File.separatorChar, '/')));
                            try (InputStream in = Files.newInputStream(file)) {
                                writeFileToZipOutputStream(in, zip);
                            }
                            zip.closeEntry();
                            packed.add(file);
                        }
                    }
                }
            }
            Files.move(temp, flowFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
        if (deleteOriginals) {
            for (Path file : packed) {
                Files.deleteIfExists(file);
            }
        }
        logger.info("Rewrote {} with {} files under {}", flowFile, packed.size(), prefix);
    }
}
