/*
 * Fatal language user exception for a node cycle; its message arguments are the detected node's id
 * and the path's node names joined by arrows.
 */
package com.vallalor.loom.exceptions.frontend;

import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.lang.api.exceptions.LangFatalUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

public class CycleDetected extends LangFatalUserException {
  private final Node nodeDetected;

  public final List<Node> cycle;

  /**
   * Maps each node to its name and joins them with "<-", so nodes named A, B, C give "A<-B<-C".
   */
  private static String cycleAsString(List<Node> path) {
    return StringUtils.join(Collections2.transform(path, n -> n.getName()), "<-");
  }

  public CycleDetected(@Nonnull final ServerStatusInfo status ,Node nodeDetected, List<Node> path) {
    super(status, nodeDetected.getId(), cycleAsString(path));
    this.nodeDetected = nodeDetected;
    // Immutable copy, so later changes to the caller's list do not alter cycle.
    this.cycle = ImmutableList.copyOf(path);
  }
}
