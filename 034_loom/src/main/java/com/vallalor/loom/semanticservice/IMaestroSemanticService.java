/*
 * Declares the operations callers run against the semantic service: publishing, updating and
 * deleting roles, listing roles by category, labelling values against a role, and reading and
 * counting a role's domain values. It also exposes the auth info and adaptor the service holds.
 */
package com.vallalor.loom.semanticservice;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IMaestroSemanticService {
    public SemanticRole publishSemanticRole(
            @Nonnull SemanticRole semanticRole, @Nullable ValueSource valueSource);


    public SemanticRole updateSemanticRole(
            @Nonnull SemanticRole semanticRole, @Nullable ValueSource valueSource);



    /**
     * Get semantic roles from semantic service
     *
     * @category semanticRole category filter. Does not accept null.
     * @param needPreview - whether needs to return preview image
     * @return list of semantic role categories
     */
    List<MaestroSemanticRoleCategory> getSemanticRoles(
        @Nonnull EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> category,
        boolean needPreview, List<String> fieldConceptURIs);



    /**
     * Single-category form of the listing above, returning the roles themselves instead of
     * category wrappers.
     */
    List<SemanticRole> getSemanticRoles(
            MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType category,
            boolean needPreview, List<String> fieldConceptURIs);



    /**
     * Returns one boolean per key, computed by matching the keys against the role under the given
     * data type.
     */
    Map<Object, Boolean> label(
            SemanticRole semanticRole, List<Object> keys, DataType dataType);



    Map<Object, Set<Object>> getDomainValues(@Nonnull SemanticRole semanticRole);


    /**
     * Overload that caps the number of values returned and sets a sampling flag.
     */
    Map<Object, Set<Object>> getDomainValues(@Nonnull SemanticRole semanticRole, long maxValues, boolean isSampling);



    Long countDomainValues(@Nonnull SemanticRole semanticRole);



    Boolean deleteSemanticRole(@Nonnull SemanticRole semanticRole);



    VizportalAuthInfo getAuthInfo();


    VizportalAdaptor getVizportalAdaptor();
}
