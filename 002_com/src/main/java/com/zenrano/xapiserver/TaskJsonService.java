/*
 * Loads one task as JSON after checking that its id is an integer.
 */
package com.zenrano.xapiserver;

import acme.AcmeMarker;
import acme.DataAccess;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.IConstantsThread;

import javax.servlet.http.HttpSession;

public class TaskJsonService implements AcmeMarker, IConstants,
		IConstantsStyle, IConstantsThread {

	
	/**
	 * Returns the validation error text unchanged; otherwise the kernel loads the task using the
	 * session's localization.
	 */
	public static String getTaskJson(HttpSession session,
									 String taskId) {

		String error = ApiResponseHelper.validateIntParam("taskId", taskId);
		if (error != null) {
			return error;
		}
		
		return DataAccess.getKernel().loadTaskJson(taskId,
														 (CLocalization) session.getAttribute("localization"));
	}


}
