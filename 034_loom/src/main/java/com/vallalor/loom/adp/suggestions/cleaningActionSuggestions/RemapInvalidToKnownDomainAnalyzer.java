package com.vallalor.loom.adp.suggestions.cleaningActionSuggestions;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.MaestroSemanticService;
import com.vallalor.loom.semanticservice.MaestroSemanticServiceFactory;
import com.vallalor.loom.semanticservice.apiWrappers.DataRoleUtils;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.elverel.fuzzy.FuzzyMatchImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Analyzer to find mapping between invalid values and values from known domain.
 *
 * The details of the matching or known domain are based on Maestro's semantic role and exposed by @ref MaestroSemanticService
 *
 * @ref MaestroSemanticService covers both customer dataroles and out of box dataroles and can be accessed through this
 * analyzer directly (i.e. why the role in @ref constructor is not just the name as a string).
 *
 * TBD: should we store all the supported "default" roles as config or as constants here?
 */
public class RemapInvalidToKnownDomainAnalyzer extends CleaningActionAnalyzer {
    /**
     * Built-in role names are compared case-insensitively with role.getName(). Any other
     * non-custom role yields no action.
     */
    private static final Set<String> SupportedRoles = new HashSet<>(Arrays.asList("COUNTRY", "CITY", "COUNTY", "STATE", "AIRPORT"));
    private final VizportalAdaptor vizportalAdaptor;

    public RemapInvalidToKnownDomainAnalyzer(SemanticRole role, List<Object> columnInvalidValues,
                                             VizportalAdaptor vizportalAdaptor) {
        super(role, columnInvalidValues);
        this.vizportalAdaptor = vizportalAdaptor;
    }

    @Override
    public void analyze() {
        // Custom roles are checked first, so a custom role is never tested against SupportedRoles.
        if (DataRoleUtils.isCustomSemanticRole(role)) {
            updateCustomRoleAnalysisResult();
        } else if (isInbuiltSemanticRoleSupported()) {
            updateInbuiltRoleAnalysisResult();
        } else {
            analysisResult = null;
        }
    }

    private void updateInbuiltRoleAnalysisResult() {
        MaestroSemanticService maestroSemanticService = MaestroSemanticServiceFactory.getMaestroSemanticService(vizportalAdaptor);
        // Only the domain's value sets are used. They are flattened into one candidate list, and
        // duplicates across sets are kept.
        Map<String, Set<String>> targetValues = (Map<String, Set<String>>) (Map) maestroSemanticService.getDomainValues(role);
        // Invalid values are matched by their toString() text, so a null element throws.
        List<String> sourceValues = columnInvalidValues.stream().map(listValue -> listValue.toString()).collect(Collectors.toList());

        Map<String, String> matches = new FuzzyMatchImpl().match(sourceValues,
                targetValues.values().stream().flatMap(Collection::stream).collect(Collectors.toList()));
        //fuzzy match service returns a map, keyed by invalid value, and valued by a known value in the matching domain.
        if (matches == null || matches.isEmpty()) {
            analysisResult = null;
        } else {
            // Both lists are filled in the same pass, so index i pairs them, e.g. a match "Pari"
            // to "Paris" gives ["Pari"] and ["Paris"].
            List<String> keys = new ArrayList<>();
            List<String> values = new ArrayList<>();
            for (Map.Entry<String, String> entry : matches.entrySet()) {
                keys.add(entry.getKey());
                values.add(entry.getValue());
            }
            analysisResult = new RemapInvalidToKnownDomainAction(keys.toArray(), values.toArray());
        }
    }

    private void updateCustomRoleAnalysisResult() {
        // Reset first, so custom roles that are not string-typed yield no action.
        analysisResult = null;
        // A string-typed custom role gets every invalid value with an empty mapping array.
        if (DataRoleUtils.isSemanticRoleStringType(role, this.vizportalAdaptor)) {
            List<String> sourceValues = columnInvalidValues.stream().map(listValue -> listValue.toString()).collect(Collectors.toList());
            //TODO potential here to fuzzy match against known valid values in the column.
            String[] emptyInvalidValueMappings = new String[0];
            analysisResult = new RemapInvalidToKnownDomainAction(sourceValues.toArray(), emptyInvalidValueMappings);
        }
    }


    private boolean isInbuiltSemanticRoleSupported() {
        return SupportedRoles.stream().anyMatch(supportedRole -> supportedRole.equalsIgnoreCase(role.getName()));
    }
}
