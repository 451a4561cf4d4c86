/*
 * The contract for running flows as batches: two schedule overloads start a run, with or without
 * chosen output endpoints, and return a String; the other methods read one run's status, list a
 * user's active runs and cancel a run.
 */
package com.vallalor.loom.floweditor.services.batches;

import com.vallalor.loom.lang.api.parameters.ParameterParams;
import com.vallalor.loom.lang.api.runto.RunType;

import java.util.List;

public interface BatchesService {
  String schedule(String flowLuid, RunType runType, List<ParameterParams> parameterParamsList);

  String schedule(
      String flowLuid,
      List<String> outputEndpoints,
      RunType runType,
      List<ParameterParams> parameterParamsList);

  BatchRun getStatus(String batchLuid);

  List<BatchRun> getActiveBatchesForUser(String userLuid);

  boolean cancel(String batchLuid);
}
