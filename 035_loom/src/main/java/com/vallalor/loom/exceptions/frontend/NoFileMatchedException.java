/*
 * Error for a directory in which no file matched, described either by a file-name pattern or by a
 * list of input filters. Both constructors hand the directory's absolute path to
 * LangUserException. Each constructor fills one of fileNameMatchingPattern and fileFilters and
 * sets the other to null, so code that reads these fields must handle null in either one.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.doc.fileformat.v2022_2_1.LoadInputUnionInputFilter;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

public class NoFileMatchedException extends LangUserException {

  public final File directory;
  public final String fileNameMatchingPattern;
  public final List<LoadInputUnionInputFilter> fileFilters;

  /**
   * directory must be non-null, because its absolute path is read in the super call before any
   * field is assigned.
   */
  public NoFileMatchedException(@Nonnull ServerStatusInfo serverStatusInfo, File directory, String fileNameMatchingPattern) {
    super(serverStatusInfo, directory.getAbsolutePath(), fileNameMatchingPattern);
    this.directory = directory;
    this.fileNameMatchingPattern = fileNameMatchingPattern;
    this.fileFilters = null;
  }

  public NoFileMatchedException(@Nonnull ServerStatusInfo serverStatusInfo, File directory, List<LoadInputUnionInputFilter> fileFilters) {
    super(serverStatusInfo, directory.getAbsolutePath(), fileFilters);
    this.directory = directory;
    this.fileNameMatchingPattern = null;
    this.fileFilters = fileFilters;
  }
}
