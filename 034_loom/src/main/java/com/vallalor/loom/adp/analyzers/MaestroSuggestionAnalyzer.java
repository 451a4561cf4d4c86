/*
 * Produces cleaning suggestions for columns with a semantic role that have invalid values. It does
 * this synchronously inside run, from invalid values gathered by one of two factories. The binning
 * factory reads invalid values from bins. The node-signature factory labels sampled domain values
 * with a semantic value labeler and records labelling failures as errors. run turns each
 * qualifying column into a list of cleaning actions and stores them as a complete suggestion
 * result, or leaves the result null when nothing qualifies.
 */
package com.vallalor.loom.adp.analyzers;

import com.vallalor.loom.adp.labelling.SemanticValueLabeler;
import com.vallalor.loom.adp.labelling.SemanticValueLabelerImpl;
import com.vallalor.loom.adp.suggestions.AdpSuggestion;
import com.vallalor.loom.adp.suggestions.AdpSuggestionAnalysisResult;
import com.vallalor.loom.adp.suggestions.MaestroAdpSuggestionResult;
import com.vallalor.loom.adp.suggestions.Suggestions;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.CleaningAction;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.FilterInvalidAction;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.RemapInvalidToKnownDomainAnalyzer;
import com.vallalor.loom.adp.suggestions.cleaningActionSuggestions.RemapInvalidToNullAction;
import com.vallalor.loom.adp.suggestions.datastructures.ColumnSignature;
import com.vallalor.loom.adp.suggestions.datastructures.DomainCount;
import com.vallalor.loom.adp.suggestions.datastructures.NodeSignature;
import com.vallalor.loom.adp.suggestions.datastructures.SuggestionFilter;
import com.vallalor.loom.adp.utils.MaestroAdpHelpers;
import com.vallalor.loom.analyzers.api.AnalyzerException;
import com.vallalor.loom.analyzers.api.BinningResult;
import com.vallalor.loom.analyzers.api.DataRoleNotReadyException;
import com.vallalor.loom.analyzers.api.DataRoleSessionExpiredException;
import com.vallalor.loom.lang.api.OutputField;
import com.vallalor.loom.lang.api.Schema;
import com.vallalor.loom.semanticservice.AuthenticationRuntimeException;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Suggests cleaning actions for invalid values in columns that have a semantic role.
 */
public class MaestroSuggestionAnalyzer implements MaestroAdpAnalyzer<MaestroAdpSuggestionResult> {

  /**
   * Stays null until run finds at least one column with invalid values, and a null result is
   * skipped by the task merge.
   */
  private MaestroAdpSuggestionResult results;
  /**
   * Maps column names to the values judged invalid. A column missing from the map gets no
   * suggestions.
   */
  private final Map<String, List<Object>> invalidValues;
  private final List<OutputField> outputFields;
  private final SuggestionFilter filter;
  /**
   * Null on the binning path. On the node-signature path it holds one entry per distinct failure
   * message.
   */
  private final List<AnalyzerException> errors;
  private final VizportalAdaptor vizportalAdaptor;

  protected MaestroSuggestionAnalyzer(List<OutputField> outputFields, Map<String, List<Object>> invalidValues, SuggestionFilter filter, 
                                    List<AnalyzerException> errors, VizportalAdaptor vizportalAdaptor) {
    this.outputFields = outputFields;
    this.invalidValues = invalidValues;
    this.filter = filter;
    this.errors = errors;
    this.vizportalAdaptor = vizportalAdaptor;
  }

  private Map<String, List<AdpSuggestion>> suggestMaestroCleaningActions() {
    return getSemanticRoleCleaningSuggestions();
  }

  /**
   * For each field with a valid semantic role and a non-empty invalid-value list, adds a filter
   * action and a remap-to-null action. A remap to a known domain is added only when that analyzer
   * yields a result. For example, two invalid values give two or three actions. The map is created
   * lazily, so the method returns null when no column qualifies.
   */
  private Map<String, List<AdpSuggestion>> getSemanticRoleCleaningSuggestions() {
    Map<String, List<AdpSuggestion>> ret = null;
    for (OutputField field : outputFields) {
      if (field.getValidSemanticRole() != null) {
        List<Object> columnInvalidValues = invalidValues.get(field.name);
        List<AdpSuggestion> cleaningActions = null;        
        if (columnInvalidValues != null && columnInvalidValues.size() > 0) {
          cleaningActions = new ArrayList<>();

          FilterInvalidAction filterInvalidAction = new FilterInvalidAction(columnInvalidValues.toArray());
          cleaningActions.add(filterInvalidAction);

          RemapInvalidToNullAction remapInvalidToNullAction = new RemapInvalidToNullAction(columnInvalidValues.toArray());
          cleaningActions.add(remapInvalidToNullAction);

          // Receives the column's semantic role, its invalid values and the adaptor, which is null
          // on the binning path.
          RemapInvalidToKnownDomainAnalyzer analyzer = new RemapInvalidToKnownDomainAnalyzer(field.semanticRole, columnInvalidValues, vizportalAdaptor);
          analyzer.analyze();
          if (analyzer.getResult() != null) {
            CleaningAction remapInvalidToValidAction = analyzer.getResult();
            cleaningActions.add(remapInvalidToValidAction);
          }
        }        

        if (cleaningActions != null) {
          if (ret == null) {
            ret = new HashMap<>();
          }
          ret.put(field.name, cleaningActions);
        }
      }
    }
    return ret;
  }

  /**
   * The errors travel only inside results, so when no column has suggestions they are not reported
   * by this analyzer.
   */
  public void run() {
    Map<String, List<AdpSuggestion>> maestroSuggestions = suggestMaestroCleaningActions();
    if (maestroSuggestions == null) {
      return;
    }

    // Marked complete because all work is finished by the time run returns. The two other
    // suggestion maps are empty.
    results = new MaestroAdpSuggestionResult(true, 
                                             errors, 
                                             new AdpSuggestionAnalysisResult(
                                               new Suggestions(maestroSuggestions, new HashMap<>(), new HashMap<>())));
  }
  

  public MaestroAdpSuggestionResult getAnalysisResults() {
    return results;
  }

  /**
   * Reports success because there is never pending work to stop.
   */
  public boolean cancel(boolean mayInterruptIfRunning) {
    return true;
  }

  public boolean isAsyncAnalyzer() { return false; };
  
  /** Blocking call to wait for all tasks to complete **/
  public void waitForComplete() { };

  /**
   * Keeps binning entries whose key names a schema column with a semantic role, and maps each to
   * the invalid values found in its bins. Keys come from a map, so toMap never sees duplicates.
   * All schema columns are passed as output fields, and errors and adaptor are null.
   */
  public static MaestroSuggestionAnalyzer createFromBinningResults(SuggestionFilter filter, final Schema schema, final Map<String,BinningResult> binningResults) {
    Map<String, List<Object>> invalidValues =
                binningResults
                .entrySet()
                .stream()
                // only consider columns that have a semantic role
                .filter(entry -> schema.
                          columnSchema
                          .stream()
                          .anyMatch(e -> e.name.equals(entry.getKey()) && e.semanticRole != null))            
                .map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), MaestroAdpHelpers.getInvalidValuesFromBinningResults(entry.getValue().getBins())))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

    return new MaestroSuggestionAnalyzer(schema.columnSchema, invalidValues, filter, null, null);
  }

  /**
   * Labels each valid-semantic-role column's sampled domain values and collects the ones labelled
   * false as invalid. A column whose labelling throws gets no invalid-value entry and contributes
   * an error instead.
   */
  public static MaestroSuggestionAnalyzer createFromNodeSignature(SuggestionFilter filter,
                                                                  NodeSignature nodeSignature,
                                                                  VizportalAdaptor vizportalAdaptor) {
    Map<String, List<Object>> invalidValues = new HashMap<>();
    Map<String, AnalyzerException> errors =  new HashMap<>();
    for (Map.Entry<OutputField, ColumnSignature> entry :nodeSignature.getColumns().entrySet()) {
      OutputField field = entry.getKey();
      if (field.getValidSemanticRole() != null) {
        List<DomainCount> columnDomainCounts = entry.getValue().getSampleDomainCounts();

        // A fresh labeler is created for each column, sharing the same adaptor.
        SemanticValueLabeler semanticValueLabeler = new SemanticValueLabelerImpl(vizportalAdaptor);
        try {
          Map<Object, Boolean> labels = semanticValueLabeler.label(field.semanticRole, columnDomainCounts.stream().map(e -> e.domain).toArray(), field.datatype);  
        
          // For example, labels {x: true, y: false} give the invalid list [y].
          List<Object> columnInvalidValues = labels.entrySet().stream()
                                                                .filter(e -> !e.getValue())
                                                                .map(e -> e.getKey())
                                                                .collect(Collectors.toList());
          invalidValues.put(field.name, columnInvalidValues);
        }        
        // Authentication failures are reported separately from other labelling failures.
        catch (AuthenticationRuntimeException ex) {
          // Errors are keyed by message, so a later failure with the same message replaces the
          // earlier one. The session-expired error wraps the underlying cause with an
          // unauthenticated status.
          errors.put(ex.getMessage(),
                                  new DataRoleSessionExpiredException(new ServerStatusInfo(new TableauErrorCode(143061079), TableauErrorSource.Client, TableauStatusCode.UNAUTHENTICATED), 
                                  ex.getCause()));
        }
        catch (Exception ex) {
          // Any other failure becomes a not-ready error with a failed-precondition status and
          // wraps the exception itself.
          errors.put(ex.getMessage(),
                                  new DataRoleNotReadyException(new ServerStatusInfo(new TableauErrorCode(1088688396), TableauErrorSource.Client, TableauStatusCode.FAILED_PRECONDITION), 
                                  ex));
        }
      }
    }
      
    // Output fields are every signature column, not only those with a semantic role. The error
    // list follows the hash map's value order.
    return new MaestroSuggestionAnalyzer(new ArrayList<>(nodeSignature.getColumns().keySet()), 
                                         invalidValues,
                                         filter,
                                         new ArrayList<>(errors.values()),
                                         vizportalAdaptor);
  }
}
