/*
 * Builds default bin analyzers for each column of a schema except highwater-mark fields, choosing
 * the binner from the column's datatype string. createAnalyzers calls loadDefaultBinners only for
 * a resultant endpoint. loadDefaultBinners walks the columns in schema order and calls
 * loadDefaultBinner once for each field it keeps. The compiler given at construction is passed
 * unchanged to every BinAnalyzer factory call.
 */
package com.vallalor.loom.execution.engine.analyzerCreators;

import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.baseBinners.BinAnalyzer;
import com.vallalor.loom.analyzers.baseBinners.BinnerProperties;
import com.vallalor.loom.analyzers.baseBinners.DateBinnerProperties;
import com.vallalor.loom.analyzers.baseBinners.DoubleBinnerProperties;
import com.vallalor.loom.analyzers.baseBinners.LongBinnerProperties;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.execution.engine.LoomEngine;
import com.vallalor.loom.lang.api.FieldClassification;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.runtime.AsyncRunner;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.vizportal.VizportalAdaptor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DefaultBinCreator implements LoomEngine.AnalyzerCreator {
  /**
   * Set once at construction and handed to each bin analyzer that createAnalyzers builds.
   */
  private final ExpressionCompiler compiler;

  public DefaultBinCreator(ExpressionCompiler compiler) {
    this.compiler = compiler;
  }

  /**
   * Picks one BinAnalyzer factory by exact, case-sensitive match on the datatype string. String
   * and boolean fields get discrete properties built from the field's collation, while real,
   * integer, date and datetime fields use the shared DEFAULT properties of their type. A value
   * such as "Integer" matches no branch and reaches the final else.
   */
  public static Analyzer loadDefaultBinner(
    OutputField field, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
    if (field.datatype.equals("string")) {
      // Only the string branch attaches the field's semantic role; the boolean branch builds
      // discrete properties without one.
      BinnerProperties binnerProperties =
        BinnerProperties.createDefaultDiscrete(field.collation).setSemanticRole(field.getValidSemanticRole());
      return BinAnalyzer.createStringBinAnalyzer(field.name, binnerProperties, compiler, vizportalAdaptor);
    } else if (field.datatype.equals("real")) {
      return BinAnalyzer.createDoubleBinAnalyzer(
        field.name, DoubleBinnerProperties.DEFAULT, compiler, vizportalAdaptor);
    } else if (field.datatype.equals("integer")) {
      return BinAnalyzer.createLongBinAnalyzer(
        field.name, LongBinnerProperties.DEFAULT, compiler, vizportalAdaptor);
    } else if (field.datatype.equals("boolean")) {
      BinnerProperties binnerProperties = BinnerProperties.createDefaultDiscrete(field.collation);
      return BinAnalyzer.createBooleanBinAnalyzer(field.name, binnerProperties, compiler, vizportalAdaptor);
    } else if (field.datatype.equals("date")) {
      return BinAnalyzer.createDateBinAnalyzer(
        field.name, DateBinnerProperties.DEFAULT, compiler, vizportalAdaptor);
    } else if (field.datatype.equals("datetime")) {
      return BinAnalyzer.createDateTimeBinAnalyzer(
        field.name, DateBinnerProperties.DEFAULT, compiler, vizportalAdaptor);
    } else {
      // For an unrecognised datatype this throws AssertionError when assertions are enabled;
      // otherwise the method returns null.
      assert(false);
      return null;
    }
  }

  public static List<Analyzer> loadDefaultBinners(
    Schema schema,
    ExpressionCompiler compiler,
    VizportalAdaptor vizportalAdaptor
  ) {
    // The capacity is the full column count, an upper bound because highwater-mark fields are
    // skipped. The result follows schema column order, and a null from loadDefaultBinner is added
    // to the list as it is.
    List<Analyzer> retVal = new ArrayList<>(schema.columnSchema.size());
    for (OutputField field : schema.columnSchema) {
      // Don't generate binners for highwater mark fields.
      if (field.fieldClassification != FieldClassification.highwatermark) {
        retVal.add(loadDefaultBinner(field, compiler, vizportalAdaptor));
      }
    }
    return retVal;
  }

  @Override
  @Nullable
  public List<Analyzer> createAnalyzers(
    @Nonnull OutputEndpoint endpoint,
    @Nonnull Schema schema,
    boolean isResultant,
    VizportalAdaptor vizportalAdaptor,
    AsyncRunner asyncRunner
  ) {
    // A non-resultant endpoint gets null, not an empty list. The endpoint and asyncRunner
    // arguments are not read here.
    List<Analyzer> analyzers = null;
    if (isResultant) {
      analyzers = loadDefaultBinners(schema, compiler, vizportalAdaptor);
    }
    return analyzers;
  }
}
