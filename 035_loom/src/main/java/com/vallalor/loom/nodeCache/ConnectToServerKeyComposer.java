/*
 * Supplies the partial cache key for connect-to-server results of Excel inputs: it checks that the
 * node is an Excel load union and builds the key from the connection's filename, cleaning settings
 * and header row through CacheKeyUtils.
 */
package com.vallalor.loom.nodeCache;

import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;

import java.util.Map;

public class ConnectToServerKeyComposer extends KeyComposer {

    @Override
    public String compilePartialKey(
            InputNode inputNode,
            Map<String, String> connectionAttributes,
            ParameterScope parameterScope)
            throws MaestroDocumentException {
        // A node of any other type throws IllegalArgumentException here.
        Preconditions.checkArgument(inputNode instanceof LoadExcelInputUnion);
        // The key depends only on the connection attributes, not on the input node.
        return CacheKeyUtils.compileCacheKeyFromExcelConnection(connectionAttributes);
    }
}
