/*
 * Immutable record of where a parsed expression fragment sits in the source text: its text plus
 * its start and end line and column. Instances are built either from an ANTLR parse context or by
 * Jackson from the five JSON properties. equals, hashCode and toString all cover the same five
 * fields, so two instances compare equal whenever every field matches, whichever way they were
 * built.
 */
package com.vallalor.expressions.lang.expressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

import java.util.Objects;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class ExpressionSourceInfoImpl implements ExpressionSourceInfo {

    @JsonProperty("expression")
    private final String expression;
    @JsonProperty("line")
    private final int line;
    /**
     * Start column of the fragment, exposed through getStartOffset.
     */
    @JsonProperty("errorOffset")
    private final int errorOffset;
    @JsonProperty("endline")
    private final int endline;
    @JsonProperty("endOffset")
    private final int endOffset;

    public ExpressionSourceInfoImpl(ParserRuleContext context) {
        // ANTLR start and stop indexes are both inclusive, so this is one less than the token's
        // length: a three-character last token gives 2.
        int lenOfLastToken = context.getStop().getStopIndex() - context.getStop().getStartIndex();
        this.expression = context.getText();
        this.errorOffset = context.getStart().getCharPositionInLine();
        this.line = context.getStart().getLine();
        this.endline = context.getStop().getLine();
        // With the inclusive length above, this is the column of the stop token's last character;
        // a token abc starting at column 4 gives 4 + 2 = 6.
        this.endOffset = context.getStop().getCharPositionInLine() + lenOfLastToken;
    }

    /**
     * Used by Jackson; the endline JSON property binds to the endLine parameter.
     */
    @JsonCreator
    public ExpressionSourceInfoImpl(@JsonProperty("expression") String expression, @JsonProperty("line") int line,
                                    @JsonProperty("errorOffset") int errorOffset, @JsonProperty("endline") int endLine,
                                    @JsonProperty("endOffset") int endOffset) {
        this.expression = expression;
        this.line = line;
        this.errorOffset = errorOffset;
        this.endline = endLine;
        this.endOffset = endOffset;
    }

    @Override
    public String getExpression() {
        return expression;
    }

    @Override
    public int getStartOffset() {
        return errorOffset;
    }

    @Override
    public int getStartline() {
        return line;
    }

    @Override
    public int getEndOffset() {
        return endOffset;
    }

    @Override
    public int getEndLine() {
        return endline;
    }

    /**
     * The description is simply the fragment's text.
     */
    @Override
    public String getDescription() {
        return getExpression();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ExpressionSourceInfoImpl that = (ExpressionSourceInfoImpl) obj;

        return line == that.line &&
                errorOffset == that.errorOffset &&
                endline == that.endline &&
                endOffset == that.endOffset &&
                Objects.equals(expression, that.expression);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("expression", expression)
                .append("line", line)
                .append("errorOffset", errorOffset)
                .append("endline", endline)
                .append("endOffset", endOffset)
                .toString();
    }

    @Override
    public int hashCode() {
        return Objects.hash(expression, line, errorOffset, endline, endOffset);
    }
}
