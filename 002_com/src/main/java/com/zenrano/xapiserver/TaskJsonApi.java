/*
 * Returns the JSON report for one task, as produced by the data manager, after validating the task
 * id.
 */
package com.zenrano.xapiserver;

import acme.DatabaseFactory;
import acme.ServerConstants;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;

import javax.servlet.http.HttpSession;

public class TaskJsonApi
  implements ServerConstants, IConstants, IConstantsStyle, IConstantsThread
{
  public static String taskReportJson(HttpSession session, String taskId)
  {
    String error = ApiResponseHelper.validateIntParam("taskId", taskId);
    if (error != null) {
      return error;
    }
    String errorMessage = "";
    // The localization is read from the session; if that attribute is missing, null is passed on
    // to getTaskJson.
    CLocalization localization = (CLocalization)session.getAttribute("localization");
    errorMessage = DatabaseFactory.getDataManager().getTaskJson(taskId, localization);
    return errorMessage;
  }
}
