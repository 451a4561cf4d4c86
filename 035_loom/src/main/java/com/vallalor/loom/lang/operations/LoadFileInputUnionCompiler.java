/*
 * Holds the shared front-end logic for unions of file inputs. Before compiling, it checks that
 * each generated input's file still exists, and if any file is gone it rebuilds the union from the
 * connection's current attributes. Filenames are resolved against docPath before the existence
 * check. Subclasses supply per-input compilation and can change how a filename is read or how
 * per-input attributes are rewritten. The default rewrite makes the filename absolute and adds its
 * parent as the directory.
 */
package com.vallalor.loom.lang.operations;

import com.google.common.base.Preconditions;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.exceptions.LoomException;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.lang.api.exceptions.frontend.NodePropertyError;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;
import com.vallalor.loom.lang.api.utils.LoomFileUtils;
import com.vallalor.loom.nodeLoaders.DefaultLoaderUtils;
import com.vallalor.loom.runtime.ConnectionMetadataProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** An abstract class for compiling input unions for files. */
public abstract class LoadFileInputUnionCompiler extends LoadInputUnionCompiler {

    public LoadFileInputUnionCompiler(ConnectionMetadataProvider metadataProvider) {
        super(metadataProvider);
    }


    @Override
    public LoadInputUnionCompiler.InternalStructure feCompile(ParameterScope parameterScope,
                                                              TypeEnvironment outputTypeEnvironment, Map<String, FieldType> requiredFields,
                                                              Node node, Path docPath,
                                                              List<NodePropertyError> errors,
                                                              FlowEditSession flowEditSession) throws LoomException {
        // Throws IllegalArgumentException for any node that is not a LoadFileInputUnion.
        Preconditions.checkArgument(node instanceof LoadFileInputUnion);
        LoadInputUnion<?> fileInputUnion = (LoadFileInputUnion<?>) node;

        // A set, so a repeated missing path counts once; only whether it is empty is checked
        // later.
        Set<String> missingFiles = new HashSet<>();
        for (InputUnionInput unionInput : fileInputUnion.getGeneratedInputs()) {
            Map<String, String> connectionAttrs = unionInput.inputNode.getConnectionAttributes(parameterScope);
            // Inputs without a filename attribute are skipped and never trigger a reload.
            if (connectionAttrs.containsKey("filename")) {
                File sourceFile = LoomFileUtils.assureAbsoluteAndCannonical(getAbsoluteFilename(connectionAttrs),
                                                                            docPath);
                if (!sourceFile.exists()) {
                    missingFiles.add(sourceFile.toString());
                }
            }
        }

        // Reload the union when any of its files no longer exists.
        if (!missingFiles.isEmpty()) {
            // Fresh attributes: the global connection attributes combined with the union node's
            // own, under the current parameter scope.
            Map<String, String> globalConnectionAttrs = metadataProvider.getAttributesFromConnection(fileInputUnion.getConnectionId());
            Map<String, String> connectionAttrs = DefaultLoaderUtils.getCombinedConnectionAttributes(
                    globalConnectionAttrs, fileInputUnion, parameterScope);
            // The reloaded union, not the original node, is what the base class compiles below.
            fileInputUnion = reloadInputUnion(fileInputUnion, parameterScope, docPath, connectionAttrs, flowEditSession, false);
        }

        return super.feCompile(parameterScope, outputTypeEnvironment, requiredFields,
                                                  fileInputUnion, docPath, errors, flowEditSession);
    }

    /**
     * Override point that returns the raw filename attribute; feCompile calls it only after
     * confirming the key exists.
     */
    public String getAbsoluteFilename(Map<String, String> connectionAttrs) {
        return connectionAttrs.get("filename");
    }

    @Override
    protected Map<String, String> updateConnectionAttributesForUnionInput(InputUnionInput unionInput,
                                                                          LoadInputUnionCompiler.InternalStructure internalStructure)
            throws LoomException {
        // Reads with the empty parameter scope, unlike feCompile, which uses the caller's scope.
        Map<String, String> connectionAttrs = unionInput.inputNode.getConnectionAttributes(ParameterScope.EMPTY);
        if (connectionAttrs.containsKey("filename")) {
            File filePath = LoomFileUtils.assureAbsoluteAndCannonical(
                    connectionAttrs.get("filename"), internalStructure.docPath);
            // Throws IllegalArgumentException if canonicalization did not produce an absolute
            // path.
            Preconditions.checkArgument(filePath.isAbsolute());
            connectionAttrs.put("filename", filePath.getAbsolutePath());
            // For an absolute result such as /data/q1.csv, the directory becomes /data.
            connectionAttrs.put("directory", filePath.getParent());
        }
        return connectionAttrs;
    }
}
