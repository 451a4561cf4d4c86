package com.vallalor.loom.adp.analysisTasks;

import com.vallalor.loom.adp.AdpAnalysisResult;
import com.vallalor.loom.adp.MaestroAdpResult;
import com.vallalor.loom.adp.analyzers.MaestroAdpAnalyzer;
import com.vallalor.loom.adp.suggestions.datastructures.MaestroAdpResultData;
import com.vallalor.loom.analyzers.api.AnalyzerException;

import java.util.ArrayList;
import java.util.List;

public abstract class MaestroAdpAnalysisTaskBase<T extends MaestroAdpResult> implements MaestroAdpAnalysisTask<T> {
  protected final List<MaestroAdpAnalyzer<T>> analyzers;

  public MaestroAdpAnalysisTaskBase(List<MaestroAdpAnalyzer<T>> analyzers) {
    // Only checked when assertions are enabled; otherwise a null list fails at first use.
    assert analyzers != null;
    this.analyzers = analyzers;
  }

  public List<MaestroAdpAnalyzer<T>> getAnalyzers() {
    return this.analyzers;
  }

  public void run() {
    // Analyzers run one after another in list order, and a synchronous analyzer blocks before the
    // next one starts.
    analyzers.stream().forEach(analyzer -> analyzer.run());
  }

  public T getAnalysisResults() {
    if (analyzers.size() == 1) {
      return analyzers.get(0).getAnalysisResults();
    }

    // Results are only returned directly when there is a single analyzer.
    return null;
  }

  /**
   * Every analyzer is asked to cancel, even after one refuses. Returns true only if all agree, and
   * true for an empty list.
   */
  public boolean cancel(boolean mayInterruptIfRunning) {
    boolean ret = true;
    for (MaestroAdpAnalyzer analyzer : analyzers) {
      if (!analyzer.cancel(mayInterruptIfRunning)) {
        ret = false;
      }
    }
    return ret;
  }

  public void waitForComplete() {
    for (MaestroAdpAnalyzer analyzer : analyzers) {
      analyzer.waitForComplete();
    }
  }

  /**
   * Reads each analyzer's results directly and skips null ones. One incomplete result makes the
   * merge incomplete, and errors are concatenated in analyzer order. Later analysis results are
   * folded into a copy of the first through updateResult, so no analyzer's own result changes. If
   * every result is null, the merge is complete with null errors and null data.
   */
  public T mergeResults(List<T> results) {
    boolean analysisComplete = true;
    List<AnalyzerException> errors = null;
    AdpAnalysisResult analysisResult = null;
    for (MaestroAdpAnalyzer<T> adpAnalyzer : analyzers) {
      T analysisResults = adpAnalyzer.getAnalysisResults();
      if (analysisResults == null) {
        continue;
      }

      if (!analysisResults.analysisComplete) {
        analysisComplete = false;
      }

      if (analysisResults.errors != null) {
        if (errors != null) {
          errors.addAll(analysisResults.errors);
        }
        else {
          errors = new ArrayList<>(analysisResults.errors);
        }
      }

      if (analysisResult == null) {
        analysisResult = analysisResults.getAnalysisResult() != null ? analysisResults.getAnalysisResult().copy() : null;
      }
      else {
        analysisResult.updateResult(analysisResults.getAnalysisResult().getResult());
      }
    }
    return (T)new MaestroAdpResultData<>(analysisComplete, errors, analysisResult);
  }

}
