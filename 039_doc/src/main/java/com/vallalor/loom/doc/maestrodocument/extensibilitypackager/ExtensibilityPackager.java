/*
 * Packages and unpackages the files used by extensibility nodes by handing each group of nodes to
 * a plugin packager. Nodes are grouped by external service type, and each group goes to the plugin
 * registered under that type name. When packaging, each plugin rewrites its nodes and returns the
 * files they use, keyed by file id. Those files are then streamed into the zip under
 * Extensibility/<type>/<fileId>/<fileName>. When unpacking, each plugin rewrites its nodes to
 * point into the matching folder under the target directory.
 */
package com.vallalor.loom.doc.maestrodocument.extensibilitypackager;

import com.vallalor.loom.doc.exceptions.FileNotFoundLoomException;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.exceptions.UnknownExtensibilityPluginLoomException;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;
import com.vallalor.loom.doc.maestrodocument.FileUtils;
import com.vallalor.loom.doc.maestrodocument.IPackager;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtensibilityPackager implements IPackager {
    private static Logger LOGGER = LoggerFactory.getLogger(ExtensibilityPackager.class);
    private static final String MAESTRO_PACKAGED_DOCUMENT_EXTENSIBILITY_DIR_NAME = "Extensibility";

    /**
     * Keys must equal the values returned by ExtensibilityNode.getExternalServiceType. A type with
     * no entry here makes packaging and unpacking throw, while the two query methods skip it.
     */
    private final Map<String, IExtensibilityPackager> pluginPackagers;

    public ExtensibilityPackager(Map<String, IExtensibilityPackager> pluginPackagers) {
        this.pluginPackagers = pluginPackagers;
    }

    @Override
    public String getDirectory() {
        return MAESTRO_PACKAGED_DOCUMENT_EXTENSIBILITY_DIR_NAME;
    }

    @Override
    public void updateLoomDocForUnpackaging(LoomDoc loomDoc, File targetDirectory, Map<String, List<String>> idToFilePathsMap, boolean isTflx) throws MaestroDocumentException, IOException {
        // A null document just returns with nothing changed. updateLoomDocForPackaging has no such
        // check.
        if (loomDoc == null) {
            LOGGER.info("Loom document is null, skip parsing further.");
            return;
        }

        Map<String, Set<ExtensibilityNode>> nodesByExtensionType = ExtensibilityUtils.getExtensibilityNodesByType(loomDoc.getAllNodes());
        for (String extensionType : nodesByExtensionType.keySet()) {
            // Types come in HashMap key order, so plugins for other types may already have
            // rewritten their nodes by the time an unknown type throws.
            if (!pluginPackagers.containsKey(extensionType)) {
                throw new UnknownExtensibilityPluginLoomException(
                        new ServerStatusInfo(new TableauErrorCode(1803096450),
                                TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT),
                        extensionType);
            }

            // For target /tmp/out and type "r" this gives /tmp/out/Extensibility/r. The canonical
            // path resolves "." and ".." segments. The folder is not created here.
            File extensibilityDirectory = new File(targetDirectory.getCanonicalPath() + "/" + getDirectory() + "/" + extensionType);
            pluginPackagers.get(extensionType).updateNodesForUnpacking(nodesByExtensionType.get(extensionType), extensibilityDirectory.getCanonicalPath());
        }
    }

    @Override
    public void updateLoomDocForPackaging(LoomDoc loomDoc, ZipOutputStream zipOutput) throws
            FileNotFoundLoomException, IOException, UnknownExtensibilityPluginLoomException {

        Map<String, Set<ExtensibilityNode>> nodesByExtensionType = ExtensibilityUtils.getExtensibilityNodesByType(loomDoc.getAllNodes());
        Map<String, Map<String, File>> filesToPackage = new HashMap<>();

        for (String extensionType : nodesByExtensionType.keySet()) {
            if (!pluginPackagers.containsKey(extensionType)) {
                throw new UnknownExtensibilityPluginLoomException(
                        new ServerStatusInfo(new TableauErrorCode(-1619231767),
                                TableauErrorSource.Content,
                                TableauStatusCode.INVALID_ARGUMENT),
                        extensionType);
            }

            // Every node is rewritten in this first loop before any bytes are written to the zip.
            // A file that is missing in the second loop therefore fails after the document has
            // already changed.
            Map<String, File> filesForPlugin = pluginPackagers.get(extensionType)
                    .updateNodesAndReturnFilesToPackage(nodesByExtensionType.get(extensionType));

            // A null result means the plugin has nothing to package, and that type gets no folder
            // in the zip.
            if (filesForPlugin != null) {
                filesToPackage.put(extensionType, filesForPlugin);
            }
        }

        // Copying files to zip output stream
        for (String extensionType : filesToPackage.keySet()) {
            Map<String, File> idsToFiles = filesToPackage.get(extensionType);

            for (String fileId : idsToFiles.keySet()) {
                File fileToPackage = idsToFiles.get(fileId);
                // fileId is the key returned by the plugin. For SingleScriptFilePackager it is the
                // node id, so the entry Extensibility/r/<nodeId>/calc.R matches the
                // "<nodeId>/calc.R" value written into the node.
                zipOutput.putNextEntry(new ZipEntry(
                        getDirectory() + "/" + extensionType + "/" + fileId + "/" + fileToPackage.getName()));

                // closeEntry is only reached when the copy succeeds. A FileNotFoundException
                // becomes a FileNotFoundLoomException that names the file, and any other
                // IOException is rethrown unchanged.
                try (FileInputStream in = new FileInputStream(fileToPackage)) {
                    FileUtils.writeFileToZipOutputStream(in, zipOutput);
                    zipOutput.closeEntry();
                } catch (IOException ex) {
                    if (ex instanceof FileNotFoundException) {
                        throw new FileNotFoundLoomException(
                                new ServerStatusInfo(new TableauErrorCode(1673803537), TableauErrorSource.Client, TableauStatusCode.NOT_FOUND),
                                fileToPackage);
                    }
                    throw ex;
                }
            }
        }
    }

    /**
     * Stops at the first node for which the predicate is true. Nodes whose type has no registered
     * packager are skipped instead of raising an error.
     */
    private boolean anyExtensibilityNode(BiFunction<IExtensibilityPackager, ExtensibilityNode, Boolean> predicate, LoomDoc loomDoc) {
        Map<String, Set<ExtensibilityNode>> extensibilityNodesByType = ExtensibilityUtils.getExtensibilityNodesByType(loomDoc.getAllNodes());

        for(String extensibilityType: extensibilityNodesByType.keySet()) {
            IExtensibilityPackager packager = pluginPackagers.get(extensibilityType);

            if (packager != null) {
                for(ExtensibilityNode node: extensibilityNodesByType.get(extensibilityType)) {
                    if (predicate.apply(packager, node)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    @Override
    public boolean loomDocHasPackageableAttributes(LoomDoc loomDoc) {
        // True when some node still holds a local script path that could be packaged.
        return anyExtensibilityNode((packager, node) -> packager.hasPackageableAttributes(node), loomDoc);
    }

    @Override
    public boolean docHasPackagedAttributes(MaestroDocument maestroDocument) {
        return docHasPackagedAttributes(maestroDocument.getLoomDoc());
    }

    @Override
    public boolean docHasPackagedAttributes(LoomDoc loomDoc) {
        // True when some node already refers to a file stored inside a package.
        return anyExtensibilityNode((packager, node) -> packager.hasPackagedAttributes(node), loomDoc);
    }
}
