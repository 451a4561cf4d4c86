package com.vallalor.loom.semanticservice.apiWrappers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.semanticservice.MaestroSemanticService;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;
import com.vallalor.semantics.api.contract.matchService.MatchValuesResponse;
import com.vallalor.semantics.api.contract.matchService.ValueMatch;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Labelling values with a data role: the values go to the semantics service, and its matches come
 * back as a label for each value.
 */
class MatchValuesApiRunnerTest {

    @Test
    void labelsBooleanValuesTheServiceMatches() {
        MatchValuesApiRunner runner = new MatchValuesApiRunner(new SemanticRole("roles/flag", "Flag"),
                List.of(true, false), DataType.BOOL, new MaestroSemanticService(null, null));

        // The service answers with every value it was sent, each a full match.
        Map<Object, Boolean> labels = runner.callApi(request -> new MatchValuesResponse(1, request.distinctValues.stream()
                .map(value -> new ValueMatch(value.getValue(), 1, null, null, null)).collect(Collectors.toList())));

        assertEquals(Map.of(true, true, false, true), labels);
    }

    @Test
    void anExplicitDateValueIsSentAsItsEpochMillis() {
        assertEquals(86_400_000d, DataRoleUtils.createValueConcept(new Date(86_400_000L)).value.getNumberValue());
    }
}
