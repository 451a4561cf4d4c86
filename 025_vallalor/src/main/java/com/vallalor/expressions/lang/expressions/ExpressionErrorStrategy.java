/*
 * Extends ANTLR's default error strategy so that each kind of syntax error the parser reports
 * becomes an ExpressionPropertyError carrying the offending token's position in the expression.
 * Errors are collected in a list that ExpressionCompiler reads after parsing. A second error at an
 * already recorded location is left out of that list, but every error is still forwarded to the
 * parser's error listeners. Recovery itself is left to the default strategy.
 */
package com.vallalor.expressions.lang.expressions;

import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyError;
import com.vallalor.expressions.lang.expressions.api.exceptions.FailedPredicateInExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.InputMismatchInExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.MissingTokenInExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.NoViableAlternativeInExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.UnwantedTokenInExpression;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionSourceInfo;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.FailedPredicateException;
import org.antlr.v4.runtime.InputMismatchException;
import org.antlr.v4.runtime.NoViableAltException;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;

/**
 * The Error Strategy is called by the parser with parse-specific details about the error. These
 * recognition errors are used to create {@link ExpressionPropertyError errors} and
 * passed to the registered ErrorListeners.
 *
 */
public class ExpressionErrorStrategy extends DefaultErrorStrategy {

  /**
   * The full source text, attached to each error's source info so messages can point into it.
   */
  private final String expression;
  /**
   * Filled during parsing and never cleared, so one instance serves one parse.
   */
  private final List<ExpressionPropertyError> errors = new ArrayList<>();

  public ExpressionErrorStrategy(String expression) {
    this.expression = expression;
  }

  /**
   * Returns the live list, not a copy; ExpressionCompiler checks it after parsing and again on a
   * type conflict.
   */
  public List<ExpressionPropertyError> getErrors() {
    return errors;
  }

  @Override
  protected void reportFailedPredicate(Parser recognizer,
      FailedPredicateException e) {
    // The rule name comes from the parser's current context, which is the rule whose semantic
    // predicate failed.
    String ruleName = recognizer.getRuleNames()[recognizer.getContext().getRuleIndex()];
    String predicate = e.getPredicate();
    Token token = recognizer.getCurrentToken();
    ExpressionPropertyError error =
        new FailedPredicateInExpression(createExpressionSourceInfo(token), ruleName, predicate);
    // No RecognitionException is forwarded to listeners, here or in the other reports.
    emitError(recognizer, token, error, null);
  }

  @Override
  protected void reportInputMismatch(Parser recognizer, InputMismatchException e) {
    // The offending token comes from the exception, while the missing and unwanted cases use the
    // parser's current token.
    Token token = e.getOffendingToken();
    ExpressionPropertyError error = new InputMismatchInExpression(createExpressionSourceInfo(token));
    emitError(recognizer, token, error, null);
  }

  @Override
  protected void reportMissingToken(Parser recognizer) {
    // Reports nothing while already recovering; beginErrorCondition then enters recovery so that
    // follow-on errors are suppressed until recovery ends.
    if (inErrorRecoveryMode(recognizer)) {
      return;
    }
    beginErrorCondition(recognizer);
    Token token = recognizer.getCurrentToken();
    ExpressionPropertyError error =
        new MissingTokenInExpression(createExpressionSourceInfo(recognizer.getCurrentToken()));
    emitError(recognizer, token, error, null);
  }

  @Override
  protected void reportNoViableAlternative(Parser recognizer, NoViableAltException e) {
    Token token = e.getOffendingToken();
    ExpressionPropertyError error =
        new NoViableAlternativeInExpression(createExpressionSourceInfo(token));
    emitError(recognizer, token, error, null);
  }

  @Override
  protected void reportUnwantedToken(Parser recognizer) {
    // Same recovery-mode guard as reportMissingToken.
    if (inErrorRecoveryMode(recognizer)) {
      return;
    }
    beginErrorCondition(recognizer);
    Token token = recognizer.getCurrentToken();
    ExpressionPropertyError error =
        new UnwantedTokenInExpression(createExpressionSourceInfo(token));
    emitError(recognizer, token, error, null);
  }

  private ExpressionSourceInfo createExpressionSourceInfo(Token token) {
    if (token != null) {
      String tokenText = token.getText();
      int tokenLine = token.getLine();
      int tokenChar = token.getCharPositionInLine();
      int tokenLength = tokenText.length();
      // The span covers the token on one line with an inclusive end column: a token "abc" at
      // column 4 gives columns 4 to 4 + 3 - 1 = 6.
      return new ExpressionSourceInfoImpl(expression, tokenLine, tokenChar, tokenLine,
          tokenChar + tokenLength - 1);
    } else {
      return new ExpressionSourceInfoImpl(expression, 0, 0, 0, 0);
    }
  }

  /**
   * Linear scan that compares source info with equals, so duplicates are found by location, not by
   * error kind.
   */
  private boolean errorAtSameLocationAlreadyRecorded(ExpressionPropertyError error) {
    ExpressionSourceInfo sourceInfo = error.getExpressionSourceInfo();
    for (ExpressionPropertyError existingError : errors) {
      if (existingError.getExpressionSourceInfo().equals(sourceInfo)) {
        return true;
      }
    }
    return false;
  }

  private void emitError(
      Parser recognizer,
      Token token,
      ExpressionPropertyError error,
      RecognitionException e) {
    // Only the first error at a location is kept: a missing token and an unwanted token at the
    // same span yield one entry.
    if (!errorAtSameLocationAlreadyRecorded(error)) {
      errors.add(error);
    }
    // Listeners are notified even for a duplicate, so they may receive more errors than getErrors
    // holds.
    recognizer.notifyErrorListeners(token, error.getMessage(), e);

  }
}
