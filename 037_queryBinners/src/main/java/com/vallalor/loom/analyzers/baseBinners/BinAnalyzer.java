/*
 * Wraps an inner analyzer, a QueryBinner for string and boolean columns or a RangeBinner for the
 * other types, and adds optional semantic labelling of its bins. analyze passes each batch
 * straight to the inner binner. getResult takes the inner BinningResult and, when a role is set,
 * labels its bins through SemanticValueLabelerImpl. It then returns a new result with any
 * labelling failure added to the errors. The factories choose the binner and the data type string
 * that the labeler receives.
 */
package com.vallalor.loom.analyzers.baseBinners;

import com.vallalor.loom.adp.labelling.SemanticValueLabeler;
import com.vallalor.loom.adp.labelling.SemanticValueLabelerImpl;
import com.vallalor.loom.analyzers.api.AnalysisResult;
import com.vallalor.loom.analyzers.api.Analyzer;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.DataRoleNotReadyException;
import com.vallalor.loom.analyzers.api.DataRoleSessionExpiredException;
import com.vallalor.loom.analyzers.api.FieldLookup;
import com.vallalor.loom.analyzers.format.UnknownDomainBinStrategy;
import com.vallalor.loom.analyzers.queryBinners.QueryBinner;
import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.lang.api.model.providers.AbstractColumnProvider;
import com.vallalor.loom.lang.expressions.ExpressionCompiler;
import com.vallalor.loom.semanticservice.AuthenticationRuntimeException;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Bins one column: discrete columns (strings, booleans) by their most frequent values, the others
 * by ranges of equal width. When the properties name a semantic role, the single-value bins are
 * labelled valid or not for it by the semantics service; a failure to label is reported as an
 * error of the result, the bins stay unlabelled.
 */
public class BinAnalyzer implements Analyzer {
    /**
     * getResult casts this analyzer's result to BinningResult, so it must be a binner that
     * produces one.
     */
    private final Analyzer binner;
    /**
     * One of "string", "boolean", "real", "integer", "date" or "datetime", as set by the factories
     * and passed to the labeler.
     */
    private final String dataType;
    /**
     * When null, labelling is skipped and the inner result is returned unchanged.
     */
    private final SemanticRole semanticRole;
    private final VizportalAdaptor vizportalAdaptor;

    public BinAnalyzer(Analyzer binner, String dataType, SemanticRole semanticRole, VizportalAdaptor vizportalAdaptor) {
        this.binner = binner;
        this.dataType = dataType;
        this.semanticRole = semanticRole;
        this.vizportalAdaptor = vizportalAdaptor;
    }

    private static BinAnalyzer discrete(String name, String dataType, BinnerProperties properties, VizportalAdaptor vizportalAdaptor) {
        // The column is looked up by name against an empty schema; both the bin limit and the
        // children limit come from the properties.
        QueryBinner binner = new QueryBinner(new FieldLookup(Schema.EMPTY, name),
                new UnknownDomainBinStrategy(properties.getMaxBins(), properties.getMaxChildren()));
        return new BinAnalyzer(binner, dataType, properties.getSemanticRole(), vizportalAdaptor);
    }

    private static BinAnalyzer range(String name, String dataType, BinnerProperties properties, VizportalAdaptor vizportalAdaptor) {
        // Range binning takes only the bin limit from the properties.
        return new BinAnalyzer(new RangeBinner(new FieldLookup(Schema.EMPTY, name), properties.getMaxBins()),
                dataType, properties.getSemanticRole(), vizportalAdaptor);
    }

    // The compiler is taken for the callers' sake; these binners read the column values as they are.
    public static BinAnalyzer createStringBinAnalyzer(String name, BinnerProperties properties, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        return discrete(name, "string", properties, vizportalAdaptor);
    }

    public static BinAnalyzer createBooleanBinAnalyzer(String name, BinnerProperties properties, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        return discrete(name, "boolean", properties, vizportalAdaptor);
    }

    public static BinAnalyzer createDoubleBinAnalyzer(String name, BinnerProperties properties, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        return range(name, "real", properties, vizportalAdaptor);
    }

    public static BinAnalyzer createLongBinAnalyzer(String name, BinnerProperties properties, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        return range(name, "integer", properties, vizportalAdaptor);
    }

    public static BinAnalyzer createDateBinAnalyzer(String name, BinnerProperties properties, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        return range(name, "date", properties, vizportalAdaptor);
    }

    public static BinAnalyzer createDateTimeBinAnalyzer(String name, BinnerProperties properties, ExpressionCompiler compiler, VizportalAdaptor vizportalAdaptor) {
        return range(name, "datetime", properties, vizportalAdaptor);
    }

    @Override
    public String getName() {
        // The name comes from the inner binner, so wrapping doesn't change how the analyzer is
        // identified.
        return binner.getName();
    }

    @Override
    public boolean isBinningAnalyzer() {
        return true;
    }

    @Override
    public void analyze(AbstractColumnProvider[] batch) throws AnalyzerException {
        binner.analyze(batch);
    }

    @Override
    public AnalysisResult getResult() {
        BinningResult result = (BinningResult) binner.getResult();
        if (semanticRole == null) {
            // The inner result object itself is returned, with no copy.
            return result;
        }
        // Copied so that added errors don't touch the inner result's error list.
        List<AnalyzerException> errors = new ArrayList<>(result.getErrors());
        try {
            // A new labeler is made on each call, so every getResult call with a role asks the
            // semantics service again.
            SemanticValueLabeler labeler = new SemanticValueLabelerImpl(vizportalAdaptor);
            // labelBins returns nothing, so any labels land on the bin objects themselves, which
            // the new result reuses.
            labeler.labelBins(semanticRole, result.getBins(), dataType);
        } catch (AuthenticationRuntimeException ex) {
            errors.add(new DataRoleSessionExpiredException(new ServerStatusInfo(new TableauErrorCode(-1663930576),
                    TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), ex.getCause()));
        } catch (Exception ex) {
            // Any other failure is reported as not ready with FAILED_PRECONDITION, which maps to
            // HTTP 400, and the exception itself is kept as the cause.
            errors.add(new DataRoleNotReadyException(new ServerStatusInfo(new TableauErrorCode(-2075223637),
                    TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION), ex));
        }
        // Version, bins and both counts are taken over unchanged; only the error list can differ
        // from the inner result.
        return new BinningResult(result.getVersion(), result.getBins(), result.getTotalCount(), result.getDistinctCount(), errors);
    }

}
