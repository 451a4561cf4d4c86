/*
 * Output node that records a connection id, a String-to-String attribute map, an output operation
 * type, and arrays of commands for before and after output, each bound to a JSON key. The
 * connection id accessors implement ConnectionEnabledOutputNode, and the other setters return void
 * rather than this.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;

import java.util.Map;

/**
 * Represents a node that writes to a database.
 */
public class WriteToDatabase extends OutputNode implements ConnectionEnabledOutputNode {

  @JsonProperty("connectionId")
  private String connectionId;

  @JsonProperty("attributes")
  private Map<String, String> attributes;

  @JsonProperty("outputOperationType")
  private OutputOperationType outputOperationType;

  @JsonProperty("preOutputCommands")
  private String[] preOutputCommands;

  @JsonProperty("postOutputCommands")
  private String[] postOutputCommands;

  /**
   * Stores each argument as given, so the map and both arrays stay shared with the caller. The
   * implicit super call runs OutputNode's no-argument constructor.
   */
  public WriteToDatabase(
      final Map<String, String> attributes,
      final String connectionId,
      final OutputOperationType outputOperationType,
      final String[] preOutputCommands,
      final String[] postOutputCommands) {
    this.connectionId = connectionId;
    this.attributes = attributes;
    this.outputOperationType = outputOperationType;
    this.preOutputCommands = preOutputCommands;
    this.postOutputCommands = postOutputCommands;
  }

  /**
   * Leaves every field null until the setters fill it.
   */
  public WriteToDatabase() {
    super();
  }

  @Override
  public String getConnectionId() {
    return this.connectionId;
  }

  @Override
  public void setConnectionId(String connectionId) {
    this.connectionId = connectionId;
  }

  public Map<String, String> getAttributes() {
    return this.attributes;
  }

  public void setAttributes(Map<String, String> attributes) {
    this.attributes = attributes;
  }

  public OutputOperationType getOutputOperationType() {
    return this.outputOperationType;
  }

  public void setOutputOperationType(OutputOperationType outputOperationType) {
    this.outputOperationType = outputOperationType;
  }

  /**
   * Returns the stored array itself, so a caller's edits change this node's commands, and the same
   * holds for getPostOutputCommands.
   */
  public String[] getPreOutputCommands() {
    return this.preOutputCommands;
  }

  public void setPreOutputCommands(String[] commands) {
    this.preOutputCommands = commands;
  }

  public String[] getPostOutputCommands() {
    return this.postOutputCommands;
  }

  public void setPostOutputCommands(String[] commands) {
    this.postOutputCommands = commands;
  }
}
