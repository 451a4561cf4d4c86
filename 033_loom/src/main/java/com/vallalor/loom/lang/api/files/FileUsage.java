package com.vallalor.loom.lang.api.files;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base interface for a file reference
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "fileUsageType")
@JsonSubTypes({
        // These names are written to, and read back from, the "fileUsageType" property. Renaming
        // one stops stored JSON with the old name from being read.
        @JsonSubTypes.Type(name = "ConnectionFileUsage", value = ConnectionFileUsage.class),
        @JsonSubTypes.Type(name = "ScriptFileUsage", value = ScriptFileUsage.class),
})
public interface FileUsage {
    /**
     * Build the portable relative path of the given file within the draft
     */
    @JsonIgnore
    String getRelativePathForDraft(String filePath);

    // Returns whether the identifying fields of this usage are well formed.
    boolean validate();
}
