/*
 * Base node property that carries an incremental-refresh flag, with merge keeping whichever side
 * has the flag turned on.
 */
package com.vallalor.loom.doc.fileformat.v2020_2_1;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.vallalor.loom.doc.fileformat.NodeProperty;

/**
 * Configurations related to incremental refresh
 */
public abstract class IncrementalConfiguration extends NodeProperty {

  @JsonProperty("incrementalEnabled")
  private boolean incrementalEnabled;

  public IncrementalConfiguration() {
  }

  public IncrementalConfiguration(boolean incrementalEnabled) {
    this.incrementalEnabled = incrementalEnabled;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public NodeProperty merge(final NodeProperty other) {
    // selects the highest level of incremental enabled flag
    Preconditions.checkArgument(other instanceof IncrementalConfiguration);
    // Returns other only when this flag is off and other's is on. Off with on gives other, while
    // on with off, on with on and off with off all give this. A null or
    // non-IncrementalConfiguration other first fails checkArgument with IllegalArgumentException.
    if (!this.isIncrementalEnabled()) {
      if (((IncrementalConfiguration) other).incrementalEnabled) {
        return other;
      }
    }
    return this;
  }

  public boolean isIncrementalEnabled() {
    return this.incrementalEnabled;
  }

  public void setIncrementalEnabled(boolean value) {
    this.incrementalEnabled = value;
  }
}
