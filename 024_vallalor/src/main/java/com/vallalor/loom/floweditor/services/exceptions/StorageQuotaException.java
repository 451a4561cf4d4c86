package com.vallalor.loom.floweditor.services.exceptions;

/**
 * This exception is thrown when a storage operation fails because the storage quota has exceeded its limit.
 */
public class StorageQuotaException extends ServiceException {
  /**
   * The code is not fixed to STORAGE_QUOTA_EXCEEDED; the caller supplies it.
   */
  public StorageQuotaException(String errorCode, Object... params) {
    super(errorCode, params);
  }
}
