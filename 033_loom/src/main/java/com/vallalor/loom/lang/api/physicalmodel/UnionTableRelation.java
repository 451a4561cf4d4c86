/*
 * Extends TableRelation with a required node name; RelationBuilder.build never produces this type,
 * so it is constructed directly or by Jackson.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import org.apache.commons.lang3.StringUtils;

/**
 * A TableRelation that also carries a node name.
 */
public class UnionTableRelation extends TableRelation {
    private final String nodeName;

    @JsonCreator
    public UnionTableRelation(
            @JsonProperty("nodeName") String nodeName,
            @JsonProperty("name") String name,
            @JsonProperty("table") String table,
            @JsonProperty("attributes") ImmutableMap<String, String> attributes) {
        super(name, table, attributes);
        // Validated last, after name and table; nodeName is not part of the inherited equals and
        // hashCode.
        Preconditions.checkArgument(!StringUtils.isEmpty(nodeName));
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

}
