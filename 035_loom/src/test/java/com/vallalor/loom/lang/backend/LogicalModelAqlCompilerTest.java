/*
 * Pins down how string literals are encoded. encodeString wraps a value in double quotes and
 * doubles the quotes inside it. It returns a value that is already encoded unchanged, and passes
 * null through. String-typed LiteralExpType and CompiledLiteralExpression values come back encoded
 * exactly once, including after copy and deepCopyWithResolvedTypes.
 */
package com.vallalor.loom.lang.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elverel.maestro.logicalQuery.instance.DataTypeEncodingsEnum;
import com.vallalor.loom.aqlFormat.LiteralExpType;
import com.vallalor.loom.lang.expressions.compiledExpressions.CompiledLiteralExpression;
import com.vallalor.loom.lang.expressions.types.LiteralTypeProvider;

import org.junit.jupiter.api.Test;

class LogicalModelAqlCompilerTest {

    @Test
    void stringLiteralsAreQuotedOnceWithInnerQuotesDoubled() {
        // The one inner quote is doubled and the whole value is wrapped: he"y becomes "he""y".
        assertEquals("\"he\"\"y\"", LogicalModelAqlCompiler.encodeString("he\"y"));
        assertEquals("\"\"", LogicalModelAqlCompiler.encodeString(""));
        String encoded = LogicalModelAqlCompiler.encodeString("a\"b");
        // Encoding twice gives the same result. "a\"b" becomes "\"a\"\"b\"", and feeding that back
        // in returns it unchanged.
        assertEquals(encoded, LogicalModelAqlCompiler.encodeString(encoded));
        // a value that only looks quoted (an inner quote not doubled) is still encoded
        assertEquals("\"\"\"a\"\"b\"\"\"", LogicalModelAqlCompiler.encodeString("\"a\"b\""));
        assertNull(LogicalModelAqlCompiler.encodeString(null));
    }

    @Test
    void stringLiteralExpressionsWriteTheirValueEncodedOnce() {
        LiteralExpType literal = new LiteralExpType();
        // The datatype is set after the value, yet the value read back is encoded. The single
        // quote is left as it is and only the double quotes are doubled.
        literal.setValue("it's \"x\"");
        literal.setDatatype(DataTypeEncodingsEnum.STRING);
        assertEquals("\"it's \"\"x\"\"\"", literal.getValue());

        CompiledLiteralExpression compiled =
                new CompiledLiteralExpression(LiteralTypeProvider.STRING, DataTypeEncodingsEnum.STRING, "abc");
        assertEquals("\"abc\"", compiled.getValue());
        // Both copy paths are expected to carry the already encoded value over, not encode it a
        // second time.
        assertEquals("\"abc\"", ((LiteralExpType) compiled.copy()).getValue());
        assertEquals("\"abc\"", ((LiteralExpType) compiled.deepCopyWithResolvedTypes()).getValue());
    }
}
