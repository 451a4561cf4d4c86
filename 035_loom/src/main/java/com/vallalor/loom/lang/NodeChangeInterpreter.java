/*
 * Exposes unchanged column names, grouped by namespace, after change analysis.
 */
package com.vallalor.loom.lang;

import java.util.Map;
import java.util.Set;

public interface NodeChangeInterpreter {

    Map<String, Set<String>> getUnchangedColumns();
}
