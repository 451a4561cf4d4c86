package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.common.TempFileProvider;
import com.vallalor.loom.doc.maestrodocument.FileUtils;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.ReadOptions;
import com.vallalor.loom.floweditor.services.flows.Flow;
import com.vallalor.loom.rest.impl.LocalFileService;
import com.vallalor.loom.rest.services.FileService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * Loads and saves flows as {luid}.tflx files under a root directory.
 */
class FileDocLoader {
    /**
     * Shared by all instances; only the root directory differs between loaders.
     */
    private static final FileService fileService = new LocalFileService();
    private final File root;

    FileDocLoader(String projectPath) {
        File root = new File(projectPath);
        // Checked once here; later saves and loads assume root is an existing directory.
        if (!root.isDirectory()) {
            throw new IllegalArgumentException(String.format(
                    "Provided path [%s] doesn't point to a valid directory", projectPath));
        }
        this.root = root;
    }

    /**
     * Persist a flow using the provided luid.
     *
     * The parameters `name` and `luid` must be the same.
     *
     * @param doc a doc to save, must be associated with a name
     * @param thumbnail the thumbnail of the flow to be persisted
     * @return the persisted luid
     */
    String saveFlow(DocFromFile doc, String thumbnail) {
        // Fall back to the name when no luid is given
        String luid = StringUtils.isBlank(doc.luid) ? doc.name : doc.luid;
        // A differing luid is rejected, so saved files are always named after the flow name.
        if (!doc.name.equals(luid)) {
            throw new RuntimeException(String.format(
                    "For mock case, dock name [%s] must match doc luid [%s]", doc.name, doc.luid));
        }

        File toSave = new File(root, String.format("%s.tflx", luid));
        // Rejects names that resolve outside root, such as one containing "../".
        requireInside(root.toPath(), toSave.toPath());
        try {
            fileService.saveDoc(
                    toSave.getAbsolutePath(), toSave.getAbsolutePath(),
                    doc.document, false, thumbnail);
            return luid;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	DocFromFile getFlowByLuid(Path subDir, String luid, EnumSet<ReadOptions> readOptions) throws Exception {
        // Load {luid}.tflx from the sub directory under root, falling back to root when the
        // sub directory doesn't exist.
        // E.g:
        //   ROOT: /users/abc, request with {root: "a/b", luid: "c.d"}, try load file /users/abc/a/b/c.d.tflx
        Path newSubDir = Paths.get(root.getPath(), subDir.toString());
        // The sub directory must stay under root before the existence check can select it.
        requireInside(root.toPath(), newSubDir);
		Path workingDir = Files.isDirectory(newSubDir) ? newSubDir : root.toPath();
        File loomFile = new File(workingDir.toFile(), luid + ".tflx");
        // Checked again because luid itself may climb out of the working directory.
        requireInside(workingDir, loomFile.toPath());
        if (!(loomFile.exists() && loomFile.isFile())) {
            throw new RuntimeException("Can't load file for luid: " + luid);
        }

        // For example, subDir "a/b" with luid "c.d" gives the draft luid "a.b.c.d". An empty
        // subDir gives just "c.d".
        String subDirDraftLuidPart = subDir.toString().replace('/', '.');
        String fullDraftLuid = StringUtils.isAllBlank(subDirDraftLuidPart)
                ? luid : String.format("%s.%s", subDirDraftLuidPart, luid);
        // Data files are unpacked into the draft's temp directory before the document itself is
        // read.
        ZipFile zipFile = new ZipFile(loomFile.getAbsolutePath());
        // Unpack the packaged "Data" files into the temp directory of the draft
        FileUtils.unpackPackagedFiles(
                zipFile, "Data", TempFileProvider.getInstance().getSubDir(fullDraftLuid).toString(),
                false, LoggerFactory.getLogger(FileDocLoader.class),
                null, false);
        // Actual file based flow loading
        MaestroDocument document = fileService.getAndUpgradeDoc(loomFile.getAbsolutePath(), readOptions);
        return new DocFromFile(luid, luid, document);
    }

    private static void requireInside(Path base, Path path) {
        Path normalizedBase = base.toAbsolutePath().normalize();
        Path normalizedPath = path.toAbsolutePath().normalize();
        // Both paths are normalized first, so ".." segments are removed and startsWith compares
        // the real locations.
        if (!normalizedPath.startsWith(normalizedBase)) {
            throw new IllegalArgumentException(String.format(
                    "Path [%s] is not located under [%s]", path, base));
        }
    }

    static class DocFromFile {
        static final int DEFAULT_PROJECT_ID = 123456;
        public final String luid;
        public final MaestroDocument document;
        public final String name;

        DocFromFile(String luid, String name, MaestroDocument document) {
            this.luid = luid;
            this.document = document;
            this.name = name;
        }

        Flow toFlowMetadata() {
            // Every flow reports the same fixed project id and uses its name for both name fields.
            return new Flow(luid, name, name, DEFAULT_PROJECT_ID, null, "tflx", document);
        }
    }
}
