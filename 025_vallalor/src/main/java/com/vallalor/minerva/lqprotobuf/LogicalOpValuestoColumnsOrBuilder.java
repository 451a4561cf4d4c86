/*
 * Declares the read-only accessors shared by the LogicalOpValuestoColumns message and its builder,
 * so a caller can read either one the same way. Several inputs come in two forms, a plain int and
 * a Field message. Each repeated field has list, count, indexed and OrBuilder views.
 */
package com.vallalor.minerva.lqprotobuf;

public interface LogicalOpValuestoColumnsOrBuilder
		extends
		com.google.protobuf.MessageOrBuilder {

	int getInputOp();

	/**
	 * A has method on this scalar means the field tracks presence, so check it before trusting a 0
	 * from the getter.
	 */
	boolean hasAggregateFunctionName();

	int getAggregateFunctionName();

	boolean hasAggregateFunctionId();

	int getAggregateFunctionIdValue();

	com.vallalor.minerva.lqprotobuf.FunctionId getAggregateFunctionId();

	int getAggregatedColumnField();

	boolean hasAggregatedColumnFieldF();

	com.vallalor.minerva.lqprotobuf.Field getAggregatedColumnFieldF();

	com.vallalor.minerva.lqprotobuf.FieldOrBuilder
			getAggregatedColumnFieldFOrBuilder();

	int getPivotColumnField();

	boolean hasPivotColumnFieldF();

	com.vallalor.minerva.lqprotobuf.Field getPivotColumnFieldF();

	com.vallalor.minerva.lqprotobuf.FieldOrBuilder
			getPivotColumnFieldFOrBuilder();

	java.util.List<com.vallalor.minerva.lqprotobuf.NamedValue>
	getNewColumnsList();

	/**
	 * Indexed access follows list semantics, so an index outside 0 to getNewColumnsCount() minus 1
	 * throws.
	 */
	com.vallalor.minerva.lqprotobuf.NamedValue getNewColumns(
			int index);

	int getNewColumnsCount();

	java.util.List<? extends com.vallalor.minerva.lqprotobuf.NamedValueOrBuilder>
			getNewColumnsOrBuilderList();

	com.vallalor.minerva.lqprotobuf.NamedValueOrBuilder
			getNewColumnsOrBuilder(
					int index);

	java.util.List<Integer> getGroupByFieldNamesList();

	int getGroupByFieldNamesCount();

	int getGroupByFieldNames(int index);

	java.util.List<com.vallalor.minerva.lqprotobuf.Field>
	getGroupByFieldNamesFList();

	com.vallalor.minerva.lqprotobuf.Field getGroupByFieldNamesF(
			int index);

	int getGroupByFieldNamesFCount();

	java.util.List<? extends com.vallalor.minerva.lqprotobuf.FieldOrBuilder>
			getGroupByFieldNamesFOrBuilderList();

	com.vallalor.minerva.lqprotobuf.FieldOrBuilder
			getGroupByFieldNamesFOrBuilder(
					int index);

	/**
	 * Reports which member of the function oneof is set, so a caller can switch on it instead of
	 * calling each has method in turn.
	 */
	public LogicalOpValuestoColumns.FunctionCase getFunctionCase();
}
