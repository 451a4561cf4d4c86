/*
 * Holds error-code strings for batch operations; VizportalBatchesService passes BATCH_NOT_FOUND to
 * NotFoundException.
 */
package com.vallalor.loom.floweditor.services.batches;

public final class BatchErrors {
  public static final String BATCH_NOT_FOUND = "BatchNotFoundError";
  public static final String BATCH_QUOTA_REACHED = "BatchQuotaReachedError";

  private BatchErrors() {}
}
