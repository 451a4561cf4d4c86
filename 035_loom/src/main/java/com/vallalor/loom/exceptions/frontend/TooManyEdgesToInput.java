/*
 * User exception for an input endpoint that two edges target. The two source output endpoints and
 * the target input endpoint go to the superclass in that order and stay in public final fields.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.common.fileformat.InputEndpoint;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class TooManyEdgesToInput extends LangUserException {
  /**
   * First of the two output endpoints wired to the same target.
   */
  public final OutputEndpoint source1;
  public final OutputEndpoint source2;
  /**
   * The single input endpoint that both sources point at.
   */
  public final InputEndpoint target;

  public TooManyEdgesToInput(@Nonnull ServerStatusInfo serverStatusInfo, OutputEndpoint source1, OutputEndpoint source2, InputEndpoint target) {
    super(serverStatusInfo, source1, source2, target);
    this.source1 = source1;
    this.source2 = source2;
    this.target = target;
  }
}
