/*
 * Checks that a string parameter value with a double quote becomes one quoted literal in an
 * expression, with the quote doubled: 5" screen becomes "5"" screen", so the quote cannot end the
 * literal early.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParameterExpressionParserTest {
    private static final String GUID = "ad441c88-2014-483a-810c-b92be6f3056b";

    @Test
    void stringValueWithQuoteStaysOneLiteral() throws Exception {
        ParameterScope scope = new ParameterScope();
        scope.addParameter(GUID, new ParameterDefinition.ParameterDefinitionBuilder()
                .withName("size").withType("string").withCurrentValue("5\" screen")
                .withRequiredForFlowRun(false).withDomain(new ParameterAnyDomain()).build());

        assertEquals("[Size] = \"5\"\" screen\"",
                     new StringExpressionParameter("[Size] = [Parameters." + GUID + "]").getValue(scope));
    }
}
