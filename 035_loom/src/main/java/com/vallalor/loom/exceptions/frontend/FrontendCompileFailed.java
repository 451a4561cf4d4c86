/*
 * Carries the results of a frontend compile and turns their per-node errors into one grouped text.
 * formatString maps each error to its message in a locale, groups the messages under their node
 * path and indents them. The constructor formats in the default locale for the exception message,
 * and formatErrorString repeats the same formatting for any locale.
 */
package com.vallalor.loom.exceptions.frontend;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.vallalor.loom.lang.CompilationResults;
import com.vallalor.loom.lang.api.NodePath;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class FrontendCompileFailed extends LangUserException {
    public final CompilationResults compilationResults;

    /**
     * For example, node A with errors e1 and e2 and node B with e3 gives "\n  A:\n    e1\n    e2\n
     * B:\n    e3"; a null map gives an empty string.
     */
    private static String formatString(ListMultimap<NodePath, LangUserException> compilationErrors, Locale locale) {
        StringBuilder builder = new StringBuilder();

        if (compilationErrors != null) {
            // transformValues returns a view, so getMessage runs only as entries are read in the
            // loop below.
            Multimap<NodePath, String> errorStrMap = Multimaps.<NodePath, LangUserException, String>transformValues(
                    compilationErrors,
                    error -> {
                        return error.getMessage(locale);
                    });

            // Sized by the error count, which is at least the number of nodes.
            List<String> nodeErrors = new ArrayList<>(compilationErrors.size());

            for (Map.Entry<NodePath, Collection<String>> entry : errorStrMap.asMap().entrySet()) {
                String nodeErrStr = entry.getKey().toString() + ":\n    " + StringUtils.join(entry.getValue(), "\n    ");
                nodeErrors.add(nodeErrStr);
            }
            // An empty but non-null map still yields "\n  " rather than an empty string.
            String nodeErrorStr = StringUtils.join(nodeErrors, "\n  ");
            builder.append("\n  ");
            builder.append(nodeErrorStr);

        }
        return builder.toString();
    }


    public FrontendCompileFailed(@Nonnull ServerStatusInfo serverStatusInfo, CompilationResults compilationResults) {
        // compilationResults must be non-null, because its nodeErrors is read here before the
        // field is set.
        super(serverStatusInfo, formatString(compilationResults.nodeErrors, Locale.getDefault()));
        this.compilationResults = compilationResults;
    }

    /**
     * Rebuilds the text in the given locale; the message fixed at construction stays in the
     * default locale.
     */
    public String formatErrorString(Locale locale) {
        return formatString(compilationResults.nodeErrors, locale);
    }

    public ListMultimap<NodePath, LangUserException> getCompilationErrors() {
        return compilationResults.nodeErrors;
    }

    /**
     * A null error map and an empty one both count as having no errors.
     */
    public boolean hasCompilationErrors() {
        return compilationResults.nodeErrors != null && !compilationResults.nodeErrors.isEmpty();
    }
}
