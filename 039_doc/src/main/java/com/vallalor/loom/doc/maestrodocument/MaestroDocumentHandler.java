/*
 * Reads a flow file into a MaestroDocument and writes one back. Reading opens the zip archive,
 * parses the flow entry through LoomLoader and the display settings and metadata entries through
 * its shared object mapper. Failures become FileNotFoundLoomException, CorruptLoomFileException or
 * LoomIOException. Saving writes a new archive to a temporary file beside the destination,
 * carrying over non-document entries of the source file and letting packagers add files, then
 * moves it into place. The entry helpers read one entry whole into memory.
 */
package com.vallalor.loom.doc.maestrodocument;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.vallalor.loom.doc.ConnectionConstants;
import com.vallalor.loom.doc.LoomLoader;
import com.vallalor.loom.doc.exceptions.CorruptLoomFileException;
import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.LoomIOException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Reads and writes flow files. A flow file (.tfl, or .tflx when it packages the files the flow
 * uses) is a zip archive holding the flow ({@value #FLOW_ENTRY_FILE_NAME}), its display settings
 * ({@value #DISPLAY_SETTINGS_ENTRY_FILE_NAME}) and metadata ({@value #METADATA_ENTRY_FILE_NAME})
 * as JSON, an optional SVG thumbnail and graph image, and the folders of packaged files.
 */
public final class MaestroDocumentHandler {
    public static final String FLOW_ENTRY_FILE_NAME = "flow";
    public static final String DISPLAY_SETTINGS_ENTRY_FILE_NAME = "displaySettings";
    public static final String METADATA_ENTRY_FILE_NAME = "maestroMetadata";
    public static final String FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION = "flowThumbnail.svg";
    public static final String FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION = "flowGraphImage.png";

    /**
     * Names save writes itself (the thumbnail only when there is one); copyPackagedEntries skips
     * them so the new archive does not receive them twice, while the graph image, which save does
     * not write, is carried over.
     */
    private static final Set<String> DOCUMENT_ENTRIES = Set.of(FLOW_ENTRY_FILE_NAME, DISPLAY_SETTINGS_ENTRY_FILE_NAME,
            METADATA_ENTRY_FILE_NAME, FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION);
    private static final String LOOM_IO_EXCEPTION_MSG_RESOURCE_ID = "LoomIOExceptionMsg";

    private MaestroDocumentHandler() {
    }

    public static MaestroDocument read(String path) throws MaestroDocumentException {
        return read(new File(path));
    }

    public static MaestroDocument read(File file) throws MaestroDocumentException {
        return read(file, EnumSet.noneOf(ReadOptions.class));
    }

    /**
     * Reads the document without validating the flow; relative file paths of its connections are
     * resolved against the flow file's folder, unless readOptions keep them as they are.
     */
    public static MaestroDocument read(File file, EnumSet<ReadOptions> readOptions) throws MaestroDocumentException {
        // Checked first so a missing path or a folder gives FileNotFoundLoomException rather than
        // an I/O error from ZipFile.
        if (!file.isFile()) {
            throw new FileNotFoundLoomException(new ServerStatusInfo(new TableauErrorCode(-1062470950),
                    TableauErrorSource.Client, TableauStatusCode.NOT_FOUND), file);
        }
        try (ZipFile zip = new ZipFile(file)) {
            byte[] flow = readEntry(zip, FLOW_ENTRY_FILE_NAME);
            // An archive without a flow entry is reported like a damaged zip, through the
            // ZipException handler below.
            if (flow == null) {
                throw new ZipException("no " + FLOW_ENTRY_FILE_NAME + " entry");
            }
            // With UseRelativePathsForPackagedFiles, LoomLoader gets null instead of the flow
            // file's absolute path.
            String flowPath = readOptions.contains(ReadOptions.UseRelativePathsForPackagedFiles) ? null
                    : file.getAbsolutePath();
            LoomDoc loomDoc = LoomLoader.loadDoc(new ByteArrayInputStream(flow), false, flowPath,
                    ConnectionConstants.FILE_ATTRIBUTE_NAME);
            // These three entries are optional; a missing one passes null on, and the
            // MaestroDocument constructor then fills in default display settings and metadata.
            byte[] displaySettings = readEntry(zip, DISPLAY_SETTINGS_ENTRY_FILE_NAME);
            byte[] metadata = readEntry(zip, METADATA_ENTRY_FILE_NAME);
            byte[] thumbnail = readEntry(zip, FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION);
            return new MaestroDocument(loomDoc,
                    displaySettings == null ? null
                            : LoomLoader.OBJECT_MAPPER.readValue(displaySettings, MaestroDocumentDisplaySettings.class),
                    metadata == null ? null : LoomLoader.OBJECT_MAPPER.readValue(metadata, MaestroDocumentMetadata.class),
                    thumbnail == null ? null : new String(thumbnail, StandardCharsets.UTF_8));
        } catch (JsonProcessingException e) {
            // JsonProcessingException and ZipException both extend IOException, so their handlers
            // must come before the general one; this one covers JSON that cannot be parsed or
            // mapped.
            throw new CorruptLoomFileException(new ServerStatusInfo(new TableauErrorCode(-1915093530),
                    TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT), e, file);
        } catch (ZipException e) {
            // The zip failure message is wrapped in a JsonParseException so both corrupt-file
            // cases give CorruptLoomFileException the same cause type.
            throw new CorruptLoomFileException(new ServerStatusInfo(new TableauErrorCode(-1915093531),
                    TableauErrorSource.Content, TableauStatusCode.INVALID_ARGUMENT),
                    new JsonParseException(null, e.getMessage()), file);
        } catch (IOException e) {
            // Any other I/O failure, such as an unreadable file, becomes a LoomIOException
            // carrying the original message.
            throw new LoomIOException(new ServerStatusInfo(new TableauErrorCode(1360375468),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED), LOOM_IO_EXCEPTION_MSG_RESOURCE_ID,
                    e.getMessage());
        }
    }

    /**
     * Same as {@link #read(String)}, for a flow file fetched from a blob store to a local path.
     */
    public static MaestroDocument readBlob(String path) throws MaestroDocumentException {
        return read(path);
    }

    public static byte[] readSvgThumbnail(String path) throws MaestroDocumentException {
        return readOptionalEntry(path, FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION);
    }

    public static byte[] readFlowGraphImage(String path) throws MaestroDocumentException {
        // Returns null when the file has no graph image; save keeps one only by copying it from
        // the source file.
        return readOptionalEntry(path, FLOW_IMAGE_ENTRY_FILE_NAME_WITH_EXTENSION);
    }

    public static void save(String destination, MaestroDocument document, String sourceFileName,
                            List<IPackager> packagers, String svgThumbnail) throws MaestroDocumentException {
        save(destination, document, sourceFileName, packagers, svgThumbnail, false);
    }

    /**
     * Writes the document to destination. Packaged files and the graph image of the source flow file
     * are carried over; each packager then adds the files the flow uses and points the flow at
     * them, which marks the document as packaged.
     *
     * @param sourceFileName the flow file the document was read from, or null
     * @param packagers      packagers to run, or null for none
     * @param svgThumbnail   the thumbnail to store, or null to keep the document's own
     * @param validate       validate the flow before writing it
     */
    public static void save(String destination, MaestroDocument document, String sourceFileName,
                            List<IPackager> packagers, String svgThumbnail, boolean validate)
            throws MaestroDocumentException {
        File destinationFile = new File(destination);
        // Declared outside the try so the finally block can remove the temporary file when writing
        // or moving fails.
        Path temp = null;
        try {
            File parent = destinationFile.getAbsoluteFile().getParentFile();
            // Created in the destination's own folder so the final move stays on one file system;
            // the destination itself is not written until then, so it may also be sourceFileName,
            // which is read while the new archive is written.
            temp = Files.createTempFile(parent.toPath(), destinationFile.getName(), ".tmp");
            try (OutputStream out = Files.newOutputStream(temp); ZipOutputStream zip = new ZipOutputStream(out)) {
                // Copied first, before packager and document entries; if a packager later writes a
                // name already copied, ZipOutputStream rejects the duplicate with a ZipException,
                // caught below as an IOException.
                copyPackagedEntries(sourceFileName, zip);
                // Packagers run before the flow and metadata entries are written because they
                // rewrite the flow's file references and set the packaged flag, and both must
                // reach the saved JSON.
                if (packagers != null) {
                    for (IPackager packager : packagers) {
                        // A packager that finds nothing to package is skipped: it writes no
                        // entries and leaves the packaged flag as it was.
                        if (packager.loomDocHasPackageableAttributes(document.getLoomDoc())) {
                            packager.updateLoomDocForPackaging(document.getLoomDoc(), zip);
                            document.getMetadata().setIsPackagedMaestroDocument(true);
                        }
                    }
                }
                zip.putNextEntry(new ZipEntry(FLOW_ENTRY_FILE_NAME));
                LoomLoader.writeDoc(document.getLoomDoc(), zip, validate, null);
                zip.closeEntry();
                writeEntry(zip, DISPLAY_SETTINGS_ENTRY_FILE_NAME,
                        LoomLoader.OBJECT_MAPPER.writeValueAsBytes(document.getDisplaySettings()));
                writeEntry(zip, METADATA_ENTRY_FILE_NAME, LoomLoader.OBJECT_MAPPER.writeValueAsBytes(document.getMetadata()));
                // A thumbnail passed to save wins over the document's own; when both are null the
                // archive gets no thumbnail entry.
                String thumbnail = svgThumbnail != null ? svgThumbnail : document.getSvgThumbnail();
                if (thumbnail != null) {
                    writeEntry(zip, FLOW_THUMBNAIL_ENTRY_FILE_NAME_WITH_EXTENSION, thumbnail.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Replaces the destination only after the archive is complete and closed, so an
            // earlier failure leaves any existing destination as it was.
            Files.move(temp, destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new LoomIOException(new ServerStatusInfo(new TableauErrorCode(1360375469),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED), LOOM_IO_EXCEPTION_MSG_RESOURCE_ID,
                    e.getMessage());
        } finally {
            if (temp != null) {
                // After a successful move the temporary path no longer exists and delete just
                // returns false; after any failure, including a MaestroDocumentException from a
                // packager that leaves save unwrapped, it removes the partial archive.
                temp.toFile().delete();
            }
        }
    }

    /**
     * Copies every entry of the source flow file but the document entries themselves.
     */
    private static void copyPackagedEntries(String sourceFileName, ZipOutputStream zip) throws IOException {
        // No source, or a path that is not a regular file, means there is nothing to carry over.
        if (sourceFileName == null || !new File(sourceFileName).isFile()) {
            return;
        }
        ZipFile source;
        try {
            source = new ZipFile(sourceFileName);
        } catch (ZipException notAFlowFile) {
            // A source that is not a zip archive has nothing to carry over.
            return;
        }
        try (source) {
            Enumeration<? extends ZipEntry> entries = source.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Skips by exact name, so entries inside packaged folders are copied even when
                // their own file name matches a document entry.
                if (DOCUMENT_ENTRIES.contains(entry.getName())) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(entry.getName()));
                try (InputStream in = source.getInputStream(entry)) {
                    FileUtils.writeFileToZipOutputStream(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static byte[] readOptionalEntry(String path, String entryName) throws MaestroDocumentException {
        try (ZipFile zip = new ZipFile(path)) {
            return readEntry(zip, entryName);
        } catch (IOException e) {
            throw new LoomIOException(new ServerStatusInfo(new TableauErrorCode(1360375470),
                    TableauErrorSource.Configuration, TableauStatusCode.ABORTED), LOOM_IO_EXCEPTION_MSG_RESOURCE_ID,
                    e.getMessage());
        }
    }

    /**
     * Returns null for a missing entry instead of throwing, leaving callers to decide whether that
     * is an error.
     */
    private static byte[] readEntry(ZipFile zip, String entryName) throws IOException {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return in.readAllBytes();
        }
    }

    private static void writeEntry(ZipOutputStream zip, String entryName, byte[] contents) throws IOException {
        zip.putNextEntry(new ZipEntry(entryName));
        zip.write(contents);
        zip.closeEntry();
    }
}
