/*
 * Represents a stat-based input-union load node: the shared input-union fields plus a relation,
 * with a conversion to the 2019_4_2 form. It can be copied from this type, from the generic union
 * of the same version, or from the v1 union. Only the copy from this type carries over the
 * relation.
 */
package com.vallalor.loom.doc.fileformat.v2022_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v1.Relation;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class LoadStatInputUnion extends LoadFileInputUnion<LoadStatInputUnion> {
    @JsonProperty("relation")
    private Relation relation;

    public LoadStatInputUnion() {
        super();
    }

    public LoadStatInputUnion(LoadStatInputUnion other) {
        super(other);
        relation = other.relation;
    }

    /**
     * Relation stays null here because it is declared only in this subclass, so the generic union
     * has none to copy.
     */
    public LoadStatInputUnion(LoadFileInputUnion other) {
        super(other);
    }

    public LoadStatInputUnion(com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion other) {
        super(other);
    }

    public Relation getRelation() {
        return relation;
    }

    public LoadStatInputUnion setRelation(Relation relation) {
        this.relation = relation;
        return this;
    }

    @Override
    public com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion downgrade() {
        // The superclass downgrade result is wrapped in the older type, and then the relation is
        // added to it.
        var downgraded = new com.vallalor.loom.doc.fileformat.v2019_4_2.LoadStatInputUnion(super.downgrade());
        downgraded.setRelation(relation);
        // The older format keeps only file names, so each matched input is mapped to its file
        // name.
        List<String> matchedFiles = matchedInputs.parallelStream().map(InputUnionInputPresModel::getFileName).collect(Collectors.toList());
        downgraded.setMatchedFiles(matchedFiles);
        return downgraded;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadStatInputUnion)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        LoadStatInputUnion that = (LoadStatInputUnion) obj;
        return Objects.equals(relation, that.relation);
    }

    @Override
    public int hashCode() {
        // Hashes the superclass hash together with relation, the same fields equals compares.
        return Objects.hash(super.hashCode(), relation);
    }
}
