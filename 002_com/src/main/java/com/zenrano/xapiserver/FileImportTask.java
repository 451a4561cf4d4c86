/*
 * Runs one file import as a Runnable: the constructor only stores its arguments, and run passes
 * them to the import manager from DatabaseFactory, reporting progress, the returned message or any
 * exception through the given ProgressCallback.
 */
package com.zenrano.xapiserver;

import acme.AppConstants;
import acme.DatabaseFactory;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.File;
import java.util.Vector;

class FileImportTask
  implements Runnable
{
  final ProgressCallback callback;
  final File file;
  final String fileName;
  final int folderId;
  final String firstIdText;
  final String secondIdText;
  final short importMode;
  final String importOptions;
  final Vector importParams;
  final CLocalization localization;

  FileImportTask(ProgressCallback callback, File file, String fileName, int folderId, String firstIdText, String secondIdText, short importMode, String importOptions, Vector importParams, CLocalization localization)
  {
    this.callback = callback;
    this.file = file;
    this.fileName = fileName;
    this.folderId = folderId;
    this.firstIdText = firstIdText;
    this.secondIdText = secondIdText;
    this.importMode = importMode;
    this.importOptions = importOptions;
    this.importParams = importParams;
    this.localization = localization;
  }

  public void run()
  {
    try
    {
      // Progress is set to 1 before the import manager receives the callback; if this call throws,
      // the outer catch reports it and no import is attempted.
      this.callback.setProgress(1);
      String errorMessage = "";
      try
      {
        // Both id texts are parsed inside this inner try, so text like "abc" or "40000" (outside
        // the short range) throws NumberFormatException, which is traced and sent to
        // failWithException, and complete is never called.
        errorMessage = DatabaseFactory.getImportManager().importFile(this.file, this.fileName, this.folderId, Short.parseShort(this.firstIdText), Short.parseShort(this.secondIdText), this.importMode, this.callback, this.importOptions, this.importParams, this.localization);
      } catch (Exception e) {
        CTraceUtils.trace((short)1, AppConstants.traceLog, true, "[disp attach   ]  ", "couldn't import file");
        this.callback.failWithException(e);
        return;
      }

      this.callback.complete(errorMessage);
    }
    catch (Exception e)
    {
      this.callback.failWithException(e);
    }
  }
}
