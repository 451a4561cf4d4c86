/*
 * Pairs a list of destination projects with a map from a string key to lists of flows, both
 * supplied by the caller.
 */
package com.vallalor.loom.vizportal;

import com.vallalor.loom.vizportal.webClientApi.util.DestinationProject;
import com.vallalor.loom.vizportal.webClientApi.util.FlowInfo;

import java.util.List;
import java.util.Map;

/**
 * Holds the destination projects together with the flows of each project.
 */
public class ProjectAndFlowInfo {
  private final List<DestinationProject> destinationProjects;
  private final Map<String, List<FlowInfo>> projectFlowsMap;

  /**
   * Both collections are stored and returned as given, without copying, so changes made through
   * any outside reference show up here.
   */
  public ProjectAndFlowInfo(List<DestinationProject> destinationProjects, Map<String,  List<FlowInfo>>  projectFlowsMap) {

    this.destinationProjects = destinationProjects;
    this.projectFlowsMap = projectFlowsMap;
  }


  public Map<String, List<FlowInfo>>  getProjectFlowsMap() {
    return this.projectFlowsMap;
  }

  public List<DestinationProject>  getDestinationProjects() {
    return this.destinationProjects;
  }
  
}
