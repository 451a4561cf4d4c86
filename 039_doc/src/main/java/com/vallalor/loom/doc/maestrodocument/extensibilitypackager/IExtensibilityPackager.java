/*
 * Per-service-type strategy that ExtensibilityPackager calls to test nodes and to rewrite their
 * file references for packaging and unpacking.
 */
package com.vallalor.loom.doc.maestrodocument.extensibilitypackager;

import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;

import java.io.File;
import java.util.Map;
import java.util.Set;

public interface IExtensibilityPackager {
    boolean hasPackageableAttributes(ExtensibilityNode extensibilityNode);

    boolean hasPackagedAttributes(ExtensibilityNode extensibilityNode);

    /**
     * The keys of the returned map become a folder level in the zip entry name. Null means there
     * are no files to package.
     */
    Map<String, File> updateNodesAndReturnFilesToPackage(Set<ExtensibilityNode> extensibilityNodes);

    void updateNodesForUnpacking(Set<ExtensibilityNode> extensibilityNodes, String targetDirectoryPath);
}
