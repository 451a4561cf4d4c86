/*
 * Compiled OVER expression: a function call with optional order-by, partition-by and frame parts,
 * held in the OverExpType fields. Two child views serve different walkers. getChildren lists only
 * the function call and the partition-by expressions, while children lists every present part for
 * visiting. createExternalRepresentation consumes one built element per entry of that second list.
 * copy shares all parts with the original, while deepCopyWithResolvedTypes rebuilds the expression
 * parts with resolved types through the JSON constructor.
 */
package com.vallalor.loom.lang.expressions.compiledExpressions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.loom.aqlFormat.FrameType;
import com.vallalor.loom.aqlFormat.FuncallType;
import com.vallalor.loom.aqlFormat.OrderBysExpressionType;
import com.vallalor.loom.aqlFormat.OrderBysType;
import com.vallalor.loom.aqlFormat.OverExpType;
import com.vallalor.loom.aqlFormat.PartitionBysType;
import com.vallalor.loom.lang.api.CompiledExpression;
import com.vallalor.loom.lang.api.ExpressionTypeProvider;
import com.vallalor.loom.lang.api.ResolvedTypeProvider;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.builder.OverExpressionBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class CompiledOverExpression extends OverExpType {
  public CompiledOverExpression() {
    super();
  }

  @JsonCreator
  public CompiledOverExpression(
      @JsonProperty("fieldDependencies") Set<String> fieldDependencies,
      @JsonProperty("fieldOutputs") Set<String> fieldOutputs,
      @JsonProperty("typeProvider") ExpressionTypeProvider typeProvider,
      @JsonProperty("collation") String collation,
      @JsonProperty("funcallExp") FuncallType funcallExp,
      @JsonProperty("orderbys") OrderBysType orderbys,
      @JsonProperty("partitionbys") PartitionBysType partitionbys,
      @JsonProperty("frame") FrameType frame) {
    super(fieldDependencies, fieldOutputs, typeProvider, collation, funcallExp, orderbys, partitionbys, frame);
  }

  /**
   * The function call first, then the partition-by expressions.
   */
  @JsonIgnore
  public List<CompiledExpression> getChildren() {
    // Order-bys and frame are left out here, unlike in children(), so walkers using this list
    // never see order-by expressions.
    List<CompiledExpression> children = new ArrayList<>();
    if (funcallExp != null) {
      children.add(funcallExp);
    }
    if (getPartitionbys() != null) {
      children.addAll(getPartitionbys().getLogicalExp());
    }
    return children;
  }

  /**
   * The function call, order-bys, partition-bys and frame, absent parts left out.
   */
  @Override
  public Deque<Visitable> children() {
    // createExternalRepresentation pops exactly as many elements as this deque holds, so the set
    // of parts added here must match what was built.
    Deque<Visitable> deque = new ArrayDeque<>();
    if (funcallExp != null) {
      deque.add(funcallExp);
    }
    if (orderbys != null) {
      deque.add(orderbys);
    }
    if (partitionbys != null) {
      deque.add(partitionbys);
    }
    if (frame != null) {
      deque.add(frame);
    }
    return deque;
  }

  /**
   * Takes one built element for each of children(); the builder tells them apart by type.
   */
  @Override
  public Element createExternalRepresentation(Stack<Element> children) {
    OverExpressionBuilder builder = new OverExpressionBuilder();
    // The count is recomputed from the current fields, so the stack must hold that many elements
    // for this node on top. For example, with only funcallExp and frame set, two elements are
    // popped, the last pushed first.
    for (int i = children().size(); i > 0; i--) {
      builder.addChild(children.pop());
    }
    return builder.build();
  }

  @Override
  public CompiledExpression copy() {
    // The function call, order-bys, partition-bys and frame are shared by reference, not copied;
    // field outputs are not carried over.
    CompiledOverExpression retVal = new CompiledOverExpression();
    retVal.setFuncallExp(this.getFuncallExp());
    retVal.setOrderbys(this.getOrderbys());
    retVal.setPartitionbys(this.getPartitionbys());
    retVal.setFrame(this.getFrame());
    retVal.getFieldDependencies().addAll(this.getFieldDependencies());
    retVal.setTypeProvider(this.getTypeProvider());
    retVal.setCollation(this.getCollation());
    return retVal;
  }

  /**
   * The function call, the order-by and partition-by expressions copied with resolved types; the
   * directions and the frame are kept.
   */
  @Override
  public CompiledExpression deepCopyWithResolvedTypes() {
    // Each order-by entry is rebuilt so its direction is kept while its expression gets a
    // resolved-type copy; a null expression stays null.
    OrderBysType orderbysCopy = null;
    if (orderbys != null) {
      orderbysCopy = new OrderBysType();
      for (OrderBysExpressionType orderby : orderbys.getExpression()) {
        OrderBysExpressionType orderbyCopy = new OrderBysExpressionType();
        orderbyCopy.setDirection(orderby.getDirection());
        orderbyCopy.setLogicalExp(orderby.getLogicalExp() == null ? null : orderby.getLogicalExp().deepCopyWithResolvedTypes());
        orderbysCopy.getExpression().add(orderbyCopy);
      }
    }
    PartitionBysType partitionbysCopy = null;
    if (partitionbys != null) {
      partitionbysCopy = new PartitionBysType();
      for (CompiledExpression partitionby : partitionbys.getLogicalExp()) {
        partitionbysCopy.getLogicalExp().add(partitionby.deepCopyWithResolvedTypes());
      }
    }
    // The frame and the field dependency and output sets are passed as they are and only the type
    // provider is wrapped. The cast requires the function call's deep copy to still be a
    // FuncallType.
    return new CompiledOverExpression(
        fieldDependencies,
        fieldOutputs,
        ResolvedTypeProvider.create(typeProvider),
        collation,
        funcallExp == null ? null : (FuncallType) funcallExp.deepCopyWithResolvedTypes(),
        orderbysCopy,
        partitionbysCopy,
        frame);
  }
}
