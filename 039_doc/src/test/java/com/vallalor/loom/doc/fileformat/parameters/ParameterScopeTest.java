/*
 * Checks that the real value 0.3, in a domain of 0.0 to 1.0 with 0.1 as the third argument, is
 * accepted and looked up unchanged, even though 0.3 is not an exact multiple of 0.1 in binary
 * floating point.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParameterScopeTest {
    @Test
    void realValueOnDecimalStepIsAccepted() throws Exception {
        ParameterScope scope = new ParameterScope();
        scope.addParameter("rate", new ParameterDefinition.ParameterDefinitionBuilder()
                .withName("rate").withType("real").withCurrentValue("0.3").withRequiredForFlowRun(false)
                .withDomain(new ParameterRangeDomain<>(0.0, 1.0, 0.1, null)).build());

        assertEquals("0.3", scope.lookupParameter("rate"));
    }
}
