/*
 * Describes an output node that writes to a target named by an instance URL, connector name and
 * object name, each a StringParameter, reached through a stored connection id. The id satisfies
 * ConnectionEnabledOutputNode through its getter and setter, and equality and hashing are computed
 * by reflection.
 */
package com.vallalor.loom.doc.fileformat.v2023_3_1;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.doc.fileformat.ConnectionEnabledOutputNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Represents an output node that sends data to a Data Cloud dataset specified by a connection.
 */
public class WriteToDataCloud extends OutputNode implements ConnectionEnabledOutputNode {
  @JsonProperty
  String connectionId;
  @JsonProperty
  StringParameter instanceUrl;
  @JsonProperty
  StringParameter connectorName;
  @JsonProperty
  StringParameter objectName;

  @JsonCreator
  public WriteToDataCloud(
      @JsonProperty("connectionId") String connectionId,
      @JsonProperty("instanceUrl") StringParameter instanceUrl,
      @JsonProperty("connectorName") StringParameter connectorName,
      @JsonProperty("objectName") StringParameter objectName) {
    this.connectionId = connectionId;
    this.instanceUrl = instanceUrl;
    this.connectorName = connectorName;
    this.objectName = objectName;
  }


  @Override
  public String getConnectionId() {
    return connectionId;
  }

  /**
   * Replaces the id in place. Because equals and hashCode read fields by reflection, this changes
   * both results.
   */
  @Override
  public void setConnectionId(String id) {
    connectionId = id;
  }

  public StringParameter getInstanceUrl() {
    return instanceUrl;
  }

  public void setInstanceUrl(StringParameter instanceUrl) {
    this.instanceUrl = instanceUrl;
  }

  public StringParameter getConnectorName() {
    return connectorName;
  }

  public void setConnectorName(StringParameter connectorName) {
    this.connectorName = connectorName;
  }

  public StringParameter getObjectName() {
    return objectName;
  }

  public void setObjectName(StringParameter objectName) {
    this.objectName = objectName;
  }

  @Override
  public boolean equals(Object obj) {
    // Compares every non-static, non-transient field, inherited ones included, so two nodes are
    // equal only when these four fields and any OutputNode state all match by their own equals.
    return EqualsBuilder.reflectionEquals(this, obj);
  }

  @Override
  public int hashCode() {
    // Hashes the same fields by reflection, which keeps the result consistent with equals.
    return HashCodeBuilder.reflectionHashCode(this);
  }
}
