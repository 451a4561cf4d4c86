/*
 * The lifecycle states of a batch run, mapped from server flow-run status strings.
 */
package com.vallalor.loom.floweditor.services.batches;

public enum BatchStatus {
  Scheduled,
  Running,
  Finished,
  Cancelled,
  Failed
}
