/*
 * Checks how parameter values resolve references against one scope that holds a parameter added by
 * id and a legacy parameter added by name.
 */
package com.vallalor.loom.doc.fileformat.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ParameterTest {
    private static final String GUID = "ad441c88-2014-483a-810c-b92be6f3056b";

    @Test
    void valuesResolveParameterReferences() throws Exception {
        ParameterScope scope = new ParameterScope();
        scope.addParameter(GUID, new ParameterDefinition.ParameterDefinitionBuilder()
                .withName("region").withType("string").withCurrentValue("West")
                .withRequiredForFlowRun(false).withDomain(new ParameterAnyDomain()).build());
        scope.addParameterLegacy("folder", "/data");

        // A <Parameters.id> reference resolves to the current value, but getValue with false
        // leaves it as written. A legacy {folder} resolves, doubled braces yield a literal
        // {folder}, and an unknown name stays as it is.
        assertEquals("sales_West.csv", new StringParameter("sales_<Parameters." + GUID + ">.csv").getValue(scope));
        assertEquals("sales_<Parameters." + GUID + ">.csv",
                     new StringParameter("sales_<Parameters." + GUID + ">.csv").getValue(scope, false));
        assertEquals("/data", new StringParameter("{folder}").getValue(scope));
        assertEquals("{folder}", new StringParameter("{{folder}}").getValue(scope));
        assertEquals("{unknown}", new StringParameter("{unknown}").getValue(scope));
        // In an expression, the same string value is inserted quoted, as "West".
        assertEquals("[Region] = \"West\"", new StringExpressionParameter("[Region] = [Parameters." + GUID + "]").getValue(scope));
        assertEquals(Integer.valueOf(7), new IntParameter("7").getValue(ParameterScope.EMPTY));
    }
}
