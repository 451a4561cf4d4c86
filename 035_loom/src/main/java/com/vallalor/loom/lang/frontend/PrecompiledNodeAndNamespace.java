/*
 * Pairs a precompiled node with the namespace it is bound under. Equality and hashCode use both
 * fields.
 */
package com.vallalor.loom.lang.frontend;

import java.util.Objects;

/**
 * A container for a precompiled node and its namespace.
 */
public class PrecompiledNodeAndNamespace {
  public final PrecompiledNode node;
  public final String namespace;

  public PrecompiledNodeAndNamespace(PrecompiledNode node, String namespace) {
    this.node = node;
    this.namespace = namespace;
  }

  public static PrecompiledNodeAndNamespace from(PrecompiledNode node, String namespace) {
    return new PrecompiledNodeAndNamespace(node, namespace);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof PrecompiledNodeAndNamespace) {
      PrecompiledNodeAndNamespace that = (PrecompiledNodeAndNamespace) obj;
      // PrecompiledNode does not override equals here, so nodes match only when they are the same
      // instance.
      return this.node.equals(that.node) &&
          this.namespace.equals(that.namespace);
    }
    return false;
  }

  public String getHash() {
    // Appends the namespace to the node's hash, so one node bound under two namespaces hashes
    // differently. Example: node hash "abc" with namespace "ns" gives "abcns".
    return String.format("%s%s", node.getHash(), namespace);
  }

  @Override
  public int hashCode() {
    return Objects.hash(node, namespace);
  }
}
