/*
 * Reports files that were not found for an input union, keeping the list.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.List;

import javax.annotation.Nonnull;

public class FilesNotFoundInInputUnion extends LangUserException {
    public final List<String> files;

    public FilesNotFoundInInputUnion(@Nonnull ServerStatusInfo serverStatusInfo, List<String> files) {
        // The file names joined by "; " become the single message argument, so [a.csv, b.csv]
        // gives "a.csv; b.csv"; a null list throws here.
        super(serverStatusInfo, String.join("; ", files));
        this.files = files;
    }
}
