/*
 * Runs the command-line entry point on expression strings and checks what it prints: the compiled
 * tree as XML, the fields the expression depends on, and a final line with the inferred type. Each
 * test goes through run, which swaps System.out for an in-memory buffer and always puts the
 * original stream back. The last test checks that bad input surfaces as an ExpressionError thrown
 * from main.
 */
package com.vallalor.expressions.lang.expressions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionError;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MainTest {

    private static String run(String... args) throws Exception {
        PrintStream original = System.out;
        // Output is collected as bytes and decoded as UTF-8, the same encoding the PrintStream
        // writes, so non-ASCII text survives the round trip.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Main.main(args);
        } finally {
            System.setOut(original);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void arithmeticPrintsXmlDependenciesAndType() throws Exception {
        // The multiplication nests under the addition. The field appears bracketed in the
        // identifier node but bare in the dependency line.
        String out = run("1 + 2 * [x]");
        assertTrue(out.contains("<funcallExp function=\"+\" shape=\"scalar\">"), out);
        assertTrue(out.contains("<funcallExp function=\"*\" shape=\"scalar\">"), out);
        assertTrue(out.contains("<literalExp value=\"2\" datatype=\"integer\"/>"), out);
        assertTrue(out.contains("<identifierExp identifier=\"[x]\"/>"), out);
        // The expected dependency line has a space after each name, hence the space before the
        // newline.
        assertTrue(out.contains("Depends on fields: x \n"), out);
        // endsWith requires the type to be the very last text printed, with no trailing newline.
        assertTrue(out.endsWith("Type: real | integer"), out);
    }

    @Test
    void ifAndCaseBecomeCaseExpressions() throws Exception {
        String ifOut = run("IF [a] > 3 THEN \"big\" ELSE \"small\" END");
        assertTrue(ifOut.contains("<caseExp>"), ifOut);
        // The IF is expected to compile to a case node containing a true boolean literal alongside
        // the comparison, whose > is escaped as &gt; in the XML.
        assertTrue(ifOut.contains("<literalExp value=\"true\" datatype=\"boolean\"/>"), ifOut);
        assertTrue(ifOut.contains("<funcallExp function=\"&gt;\" shape=\"scalar\">"), ifOut);
        assertTrue(ifOut.endsWith("Type: string"), ifOut);

        // A CASE without ELSE gets a null else value.
        String caseOut = run("CASE [a] WHEN 1 THEN 'x' END");
        // The missing ELSE shows up as a literal with value %null% and datatype unknown, yet the
        // overall type is still string.
        assertTrue(caseOut.contains("<literalExp value=\"%null%\" datatype=\"unknown\"/>"), caseOut);
        assertTrue(caseOut.endsWith("Type: string"), caseOut);
    }

    @Test
    void functionCallTakesItsReturnType() throws Exception {
        String out = run("LEN(UPPER([name]))");
        assertTrue(out.contains("<funcallExp function=\"LEN\" shape=\"scalar\">"), out);
        assertTrue(out.contains("<funcallExp function=\"UPPER\" shape=\"scalar\">"), out);
        // LEN over a string result is typed as real | integer, the same union the arithmetic test
        // gets.
        assertTrue(out.endsWith("Type: real | integer"), out);
    }

    @Test
    void fixedLodHoldsAggregateAndGroupBys() throws Exception {
        String out = run("{FIXED [Region] : SUM([Sales])}");
        assertTrue(out.contains("<fixedExp>"), out);
        assertTrue(out.contains("<funcallExp function=\"SUM\" shape=\"aggregate\">"), out);
        // This match depends on the exact newline and twelve-space indentation of the printed XML.
        assertTrue(out.contains("<fixedGroupBys>\n            <identifierExp identifier=\"[Region]\"/>"), out);
        // Both the aggregated field and the group-by field must appear somewhere in the output.
        assertTrue(out.contains("Sales") && out.contains("Region"), out);
    }

    @Test
    void negativeLiteralInsideAnAggregateCompiles() throws Exception {
        String out = run("{FIXED [Region] : SUM([Sales] * -1)}");
        assertTrue(out.contains("<funcallExp function=\"SUM\" shape=\"aggregate\">"), out);
        // The minus sign ends up inside the literal's value as "-1".
        assertTrue(out.contains("<literalExp value=\"-1\" datatype=\"integer\"/>"), out);
    }

    @Test
    void quoteInsideAStringLiteralIsDoubled() throws Exception {
        // After XML unescaping, the expected value is "a""b" including its outer quotes: the inner
        // quote is doubled and the whole is wrapped in double quotes.
        String expected = "<literalExp value=\"&quot;a&quot;&quot;b&quot;\" datatype=\"string\"/>";
        String doubleQuoted = run("\"a\"\"b\"");
        assertTrue(doubleQuoted.contains(expected), doubleQuoted);
        // A single-quoted string holding a bare double quote compiles to the same value, so both
        // quoting styles normalize to one form.
        String singleQuoted = run("'a\"b'");
        assertTrue(singleQuoted.contains(expected), singleQuoted);
    }

    @Test
    void malformedOrIllTypedExpressionsThrowTheCompilerError() {
        ExpressionError syntax = assertThrows(ExpressionError.class, () -> run("1 +"));
        // A syntax error gives a message that quotes the whole source text.
        assertEquals("The expression '1 +' has errors", syntax.getMessage());
        // Semantic errors: an unknown function and a type conflict.
        assertThrows(ExpressionError.class, () -> run("NOSUCHFUNCTION(1)"));
        // Only the exception type is checked for these two cases, not the message.
        assertThrows(ExpressionError.class, () -> run("UPPER(1) + 1"));
    }
}
