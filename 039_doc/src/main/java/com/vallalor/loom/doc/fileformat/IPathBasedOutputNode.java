/*
 * Lets a node expose its output paths as strings, given a ParameterScope.
 */
package com.vallalor.loom.doc.fileformat;

import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;

import java.util.List;

public interface IPathBasedOutputNode {

    List<String> getOutputPaths(ParameterScope parameterScope);
}
