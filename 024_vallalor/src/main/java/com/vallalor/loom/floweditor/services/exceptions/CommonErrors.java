/*
 * String error codes passed to ServiceException subclasses. Some exceptions hard-wire one of them:
 * DraftVersionMismatchException uses DRAFT_VERSION_MISMATCH, and UnrecoverableServiceException
 * uses UNKNOWN_ERROR. Other exceptions take the code from their caller.
 */
package com.vallalor.loom.floweditor.services.exceptions;

public final class CommonErrors {
  /**
   * The private constructor blocks instantiation, so the class serves only as a holder for these
   * constants.
   */
  private CommonErrors() {}

  public static final String USER_NOT_FOUND = "UserNotFoundError";

  public static final String BATCH_NOT_FOUND = "BatchNotFoundError";

  public static final String FLOW_NOT_FOUND = "FlowNotFoundError";

  public static final String DRAFT_NOT_FOUND = "FlowDraftNotFoundError";

  public static final String PROJECT_NOT_FOUND = "ProjectNotFoundError";

  public static final String UNKNOWN_ERROR = "UnknownServiceError";

  public static final String INVALID_INPUT = "InvalidInputError";

  public static final String PERMISSION_DENIED = "PermissionDenied";

  public static final String DRAFT_SAVE_THROTTLED = "DraftSaveThrottled";

  public static final String MISSING_FLOW_EDIT_SESSION = "MissingFlowEditSession";

  public static final String FLOW_ALREADY_RUNNING = "FlowAlreadyRunning";

  public static final String DRAFT_FILES_LOCATION_UNAVAILABLE = "DraftFilesLocationUnavailable";

  public static final String DRAFT_VERSION_MISMATCH = "DraftVersionMismatch";

  public static final String STORAGE_QUOTA_EXCEEDED = "StorageQuotaExceeded";

  public static final String RUN_FLOW_PERMISSION_DENIED = "RunFlowPermissionDenied";

  public static final String RUN_NOW_FORBIDDEN = "RunNowForbidden";
}
