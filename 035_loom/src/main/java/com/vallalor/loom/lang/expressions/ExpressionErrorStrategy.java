/*
 * Replaces ANTLR's default error reporting for expression parsing. Each syntax error becomes a
 * typed ExpressionPropertyError located in the expression text and is kept in a list that
 * ExpressionCompiler reads after parsing. DefaultErrorStrategy still decides when and how to
 * recover. The report hooks here only build the error, record it unless an equal location is
 * already recorded, and pass its message to the parser's error listeners. One instance serves a
 * single parse of a single expression.
 */
package com.vallalor.loom.lang.expressions;

import com.vallalor.loom.exceptions.frontend.FailedPredicateInExpression;
import com.vallalor.loom.exceptions.frontend.InputMismatchInExpression;
import com.vallalor.loom.exceptions.frontend.MissingTokenInExpression;
import com.vallalor.loom.exceptions.frontend.NoViableAlternativeInExpression;
import com.vallalor.loom.exceptions.frontend.UnwantedTokenInExpression;
import com.vallalor.loom.lang.api.exceptions.frontend.ExpressionPropertyError;
import com.vallalor.loom.lang.api.types.ExpressionSourceInfo;
import com.elverel.server.status.reporting.TableauErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.FailedPredicateException;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

public class ExpressionErrorStrategy extends DefaultErrorStrategy {
    private final NodeProperty nodeProperty;
    private final String expression;
    /**
     * The list returned by getErrors is this same list. It holds at most one error for each
     * distinct ExpressionSourceInfo.
     */
    private final List<ExpressionPropertyError> errors = new ArrayList<>();

    public ExpressionErrorStrategy(final NodeProperty nodeProperty, String expression) {
        this.nodeProperty = nodeProperty;
        this.expression = expression;
    }

    public List<ExpressionPropertyError> getErrors() {
        return errors;
    }

    /**
     * The report methods below record each parser error as an ExpressionPropertyError
     * with its location in the expression, and then notify the parser's error listeners.
     */

    @Override
    protected void reportFailedPredicate(final Parser recognizer, final FailedPredicateException e) {
        // Names the rule that was being parsed when the predicate failed, and the error carries
        // that name with the predicate text. The location comes from the current token, not from
        // an offending token taken from the exception.
        String ruleName = recognizer.getRuleNames()[recognizer.getContext().getRuleIndex()];
        String predicate = e.getPredicate();
        Token token = recognizer.getCurrentToken();

        ExpressionPropertyError error;
        error = new FailedPredicateInExpression(
                new TableauErrorCode(-530688518), createExpressionSourceInfo(token), ruleName,
                predicate);

        emitError(recognizer, token, error, null);
    }

    @Override
    protected void reportInputMismatch(Parser recognizer, InputMismatchException e) {
        // Located at the token the exception reports as offending.
        Token token = e.getOffendingToken();

        InputMismatchInExpression error;
        error = new InputMismatchInExpression(
                new TableauErrorCode(-1504943756), createExpressionSourceInfo(token));

        emitError(recognizer, token, error, null);
    }

    @Override
    // TODO: Should probably reconsider this. The missing token that is expected is not included in the error message.
    protected void reportMissingToken(Parser recognizer) {
        // Missing and unwanted tokens are reported from single-token recovery rather than through
        // reportError, so these methods check recovery mode themselves. beginErrorCondition then
        // holds back further reports until the parser resyncs.
        if (!inErrorRecoveryMode(recognizer)) {
            beginErrorCondition(recognizer);

            Token token = recognizer.getCurrentToken();
            MissingTokenInExpression error;
            error = new MissingTokenInExpression(
                    new TableauErrorCode(1205531377), createExpressionSourceInfo(
                    recognizer.getCurrentToken()));

            emitError(recognizer, token, error, null);
        }
    }

    @Override
    protected void reportNoViableAlternative(Parser recognizer, NoViableAltException e) {
        Token token = e.getOffendingToken();

        NoViableAlternativeInExpression error;
        error = new NoViableAlternativeInExpression(
                new TableauErrorCode(1802616426), createExpressionSourceInfo(token));

        emitError(recognizer, token, error, null);
    }

    @Override
    protected void reportUnwantedToken(Parser recognizer) {
        // Same guard as in reportMissingToken, so a run of errors caused by one stray token
        // produces one report.
        if (!inErrorRecoveryMode(recognizer)) {
            beginErrorCondition(recognizer);

            Token token = recognizer.getCurrentToken();
            UnwantedTokenInExpression error;
            error = new UnwantedTokenInExpression(
                    new TableauErrorCode(1400569804), createExpressionSourceInfo(token));

            emitError(recognizer, token, error, null);
        }
    }

    private ExpressionSourceInfo createExpressionSourceInfo(Token token) {
        if (token != null) {
            String tokenText = token.getText();
            int tokenLine = token.getLine();
            int tokenChar = token.getCharPositionInLine();
            int tokenLength = tokenText.length();
            // Note that getCharPositionInLine starts at 0, but text editors start at 1
            return new ExpressionSourceInfoImpl(nodeProperty, expression, tokenLine, tokenChar,
                    tokenLine, tokenChar + tokenLength - 1);
        } else {
            return new ExpressionSourceInfoImpl(nodeProperty, expression, 0,0,0,0);
        }
    }

    /**
     * Uses equals on the source info. Two errors over the same span of the same expression and
     * property therefore count once, even if their kinds differ.
     */
    private boolean errorAtSameLocationAlreadyRecorded(ExpressionPropertyError error) {
        ExpressionSourceInfo sourceInfo = error.getExpressionSourceInfo();
        for (ExpressionPropertyError previouslyRecordedError : errors) {
            if (previouslyRecordedError.getExpressionSourceInfo().equals(sourceInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recording skips duplicates but notification does not, so listeners can receive a message
     * whose error was not added. Every caller here passes a null exception, so listeners get no
     * RecognitionException.
     */
    private void emitError(Parser recognizer, Token token, ExpressionPropertyError error, RecognitionException e) {
        if (!errorAtSameLocationAlreadyRecorded(error)) {
            errors.add(error);
        }
        recognizer.notifyErrorListeners(token, error.getMessage(), e);
    }
}
