/*
 * Serves flow lookups from files under a local project directory. A flow luid is read as a dotted
 * path to a flow file, which the FileDocLoader loads, and the flow's metadata is returned. The
 * draft variant asks the loader for relative paths to packaged files. Run specs, orchestration,
 * output steps, parameters, embedding and runs all throw UnsupportedOperationException.
 */
package com.vallalor.loom.floweditor.mock;

import com.vallalor.flow.FlowRunSpecContext;
import com.vallalor.flow.IFlowService;
import com.vallalor.loom.doc.maestrodocument.ReadOptions;
import com.vallalor.loom.floweditor.resources.model.batches.FlowOutputStep;
import com.vallalor.loom.floweditor.resources.model.batches.FlowParameter;
import com.vallalor.loom.floweditor.services.flows.Flow;
import com.vallalor.loom.floworchestration.context.FlowOrchestrationContext;
import com.vallalor.loom.grpc.FlowServiceClient;
import com.elverel.domain.content.protobuf.EmbedModeSelection;
import com.elverel.domain.content.protobuf.FlowEmbedModeMetadata;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class MockFlowServiceClient implements FlowServiceClient {

  /**
   * Built once from projectPath and shared by the three lookup methods.
   */
  private final FileDocLoader loader;

  public MockFlowServiceClient(String projectPath) {
    this.loader = new FileDocLoader(projectPath);
  }

  @Override
  public FlowRunSpecContext getFlowRunSpecContext(long flowRunSpecId, long taskId) throws Exception{
    throw new UnsupportedOperationException();
  }

  /**
   * The site luid plays no part; only the flow luid selects the file.
   */
  @Override
  public  Flow getFlowByLuid(String siteLuid, String flowLuid) throws Exception {
    // Example: the luid sales.q1.orders becomes sales/q1/orders. getPath then gives sales/q1/ as
    // the base directory, and getBaseName gives orders as the file. A luid without dots gives an
    // empty base directory. Because the dots are replaced first, no part of the luid is taken as a
    // file extension.
    var path = flowLuid.replace(".", "/");
    String baseDirStr = FilenameUtils.getPath(path);
    Path baseDir = Paths.get(baseDirStr);
    String myFile = FilenameUtils.getBaseName(path);
    return loader
      .getFlowByLuid(baseDir, myFile, EnumSet.noneOf(ReadOptions.class))
      .toFlowMetadata();
  }

  @Override
  public  String getFlowNameByLuid(String flowLuid) throws Exception {
    // Same path split as getFlowByLuid, but returns only the loaded flow's name.
    var path = flowLuid.replace(".", "/");
    String baseDirStr = FilenameUtils.getPath(path);
    Path baseDir = Paths.get(baseDirStr);
    String myFile = FilenameUtils.getBaseName(path);
    return loader
      .getFlowByLuid(baseDir, myFile, EnumSet.noneOf(ReadOptions.class))
      .toFlowMetadata().getName();
  }

  @Override
  public Flow getFlowByLuidForDraft(String siteLuid, String flowLuid) throws Exception{
    var path = flowLuid.replace(".", "/");
    String baseDirStr = FilenameUtils.getPath(path);
    Path projectsBase = Paths.get(baseDirStr);
    String myFile = FilenameUtils.getBaseName(path);
    // Same path split, but the loader is called with UseRelativePathsForPackagedFiles instead of
    // no options.
    return loader
      .getFlowByLuid(projectsBase, myFile, EnumSet.of(ReadOptions.UseRelativePathsForPackagedFiles))
      .toFlowMetadata();
  }

  @Override
  public FlowOrchestrationContext getFlowOrchestrationContextForFlow(long flowId) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<FlowOutputStep> getFlowOutputSteps(String flowLuid) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<FlowParameter> getFlowParameters(String flowLuid) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FlowEmbedModeMetadata getFlowConnectionsEmbeddingMetadata(String flowLuid) {
    throw new UnsupportedOperationException();
  }

  @Override
  public FlowEmbedModeMetadata setFlowConnectionsEmbeddingMode(String flowLuid, EmbedModeSelection embedCredsSelection) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String runFlow(String flowLuid, List<String> outputStepGuids,
      Map<String, String> parameterOverrides, IFlowService.RunMode runMode) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String runFlow(String flowLuid, Map<String, String> parameterOverrides, IFlowService.RunMode runMode) {
    throw new UnsupportedOperationException();
  }
}
