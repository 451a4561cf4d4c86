/*
 * Builds pipe-separated log lines with fields in status, request, detail order, regardless of
 * argument order.
 */
package com.vallalor.loom.floweditor.services.drafts;

/**
 * Helper for formatting log messages
 */
public class LogHelper {
  public enum Status {
    BEGIN,
    COMPLETED,
    FAILED
  }

  private static final String MESSAGE_TEMPLATE = "status=%s|request=%s|detail=%s";

  public static  String getMessage(String request, String detail, Status status)
  {
    // For example, getMessage("save", "ok", COMPLETED) gives
    // status=COMPLETED|request=save|detail=ok.
    return String.format(MESSAGE_TEMPLATE, status, request, detail);
  }
}
