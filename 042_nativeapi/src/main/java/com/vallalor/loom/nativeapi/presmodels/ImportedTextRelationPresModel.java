/*
 * Same shape as the table relation, but it carries query text instead of a table name, with
 * attributes under relationAttrs and a connection name.
 */
package com.vallalor.loom.nativeapi.presmodels;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ImportedTextRelationPresModel extends BasePresentationModel {
    @JsonProperty("relationAttrs")
    public HashMap<String, String> attributes;
    @JsonProperty("name")
    public String name;
    /**
     * Written only when non-null.
     */
    @JsonProperty("queryText")
    public String queryText;
    @JsonProperty("connectionName")
    public String connectionName;
}
