/*
 * Pairs one category type with the semantic roles in it, serialized by Jackson under the keys
 * "category" and "semanticRoles".
 */
package com.vallalor.loom.semanticservice;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A wrapper class that contains semantic roles for a category
 */
public class MaestroSemanticRoleCategory {
    @Nonnull
    @JsonProperty("category")
    MaestroSemanticRoleCategoryType category;

    /**
     * The constructor stores the list as passed, without copying it. MaestroSemanticRoles reads
     * this field directly and sorts it in place.
     */
    @Nonnull
    @JsonProperty("semanticRoles")
    List<SemanticRole> semanticRoles;

    public MaestroSemanticRoleCategory(
            MaestroSemanticRoleCategoryType category,
            List<SemanticRole> semanticRoles) {
        this.category = category;
        this.semanticRoles = semanticRoles;
    }

    /**
     * Custom marks roles whose id is in neither built-in table. All makes the single-type listing
     * return the roles of every category.
     */
    public enum MaestroSemanticRoleCategoryType {
        All,
        Email,
        Geographic,
        Url,
        Custom,
        Unknown
    }

    public List<SemanticRole> getSemanticRoles() {
        return semanticRoles;
    }

    public MaestroSemanticRoleCategoryType getCategory() {
        return category;
    }
}
