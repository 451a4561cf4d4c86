/*
 * Answers batch calls without running anything. Both schedule methods return the flow luid as the
 * batch luid, and status always reports Running. No user has active batches, and cancel always
 * returns true.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.loom.floweditor.services.batches.BatchRun;
import com.vallalor.loom.floweditor.services.batches.BatchStatus;
import com.vallalor.loom.floweditor.services.batches.BatchesService;
import com.vallalor.loom.lang.api.parameters.ParameterParams;
import com.vallalor.loom.lang.api.runto.RunType;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;

public class MockBatchesService implements BatchesService {

  @Override
  public String schedule(String flowLuid, RunType runType, List<ParameterParams> parameterParams) {
    return flowLuid;
  }

  @Override
  public String schedule(String flowLuid, List<String> outputEndpoints,
      RunType runType, List<ParameterParams> parameterParams) {
    return flowLuid;
  }
  @Override
  public BatchRun getStatus(String batchLuid) {
    // Both identifier fields are the batch luid. The fixed local start time is placed in the
    // system default zone, so its instant depends on the machine's zone setting.
    return new BatchRun(
        batchLuid,
        batchLuid,
        BatchStatus.Running,
        LocalDateTime.of(2010, 5, 12, 10, 57, 4).atZone(ZoneId.systemDefault()),
        null);
  }

  @Override
  public List<BatchRun> getActiveBatchesForUser(String userLuid) {
    return Collections.emptyList();
  }

  @Override
  public boolean cancel(String batchLuid) {
    return true;
  }
}
