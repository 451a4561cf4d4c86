/*
 * A pass-through executor: its output schema is its input schema, and a run returns every input
 * row as fetched, ignoring the requested output schema.
 */
package com.vallalor.loom.plugins.echoSupport;

import com.vallalor.loom.plugin.PluginExecutor;
import com.vallalor.loom.plugin.execution.DataExtractor;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

class EchoExecutor implements PluginExecutor {
  @Override
  public Set<Column> getOutputSchema(Set<Column> inputSchema) {
    return inputSchema;
  }

  @Override
  public DataSet run(DataExtractor inputDataExtractor, List<Column> outputSchema)
      throws ExecutionException, InterruptedException {
    return inputDataExtractor.fetchAll();
  }
}
