/*
 * Identifies a file that belongs to one script node in a draft, carrying a node id and a script
 * type that Jackson reads through the constructor. Draft paths nest as packager directory, then
 * scriptType, then nodeId, then fileName. validate requires both values to be present, the node id
 * to parse as a UUID, and the script type to be in the allowed set.
 */
package com.vallalor.loom.lang.api.files;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;
import com.vallalor.loom.doc.maestrodocument.extensibilitypackager.ExtensibilityPackager;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

/**
 * FileUsage implementation associated with a script node in a Draft
 *
 */
public class ScriptFileUsage implements FileUsage {
    private String nodeId;
    private String scriptType;
    /**
     * Entries are lower-case and validate lowercases scriptType before the lookup, so "RSupport"
     * passes, while getRelativePathForDraft uses the type with its original case.
     */
    private final Set<String> VALID_SCRIPT_TYPES =  new ImmutableSet.Builder<String>()
            .add("rsupport",
                 "pythonsupport"
            ).build();

    @JsonCreator
    public ScriptFileUsage(@JsonProperty("nodeId") String nodeId,
                           @JsonProperty("scriptType") String scriptType)
    {
        this.nodeId = nodeId;
        this.scriptType = scriptType;
    }

    @Override
    @JsonIgnore
    public String getRelativePathForDraft(String fileName) {
        // Only getDirectory is read from this packager here.
        ExtensibilityPackager extensibilityPackager = new ExtensibilityPackager(new HashMap<>());
        return Paths.get(extensibilityPackager.getDirectory(), scriptType, nodeId, fileName).toString();
    }

    @Override
    public boolean validate() {
        // The null checks come first because toLowerCase on null would throw, and only
        // IllegalArgumentException is caught below.
        if (this.nodeId == null || this.scriptType == null) {
            return false;
        }
        try {
            UUID.fromString(this.nodeId);
            return VALID_SCRIPT_TYPES.contains(this.scriptType.toLowerCase());
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getScriptType() {
        return  scriptType;
    }
}
