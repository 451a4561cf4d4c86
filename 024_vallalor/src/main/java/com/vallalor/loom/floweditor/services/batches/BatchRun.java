/*
 * An immutable snapshot of one batch run: the luid of the flow it belongs to, the run's own luid,
 * its status, and its start and end times. VizportalBatchesService fills it from a server flow-run
 * record and leaves either time null when the record has none.
 */
package com.vallalor.loom.floweditor.services.batches;

import java.time.ZonedDateTime;

public class BatchRun {

  private final String flowLuid;
  private final String batchLuid;
  private final BatchStatus status;
  private final ZonedDateTime startTime;
  private final ZonedDateTime endTime;

  public BatchRun(
      String flowLuid,
      String batchLuid,
      BatchStatus status,
      ZonedDateTime startTime,
      ZonedDateTime endTime) {
    this.flowLuid = flowLuid;
    this.batchLuid = batchLuid;
    this.status = status;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public String getFlowLuid() {
    return flowLuid;
  }

  public String getBatchLuid() {
    return batchLuid;
  }

  public BatchStatus getStatus() {
    return status;
  }

  public ZonedDateTime getStartTime() {
    return startTime;
  }

  public ZonedDateTime getEndTime() {
    return endTime;
  }
}
