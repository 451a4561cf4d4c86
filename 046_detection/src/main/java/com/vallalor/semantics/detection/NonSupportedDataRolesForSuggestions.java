/*
 * Holds a fixed, immutable table of concept URIs per data type that detection removes before
 * scoring; only STRING has entries, so fields of any other type lose no concepts.
 */
package com.vallalor.semantics.detection;

import com.google.common.collect.ImmutableMap;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class NonSupportedDataRolesForSuggestions {

    /**
     * Data roles, per data type, that are excluded from detection suggestions.
     */
    static final Map<DataType, List<String>> NON_SUPPORTED_DATAROLES_FOR_SUGGESTIONS =
            ImmutableMap.of(
                    DataType.STRING,
                    Arrays.asList(
                            "global/geo/congress_district",
                            "global/geo/county"
                    )
    );
}
