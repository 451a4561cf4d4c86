/*
 * A relation defined by query text rather than a table name, created by Jackson or by
 * RelationBuilder in Query mode.
 */
package com.vallalor.loom.lang.api.physicalmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.StringUtils;

@Immutable
public class QueryRelation extends Relation {

    @JsonProperty("queryText")
    private final String queryText;

    @JsonCreator
    public QueryRelation(@JsonProperty("name") String name,
            @JsonProperty("queryText") String queryText,
            @JsonProperty("attributes") ImmutableMap<String, String> attributes) {
        super(name, attributes);
        // Runs after the name check in Relation, so an empty name is reported first; null or empty
        // query text throws IllegalArgumentException.
        Preconditions.checkArgument(!StringUtils.isEmpty(queryText));
        this.queryText = queryText;
    }

    public String getQueryText() {
        return queryText;
    }

    public static RelationBuilder builder(String name) {
        return new RelationBuilder(RelationBuilder.RelationType.Query, name);
    }
}
