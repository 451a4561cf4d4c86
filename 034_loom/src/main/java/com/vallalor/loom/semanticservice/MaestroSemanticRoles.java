/*
 * Maps the built-in semantic roles between two id schemes: short global ids, and ontology ids used
 * by some semantic-service backends. Both tables use the same names as keys, and each is also
 * exposed as a case-insensitive map. getBuildinSemanticRoles picks one of them depending on
 * whether the service reports differing built-in ids. Role ids from the service are resolved to a
 * built-in name by searching both tables. That name drives category classification and the rewrite
 * of built-in roles back to the global form. The other helpers fetch categories from the service
 * and sort custom roles by name.
 */
package com.vallalor.loom.semanticservice;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class MaestroSemanticRoles {
    /**
     * Compared against names from findBuildinRoleName. These equal the "email" and "url" keys
     * shared by both tables.
     */
    private static String EMAIL_FIELD = "email";
    private static String URI_FIELD = "url";
    /**
     * Copies the entries into a TreeMap ordered by CASE_INSENSITIVE_ORDER, so get("City") and
     * get("CITY") both find the "city" entry. Keys that differ only in case would merge into one
     * entry; the keys in these tables all differ by more than case.
     */
    private static Map<String, SemanticRole> toCaseInsensitiveMap(ImmutableMap<String, SemanticRole> original) {
        Map<String, SemanticRole> ret = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        original.entrySet().stream().forEach(entry -> ret.put(entry.getKey(), entry.getValue()));
        return ret;
    }

    /**
     * Built-in roles in global-id form, keyed by a name that is also used as each role's name.
     */
    private final static ImmutableMap<String, SemanticRole> maestroSemanticRoles = new ImmutableMap.Builder<String, SemanticRole>()
            // resource
            .put("email", new SemanticRole("global/contactInfo/email", "email"))
            .put("url", new SemanticRole("global/resource/url", "url"))

            // geo
            .put("airport", new SemanticRole("global/geo/airport", "airport"))
            .put("area_code", new SemanticRole("global/geo/area_code", "area_code"))
            .put("city", new SemanticRole("global/geo/city", "city"))
            .put("CBSA_MSA", new SemanticRole("global/geo/CBSA_MSA", "CBSA_MSA"))
            .put("congress_district", new SemanticRole("global/geo/congress_district", "congress_district"))
            .put("country", new SemanticRole("global/geo/country", "country"))
            .put("county", new SemanticRole("global/geo/county", "county"))
            .put("NUTS", new SemanticRole("global/geo/NUTS", "NUTS"))
            .put("postal_code", new SemanticRole("global/geo/postal_code", "postal_code"))
            .put("state", new SemanticRole("global/geo/state", "state"))
            .build();

    private final static Map<String, SemanticRole> maestroSemanticRolesCaseInsensitiveKey =
            toCaseInsensitiveMap(maestroSemanticRoles);

    // Built-in role ids as used by the semantic service
    private final static ImmutableMap<String, SemanticRole> semanticServiceBuildInRoles = new ImmutableMap.Builder<String, SemanticRole>()
            // resource
            .put("email", new SemanticRole("ontologies/1/fieldConcepts/resource.email", "Email"))
            .put("url", new SemanticRole("ontologies/1/fieldConcepts/resource.url", "URL"))

            // geo
            .put("airport", new SemanticRole("ontologies/1/fieldConcepts/place.airport", "Airport"))
            .put("area_code", new SemanticRole("ontologies/1/fieldConcepts/place.areacode", "area_code"))
            .put("city", new SemanticRole("ontologies/1/fieldConcepts/place.city", "City"))
            .put("CBSA_MSA", new SemanticRole("ontologies/1/fieldConcepts/place.cmsa", "CMSA"))
            .put("congress_district", new SemanticRole("ontologies/1/fieldConcepts/place.congress", "Congress"))
            .put("country", new SemanticRole("ontologies/1/fieldConcepts/place.country", "Country"))
            .put("county", new SemanticRole("ontologies/1/fieldConcepts/place.county", "County"))
            .put("NUTS", new SemanticRole("ontologies/1/fieldConcepts/place.nuts", "NUTS"))
            .put("postal_code", new SemanticRole("ontologies/1/fieldConcepts/place.zipcode", "postal_code"))
            .put("state", new SemanticRole("ontologies/1/fieldConcepts/place.state", "State"))
            .build();

    /**
     * Uses the same keys as maestroSemanticRoles, so a name found in either table can be looked up
     * in the other. Display names may differ in case, for example "City" here and "city" there.
     */
    private final static Map<String, SemanticRole> semanticServiceBuildInRolesCaseInsensitiveKey =
            toCaseInsensitiveMap(semanticServiceBuildInRoles);


    /**
     * Returns the global-id table only for a MaestroSemanticService whose backend does not report
     * different built-in ids. Any other MaestroSemanticService, and any other implementation of
     * the interface, gets the ontology-id table.
     */
    public static Map<String, SemanticRole> getBuildinSemanticRoles(IMaestroSemanticService semanticService) {
        if (semanticService instanceof MaestroSemanticService) {
            if (((MaestroSemanticService)semanticService).isBuiltInIdDifferent()) {
                return semanticServiceBuildInRolesCaseInsensitiveKey;
            }
            return maestroSemanticRolesCaseInsensitiveKey;

        }
        return semanticServiceBuildInRolesCaseInsensitiveKey;
    }

    /**
     * @return The semantic roles supported by maestro itself.
     */
    public static Map<String, SemanticRole> getMaestroSemanticRoles(VizportalAdaptor vizportalAdaptor) {
        return getBuildinSemanticRoles(MaestroSemanticServiceFactory.getMaestroSemanticService(vizportalAdaptor));
    }

    /**
     * Searches the global-id table first, then the ontology-id table, comparing ids exactly and
     * with case. For example, "ontologies/1/fieldConcepts/place.city" is not in the first table,
     * so the second table yields "city". Returns null for a null id or for an id found in neither
     * table.
     */
    private static String findBuildinRoleName(String id) {
        if (id == null) {
            return null;
        }
        // name maps to the 2 set of Built-In datatype Id in 2 cases
        String name = maestroSemanticRoles.entrySet().stream()
                .filter(entry -> entry.getValue().getId().equals(id))
                .map(entry -> entry.getKey()).findFirst().orElse(null);
        if (name == null) {
            name = semanticServiceBuildInRoles.entrySet().stream()
                    .filter(entry -> entry.getValue().getId().equals(id))
                    .map(entry -> entry.getKey()).findFirst().orElse(null);
        }
        return name;
    }

    /**
     * Only the id decides the category. Unknown ids are Custom, "email" and "url" map to Email and
     * Url, and every other built-in name is Geographic. For example, "global/geo/state" resolves
     * to "state" and gives Geographic.
     */
    public static MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType getSemanticRoleCategory(String name, String id) {
        String roleName = findBuildinRoleName(id);
        if (roleName == null) {
            return MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Custom;
        }
        if (roleName.equals(EMAIL_FIELD)) {
            return MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Email;
        } else if (roleName.equals(URI_FIELD)) {
            return MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Url;
        }
        return MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Geographic;
    }

    public static List<MaestroSemanticRoleCategory> getBuiltInMaestroSemanticRoleCategories(IMaestroSemanticService semanticService) {
        EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> categoryTypes =
                EnumSet.of(MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Email,
                        MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Url,
                        MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Geographic);
        // Asks the service for the three built-in categories with previews, then rewrites each
        // category's roles into global-id form.
        List<MaestroSemanticRoleCategory> categories =
                getMaestroSemanticRolesFromService(semanticService, categoryTypes, true);
        return categories.stream().map(c -> updateBuildinRoleId(c)).collect(Collectors.toList());
    }


    /**
     * Replace the remote/local builtin role id back to maestro supported
     */
    private static MaestroSemanticRoleCategory updateBuildinRoleId(
            MaestroSemanticRoleCategory category) {
        // Roles whose id is in neither table are dropped, so the returned category can hold fewer
        // roles than the input. Each kept role takes its name and id from the global-id entry. For
        // example, ("ontologies/1/fieldConcepts/place.country", "Country") becomes
        // ("global/geo/country", "country").
        List<SemanticRole> updatedRoles = new ArrayList<SemanticRole>();
        for (SemanticRole role : category.semanticRoles) {
            String predefinedRoleName = findBuildinRoleName(role.getId());
            if (predefinedRoleName == null) {
                continue;
            }
            SemanticRole maestroSemanticRole = maestroSemanticRoles.get(predefinedRoleName);
            // Holds for any name from findBuildinRoleName, because both tables share the same
            // keys.
            Preconditions.checkArgument(maestroSemanticRole != null);
            SemanticRole updatedRole = new SemanticRoleBuilder(role)
                    .setName(maestroSemanticRole.getName())
                    .setId(maestroSemanticRole.getId())
                    .build();
            if (updatedRole != null) {
                updatedRoles.add(updatedRole);
            }
        }

        return new MaestroSemanticRoleCategory(category.getCategory(), updatedRoles);
    }

    /**
     * Fetches the Custom category and sorts each returned role list in place by name, ignoring
     * case. Role names must be non-null for the comparator.
     */
    public static MaestroSemanticRoleCategory getCustomSemanticRoleCategory(
            IMaestroSemanticService semanticService, boolean needPreview) {
        EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> categories =
                EnumSet.of(MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Custom);
        List<MaestroSemanticRoleCategory> roles =
                getMaestroSemanticRolesFromService(semanticService, categories, needPreview);
        for (MaestroSemanticRoleCategory category : roles) {
            Collections.sort(category.semanticRoles, new Comparator<SemanticRole>() {
                public int compare(SemanticRole left, SemanticRole right) {
                    return left.getName().compareToIgnoreCase(right.getName());
                }
            });
        }
        // Returns the first category if the service returned more than one. An empty result gives
        // an empty Custom category instead of null.
        return (roles != null && !roles.isEmpty())
                ? roles.get(0) : new MaestroSemanticRoleCategory(
                        MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType.Custom, new ArrayList<>());
    }

    /**
     * Get semantic roles from semantic service
     * @param category - a category; does not accept null
     * @param needPreview - whether needs to return preview image
     * @return - arraylist of semantic role category
     */
    public static List<MaestroSemanticRoleCategory> getMaestroSemanticRolesFromService(
        IMaestroSemanticService semanticService,
        @Nonnull EnumSet<MaestroSemanticRoleCategory.MaestroSemanticRoleCategoryType> category,
        boolean needPreview) {
        // Passes null for fieldConceptURIs on every call from this class.
        return semanticService.getSemanticRoles(category, needPreview, null);
    }
}
