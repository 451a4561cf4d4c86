package com.vallalor.expressions.lang.expressions;

import com.google.common.collect.ImmutableListMultimap;
import com.vallalor.loom.common.CollationUtils;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;
import com.vallalor.expressions.lang.expressions.api.exceptions.ConflictingExpressionType;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionError;
import com.vallalor.expressions.lang.expressions.api.exceptions.ExpressionPropertyError;
import com.vallalor.expressions.lang.expressions.api.types.BasicType;
import com.vallalor.expressions.lang.expressions.api.types.ExpressionFunction;
import com.vallalor.expressions.lang.expressions.api.types.FieldType;
import com.vallalor.expressions.lang.expressions.api.types.TypeEnvironment;
import com.vallalor.expressions.lang.expressions.api.utils.ClosedOperationTypeProvider;
import com.vallalor.formats.TableauExpressionLexer;
import com.vallalor.formats.TableauExpressionParser;

import java.util.List;
import java.util.Set;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

/**
 * Parses an expression string, then type-checks it with ExpressionListener and returns the root
 * CompiledExpression. Errors are added to the caller's list, and ExpressionError is thrown to
 * signal failure.
 */
public class ExpressionCompiler {
  private final ImmutableListMultimap<String, ExpressionFunction> functions;

  public ExpressionCompiler(ImmutableListMultimap<String, ExpressionFunction> functions) {
    this.functions = functions;
  }

  public CompiledExpression compileExpression(String expressionStr,
      EnvironmentTypeProvider typeProvider, ExpressionType expressionType,
      List<ExpressionPropertyError> errors) throws ExpressionError {
    ExpressionContext context = new ExpressionContext(typeProvider, expressionType, errors);
    // doCompile has already tried to set the collation. setCollation leaves an expression that
    // already has one unchanged.
    CompiledExpression expr = compileExpression(expressionStr, context);
    // set the collation of the output to the collation of the deepest string inputs
    expr = setCollation(expr, typeProvider);
    return expr;
  }

  public CompiledExpression compileExpression(String expressionStr, ExpressionContext context)
      throws ExpressionError {
    return doCompile(expressionStr, context.typeProvider, context.expressionType, context.errors);
  }

  /**
   * Compile an expression that has no field references, but may reference guest variables.
   */
  public CompiledExpression contextlessCompile(String expressionStr, ExpressionType expressionType,
      List<ExpressionPropertyError> errors) throws ExpressionError {
    // Each call builds a new type environment with no parent, so nothing carries over between
    // compiles.
    ClosedOperationTypeProvider provider =
        new ClosedOperationTypeProvider(new TypeEnvironment(true, (TypeEnvironment) null));
    return compileWithTypeEnvironment(expressionStr, expressionType, errors, provider);
  }

  /**
   * Compile an expression against a Type Environment.
   */
  public CompiledExpression compileWithTypeEnvironment(String expressionStr,
      ExpressionType expressionType, List<ExpressionPropertyError> errors,
      EnvironmentTypeProvider provider) throws ExpressionError {
    return doCompile(expressionStr, provider, expressionType, errors);
  }

  private CompiledExpression doCompile(String expressionStr, EnvironmentTypeProvider provider,
      ExpressionType expressionType, List<ExpressionPropertyError> errors) throws ExpressionError {
    TableauExpressionLexer lexer =
        new TableauExpressionLexer(CharStreams.fromString(expressionStr));

    TableauExpressionParser parser = new TableauExpressionParser(new CommonTokenStream(lexer));
    final ExpressionErrorStrategy errorStrategy = new ExpressionErrorStrategy(expressionStr);
    // Set before parsing so syntax errors are recorded as ExpressionPropertyErrors in this
    // strategy.
    parser.setErrorHandler(errorStrategy);
    // Indicate that the lexer and parser have syntax errors by throwing.

    final TableauExpressionParser.ExpressionEOFContext parsedExpression;
    final ExpressionListener expressionListener;
    try {
      // The parser recovers from syntax errors instead of throwing, so they are checked after the
      // parse.
      parsedExpression = parser.expressionEOF();

      List<ExpressionPropertyError> syntaxErrors = errorStrategy.getErrors();
      // Syntax errors stop compilation before any type checking. The errors go to the caller's
      // list, and the exception carries only the expression text.
      if (syntaxErrors.size() > 0) {
        errors.addAll(syntaxErrors);
        throw new ExpressionError(expressionStr);
      }

      ParseTreeWalker walker = new ParseTreeWalker();
      expressionListener = new ExpressionListener(functions, provider, expressionType);

      // The first walk records type restrictions in the provider. The refine loop below has no
      // iteration limit, so refine must eventually return false.
      walker.walk(expressionListener, parsedExpression);

      // Type refinement happens when we walk the parse tree. It populates type information into
      // the typeProvider that we will leverage to further inform restrictions within the scope
      // of the expression.

      while (expressionListener.refine()) {
        // Repeatedly walk the parse tree in order to infer types until the types reach a fixed point.
      }

      // Semantic errors are checked only after refinement settles, so they reflect the final
      // types.
      List<ExpressionPropertyError> semanticErrors = expressionListener.getErrors();
      if (semanticErrors.size() > 0) {
        errors.addAll(semanticErrors);
        throw new ExpressionError(expressionStr);
      }

      CompiledExpression expr = expressionListener.getRootExpression();
      // set the collation of the output to the collation of the deepest string inputs
      expr = setCollation(expr, provider);
      return expr;

    } catch (ConflictingExpressionType e) {
      // A type conflict is reported as an expression error, together with any syntax errors
      // collected so far.
      errors.addAll(errorStrategy.getErrors());
      // Semantic errors gathered by the listener are not added on this path; only syntax errors
      // and the conflict are reported.
      throw new ExpressionError(e, expressionStr);
    }
  }

  /**
   * Calculates the collation for the CompiledExpression from its string-typed field outputs, or
   * from its field dependencies when it has no field outputs (e.g. for
   * {@code ([StringField1] + [StringField2])}, the fields StringField1 and StringField2). The
   * collations of those fields are combined with {@code CollationUtils.resolveCollation}.
   *
   * @param expr an expression whose collation we are going to set
   */
  private CompiledExpression setCollation(CompiledExpression expr,
      EnvironmentTypeProvider provider) {
    // Only expressions that can be strings and have no collation yet are changed.
    if (expr.getType() != null && expr.getType().isSuperSetOf(BasicType.Str)
        && expr.getCollation() == null) {
      boolean hasFieldOutputs = expr.getFieldOutputs().size() > 0;
      Set<String> underlyingFieldNames =
          hasFieldOutputs ? expr.getFieldOutputs() : expr.getFieldDependencies();
      String coll = "UNKNOWN";
      for (String fieldName : underlyingFieldNames) {
        // Every output or dependency name must be known to the provider, or this throws
        // NullPointerException.
        FieldType field = provider.get(fieldName);
        if (field.typeRestrictions.isSuperSetOf(BasicType.Str)) {
          String fieldCollation = provider.get(fieldName).collation;
          // The fold starts from UNKNOWN. For inputs with collations A then B, the result is
          // resolveCollation(resolveCollation(UNKNOWN, A), B).
          coll = CollationUtils.resolveCollation(coll, fieldCollation);
        }
      }

      // the only situation where we do not set the collation here is if there were no string inputs
      // to the expression (coll = UNKNOWN)
      if (!coll.equals("UNKNOWN")) {
        expr.setCollation(coll);
      }
    }

    return expr;
  }
}
