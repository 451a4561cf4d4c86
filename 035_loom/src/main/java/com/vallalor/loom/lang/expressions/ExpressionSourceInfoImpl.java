/*
 * Value object that locates a span of expression text for one node property: start line and
 * column, end line and column, and the text itself. It is built either from a parse-tree node or,
 * through the Jackson creator, from raw values. Its value equality lets ExpressionErrorStrategy
 * skip a second error over the same span.
 */
package com.vallalor.loom.lang.expressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;

import java.util.Objects;

import org.antlr.v4.runtime.ParserRuleContext;

public class ExpressionSourceInfoImpl implements ExpressionSourceInfo {

    @JsonProperty("nodeProperty")
    private final NodeProperty nodeProperty;
    @JsonProperty("expression")
    private final String expression;
    @JsonProperty("line")
    private final int line;
    /**
     * Start column as ANTLR reports it, counted from 0.
     */
    @JsonProperty("errorOffset")
    private final int errorOffset;
    @JsonProperty("endline")
    private final int endline;
    /**
     * Column of the span's last character, inclusive.
     */
    @JsonProperty("endOffset")
    private final int endOffset;

    /**
     * The span runs from the node's first token to its last. The last token's stop index minus its
     * start index is its length minus one, so adding that to the token's column gives the column
     * of its final character. This matches the inclusive end that ExpressionErrorStrategy
     * computes; for example, a last token at column 10 with indices 20 to 22 gives endOffset 12.
     * The stored text is the node's own getText, not the whole expression.
     */
    public ExpressionSourceInfoImpl(NodeProperty nodeProperty, ParserRuleContext context) {
        int lenOfLastToken = context.getStop().getStopIndex() - context.getStop().getStartIndex();
        this.nodeProperty = nodeProperty;
        this.expression = context.getText();
        this.errorOffset = context.getStart().getCharPositionInLine();
        this.line = context.getStart().getLine();
        this.endline = context.getStop().getLine();
        this.endOffset = context.getStop().getCharPositionInLine() + lenOfLastToken;
    }

    @JsonCreator
    public ExpressionSourceInfoImpl(@JsonProperty("nodeProperty") NodeProperty nodeProperty,
                                    @JsonProperty("expression") String expression,
                                    @JsonProperty("line") int line,
                                    @JsonProperty("errorOffset") int errorOffset,
                                    @JsonProperty("endLine") int endLine,
                                    @JsonProperty("endOffset") int endOffset) {
        this.nodeProperty = nodeProperty;
        this.expression = expression;
        this.line = line;
        this.errorOffset = errorOffset;
        this.endline = endLine;
        this.endOffset = endOffset;
    }

    public String getExpression() { return expression; }

    public int getStartOffset() { return errorOffset; }

    public int getStartline() { return line; }

    public int getEndOffset() { return endOffset; }

    public int getEndLine() { return endline; }

    public String getNodeId() { return nodeProperty.nodeId; }

    public String getPropertyName() { return nodeProperty.property; }

    /**
     * Returns the expression text as the description.
     */
    public String getDescription() { return getExpression(); }

    /**
     * All six fields take part, so identical positions in different properties or expressions stay
     * distinct.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ExpressionSourceInfoImpl that = (ExpressionSourceInfoImpl) obj;
        return line == that.line &&
                errorOffset == that.errorOffset &&
                endline == that.endline &&
                endOffset == that.endOffset &&
                Objects.equals(nodeProperty, that.nodeProperty) &&
                Objects.equals(expression, that.expression);
    }

    @Override
    public int hashCode() {

        return Objects.hash(nodeProperty, expression, line, errorOffset, endline, endOffset);
    }
}
