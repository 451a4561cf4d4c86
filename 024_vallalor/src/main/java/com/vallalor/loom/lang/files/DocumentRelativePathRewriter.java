package com.vallalor.loom.lang.files;

import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.InputNode;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetriever;
import com.vallalor.loom.lang.api.files.ConnectionFileUsage;
import com.vallalor.loom.lang.api.files.RelativePathResolver;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Moves the file paths of a flow's connections between their portable form (relative to the
 * flow's draft files, as documents store them) and this machine's absolute paths (as the data
 * service opens them). Only the file attributes of a connection are touched: its file name,
 * folder and database file.
 */
public final class DocumentRelativePathRewriter {

    static final List<String> FILE_ATTRIBUTES = List.of("filename", "directory", "dbname");

    private DocumentRelativePathRewriter() {
    }

    /**
     * Resolves the relative file paths of every connection and input node of the document, in place.
     */
    public static void rewrite(@Nonnull LoomDoc loomDoc, @Nonnull RelativePathResolver relativePathResolver,
                               @Nullable EncryptionKeyRetriever encryptionKeyRetriever) {
        for (Map.Entry<String, DataConnection> entry : loomDoc.getConnections().entrySet()) {
            if (entry.getValue() instanceof SqlConnection) {
                SqlConnection connection = (SqlConnection) entry.getValue();
                Map<String, String> attributes = new HashMap<>(connection.getConnectionAttributes(loomDoc.getParameters()));
                Map<String, String> before = new HashMap<>(attributes);
                rewriteConnectionAttributes(entry.getKey(), attributes, relativePathResolver, encryptionKeyRetriever);
                attributes.forEach((key, value) -> {
                    if (!value.equals(before.get(key))) {
                        connection.upsertConnectionAttribute(key, value);
                    }
                });
            }
        }
        for (Node node : loomDoc.getAllNodes().values()) {
            if (node instanceof InputNode) {
                InputNode<?> inputNode = (InputNode<?>) node;
                rewriteConnectionAttributes(inputNode.getConnectionId(),
                        inputNode.getConnectionAttributes(loomDoc.getParameters()), relativePathResolver, encryptionKeyRetriever);
            }
        }
    }

    /**
     * Replaces each relative file path among the attributes with the path it names for this
     * connection, in place. Absolute paths stay as they are.
     *
     * @param encryptionKeyRetriever the key of the draft's stored files; the files the resolver
     *                               names are read as stored, so it is not applied here
     */
    public static void rewriteConnectionAttributes(String connectionId, @Nullable Map<String, String> connectionAttributes,
                                                   @Nonnull RelativePathResolver relativePathResolver,
                                                   @Nullable EncryptionKeyRetriever encryptionKeyRetriever) {
        if (connectionAttributes == null) {
            return;
        }
        ConnectionFileUsage usage = new ConnectionFileUsage(connectionId);
        for (String attribute : FILE_ATTRIBUTES) {
            String value = connectionAttributes.get(attribute);
            if (value != null && !value.isEmpty() && !Paths.get(value).isAbsolute()) {
                Path resolved = relativePathResolver.resolve(value, usage);
                connectionAttributes.put(attribute, resolved.toString());
            }
        }
    }

    /**
     * Turns each absolute file path among the attributes that lies in the connection's draft files
     * back into its portable relative form, in place.
     */
    public static void relativizeConnectionAttributes(String connectionId, @Nullable Map<String, String> connectionAttributes,
                                                      @Nonnull RelativePathResolver relativePathResolver) {
        if (connectionAttributes == null) {
            return;
        }
        ConnectionFileUsage usage = new ConnectionFileUsage(connectionId);
        for (String attribute : FILE_ATTRIBUTES) {
            String value = connectionAttributes.get(attribute);
            if (value != null && !value.isEmpty() && Paths.get(value).isAbsolute()) {
                connectionAttributes.put(attribute, relativePathResolver.relativize(value, usage).toString());
            }
        }
    }
}
