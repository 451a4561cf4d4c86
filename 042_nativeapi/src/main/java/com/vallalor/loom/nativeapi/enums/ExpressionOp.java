/*
 * Gives fifty-one operator and token kinds a hyphenated string form for JSON, produced by
 * getCommandArgString and parsed back by forValue.
 */
package com.vallalor.loom.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum ExpressionOp {
    /**
     * Each string is "op-" plus the rest of the name, lower-cased and split at capitals, so
     * opLogicalOr becomes "op-logical-or". Names with a single capital after op, such as opGequal,
     * give a single word like "op-gequal".
     */
    opLogicalOr("op-logical-or"),
    opLogicalAnd("op-logical-and"),
    opLogicalNot("op-logical-not"),
    opBitwiseXor("op-bitwise-xor"),
    opBitwiseOr("op-bitwise-or"),
    opEquals("op-equals"),
    opGreater("op-greater"),
    opLess("op-less"),
    opGequal("op-gequal"),
    opLequal("op-lequal"),
    opNequal("op-nequal"),
    opPlus("op-plus"),
    opMinus("op-minus"),
    opBitwiseAnd("op-bitwise-and"),
    opMultiply("op-multiply"),
    opDivide("op-divide"),
    opModulo("op-modulo"),
    opPower("op-power"),
    opIn("op-in"),
    opPositive("op-positive"),
    opNegative("op-negative"),
    opBitwiseNot("op-bitwise-not"),
    opColumn("op-column"),
    opString("op-string"),
    opNumber("op-number"),
    opDate("op-date"),
    opBoolean("op-boolean"),
    opFuncall("op-funcall"),
    opLparen("op-lparen"),
    opRparen("op-rparen"),
    opComma("op-comma"),
    opIdent("op-ident"),
    opNull("op-null"),
    opIf("op-if"),
    opElseif("op-elseif"),
    opCase("op-case"),
    opWhen("op-when"),
    opThen("op-then"),
    opElse("op-else"),
    opEndexpr("op-endexpr"),
    opWhitespace("op-whitespace"),
    opComment("op-comment"),
    opLbrace("op-lbrace"),
    opRbrace("op-rbrace"),
    opColon("op-colon"),
    opBar("op-bar"),
    opTxtype("op-txtype"),
    opEnd("op-end"),
    opRbrackets("op-rbrackets"),
    opEstring("op-estring"),
    /**
     * opInvalid is an ordinary constant: forValue("op-invalid") returns it, but unknown text is
     * not mapped to it and throws instead.
     */
    opInvalid("op-invalid");

    private String m_commandArgString;

    private ExpressionOp(String commandArgString) {
        m_commandArgString = commandArgString;
    }

    @JsonValue
    public String getCommandArgString() {
        return m_commandArgString;
    }

    @JsonCreator
    public static ExpressionOp forValue(String strValue) {
        // A lookup walks up to fifty-one entries in declaration order, so "op-invalid" is found
        // last. A miss costs all fifty-one comparisons before the throw.
        for (ExpressionOp val : values()) {
            if (strValue.equals(val.getCommandArgString())) return val;
        }
        throw new RuntimeException("Unrecognized ExpressionOp value '" + strValue + "'");
    }
}
