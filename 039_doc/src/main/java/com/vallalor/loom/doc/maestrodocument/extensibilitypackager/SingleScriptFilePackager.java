/*
 * Packages one script file per extensibility node by rewriting the node's setup parameters. Each
 * node may hold at most one of three keys: a script path, a temporary unpacked path, or a packaged
 * id path. Packaging turns either path key into the id key with the value "<nodeId>/<fileName>"
 * and returns nodeId to File. Unpacking turns the id key into the temp key, and the temp key into
 * the script key. Both new values are absolute paths that must resolve inside the target
 * directory.
 */
package com.vallalor.loom.doc.maestrodocument.extensibilitypackager;

import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.doc.fileformat.v2019_2_2.ExtensibilityNode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class SingleScriptFilePackager implements IExtensibilityPackager {
    // Current script value that should be packaged
    private final String scriptPathKey;

    // Script value that is used when bundle is unpackaged (path to unpackaged script file)
    private final String tempScriptPathKey;

    // Script id that identifies script in package (e.g.
    // 3266963e-18e5-49e8-a925-f98bb28f44d6/customcalculatebins.R)
    private final String scriptIdPathKey;

    /**
     * Used only by ensureSetupParamsIntegrity to count how many of the three keys a node holds.
     */
    private final Set<String> scriptKeys;

    public SingleScriptFilePackager(String scriptPathKey, String tempScriptPathKey, String scriptIdPathKey) {
        this.scriptPathKey = scriptPathKey;
        this.scriptIdPathKey = scriptIdPathKey;
        this.tempScriptPathKey = tempScriptPathKey;
        this.scriptKeys = ImmutableSet.of(scriptIdPathKey, scriptPathKey, tempScriptPathKey);
    }

    @Override
    public boolean hasPackageableAttributes(ExtensibilityNode extensibilityNode) {
        // Only checks that a key is present. An empty value still counts, even though packaging
        // skips it.
        return extensibilityNode.getSetupParameters().containsKey(scriptPathKey)
                || extensibilityNode.getSetupParameters().containsKey(tempScriptPathKey);
    }

    @Override
    public boolean hasPackagedAttributes(ExtensibilityNode extensibilityNode) {
        return extensibilityNode.getSetupParameters().containsKey(scriptIdPathKey);
    }

    @Override
    public void updateNodesForUnpacking(Set<ExtensibilityNode> extensibilityNodes, String targetDirectoryPath) {
        for (ExtensibilityNode node : extensibilityNodes) {
            updateNodeForUnpackaging(node, targetDirectoryPath);
        }
    }

    @Override
    public Map<String, File> updateNodesAndReturnFilesToPackage(Set<ExtensibilityNode> extensibilityNodes) {
        Map<String, File> scriptIdToFile = new HashMap<>();
        Map<String, String> scriptNodeIdToSetupParameters = new HashMap<>();

        for (ExtensibilityNode node : extensibilityNodes) {
            // If a node holds two script keys, this throws. Nodes earlier in the set have already
            // been rewritten by then.
            ensureSetupParamsIntegrity(node.getSetupParameters());

            Map<String, String> setupParams = node.getSetupParameters();
            // The integrity check allows at most one key, so at most one of these lookups is
            // non-null.
            String filePath = Optional.ofNullable(setupParams.get(scriptPathKey))
                    .orElse(setupParams.get(tempScriptPathKey));

            // A node with no path, an empty path, or only the id key stays unchanged and adds
            // nothing to the map.
            if (filePath != null && !filePath.isEmpty()) {
                scriptIdToFile.put(node.getId(), new File(filePath));
                // For node id n1 and path /data/calc.R, the node gets "n1/calc.R" under the id key
                // and the map gets n1 -> File(/data/calc.R).
                updateNodeForPackaging(node, node.getId() + "/" + scriptIdToFile.get(node.getId()).getName());
            }
        }
        return scriptIdToFile;
    }

    // Accepts node and new script path that should be in setupParameters map
    private void updateNodeForPackaging(ExtensibilityNode node, String scriptFilePath) {
        Map<String, String> newSetupParameters = new HashMap<>();
        node.getSetupParameters().forEach((key, value) -> {
            // Because only one script key exists here, the put runs at most once.
            if (key.equals(scriptPathKey) || key.equals(tempScriptPathKey)) {
                newSetupParameters.put(scriptIdPathKey, scriptFilePath);
            } else {
                newSetupParameters.put(key, value);
            }
        });

        node.setSetupParameters(newSetupParameters);
    }

    /**
     * Returns the canonical absolute path of targetDir/relativePath. It returns empty if that path
     * escapes targetDir (for example "../x.R") or if canonicalization fails, and the caller then
     * drops the key.
     */
    private Optional<String> getUnpackagedPath(String targetDir, String relativePath) {
        File scriptFile = new File(targetDir + "/" + relativePath);

        try {
            File canonicalScriptFile = scriptFile.getCanonicalFile();
            File canonicalTargetDir = new File(targetDir).getCanonicalFile();
            if (!canonicalScriptFile.toPath().startsWith(canonicalTargetDir.toPath())) {
                return Optional.empty();
            }
            String scriptFilePath = canonicalScriptFile.getPath();
            return Optional.of(scriptFilePath);
        } catch (IOException ex) {
            return Optional.empty();
        }
    }

    private String updateUuid(ExtensibilityNode node, String value) {
        /* Example:
           node - Id 77f94b41-1bac-4373-b709-c7004c5c85c4-1
           value - E98059F96AB3483D54DCB1D58AA66375F4E54696/calculate_bins.R
           return 77f94b41-1bac-4373-b709-c7004c5c85c4-1/calculate_bins.R
           in which case that node in setupParameters will correspond to the one in tflx
         */
        if (!value.contains(node.getId())) {
            // The id part is swapped for the node's id and only the second "/"-separated segment
            // is kept. The contains test is a substring check, not an exact match.
            return (node.getId() + "/" + value.split("/")[1]);
        }
        return value;
    }

    private void updateNodeForUnpackaging(ExtensibilityNode node, String targetDir) {
        ensureSetupParamsIntegrity(node.getSetupParameters());
        Map<String, String> newSetupParameters = new HashMap<>();

        node.getSetupParameters().forEach((key, value) -> {
            // With targetDir /t/Extensibility/r and value "n1/calc.R", the temp key becomes
            // /t/Extensibility/r/n1/calc.R.
            if (scriptIdPathKey.equals(key)) {
                getUnpackagedPath(targetDir, updateUuid(node, value))
                        .ifPresent(s -> newSetupParameters.put(tempScriptPathKey, s));
            } else if (tempScriptPathKey.equals(key)) {
                File currentFilePath = new File(value);
                // Keeps the last two path segments. For /old/tmp/n1/calc.R, currentFolder is
                // /old/tmp and the relative path is "n1/calc.R". A path with fewer than two parent
                // folders, such as "calc.R", throws.
                File currentFolder = Optional.ofNullable(currentFilePath.getParentFile())
                        .map(File::getParentFile)
                        .orElseThrow(() -> new IllegalArgumentException("Path " + value + "is not correct"));

                String relativePath = currentFolder.toURI().relativize(currentFilePath.toURI()).getPath();
                getUnpackagedPath(targetDir, relativePath)
                        .ifPresent(s -> newSetupParameters.put(scriptPathKey, s));
            } else {
                newSetupParameters.put(key, value);
            }
        });

        // The map is replaced whole, so a key whose path was rejected disappears from the node.
        node.setSetupParameters(newSetupParameters);
    }

    /**
     * Zero or one of the script keys is accepted. A second key throws IllegalArgumentException.
     */
    private void ensureSetupParamsIntegrity(Map<String, String> params) {
        boolean hasAtLeastOneKey = false;

        for (String key : scriptKeys) {
            if (params.containsKey(key)) {
                if (hasAtLeastOneKey) {
                    throw new IllegalArgumentException("Can't have two or more of script keys in a node at the same time");
                } else {
                    hasAtLeastOneKey = true;
                }
            }
        }
    }
}
