/*
 * Describes an output step that writes to a database through a connection id. Named attributes are
 * kept as StringParameter values and are resolved against a ParameterScope only when read. The
 * pre-output and post-output command arrays are stored and returned as given.
 */
package com.vallalor.loom.doc.fileformat.v2020_3_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class WriteToDatabase extends OutputNode implements ConnectionEnabledOutputNode {
    @JsonProperty("connectionId")
    private String connectionId;

    @JsonProperty("attributes")
    private Map<String, StringParameter> attributes;

    @JsonProperty("preOutputCommands")
    private StringParameter[] preOutputCommands;

    @JsonProperty("postOutputCommands")
    private StringParameter[] postOutputCommands;

    public WriteToDatabase(
            Map<String, StringParameter> attributes,
            String connectionId,
            StringParameter[] preOutputCommands,
            StringParameter[] postOutputCommands) {
        this.connectionId = connectionId;
        this.attributes = attributes;
        this.preOutputCommands = preOutputCommands;
        this.postOutputCommands = postOutputCommands;
    }

    /**
     * The no-argument constructor leaves every field null. getAttributes handles the null
     * attribute map by returning an empty map.
     */
    public WriteToDatabase() {}

    @Override
    public String getConnectionId() {
        return connectionId;
    }

    @Override
    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    /**
     * Builds a new HashMap on every call by resolving each stored parameter against the given
     * scope, so changes to the result never reach the node. For example, a stored entry "a"
     * holding a parameter returns "a" mapped to that parameter's value in the scope. If no
     * attributes are set, the result is empty.
     */
    public Map<String, String> getAttributes(ParameterScope scope) {
        Map<String, String> resolvedAttrs = new HashMap<>();
        if (this.attributes == null) return resolvedAttrs;
        for (Map.Entry<String, StringParameter> e : this.attributes.entrySet()) {
            resolvedAttrs.put(e.getKey(), e.getValue().getValue(scope));
        }
        return resolvedAttrs;
    }

    /**
     * Wraps each plain string in a new StringParameter, which is the reverse of getAttributes. A
     * null argument stores an empty map rather than null, for example {"a":"x"} becomes {"a":
     * StringParameter("x")}.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = attributes == null ? new HashMap<>() :
                attributes.entrySet()
                .stream()
                .collect(Collectors.toMap(Map.Entry::getKey, attrEntry-> new StringParameter(attrEntry.getValue())));
    }

    /**
     * Returns the stored array itself, so changing its elements changes this node's commands. The
     * same holds for the post-output getter and for both setters.
     */
    public StringParameter[] getPreOutputCommands() {
        return preOutputCommands;
    }

    public void setPreOutputCommands(StringParameter[] commands) {
        preOutputCommands = commands;
    }

    public StringParameter[] getPostOutputCommands() {
        return postOutputCommands;
    }

    public void setPostOutputCommands(StringParameter[] commands) {
        postOutputCommands = commands;
    }
}
