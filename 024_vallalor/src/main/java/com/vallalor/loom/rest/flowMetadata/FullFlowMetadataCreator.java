package com.vallalor.loom.rest.flowMetadata;

import com.vallalor.loom.lang.api.FlowMetadata;
import com.vallalor.loom.lang.api.IntermediateField;
import com.vallalor.loom.lang.api.NodeMetadata;
import com.vallalor.loom.rest.api.schema.FlowNodeMetadata;
import com.vallalor.loom.rest.api.schema.FullFlowMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullFlowMetadataCreator {
	// takes the node-to-schema stuff from a flowMetadata and replaces each node's fields
	// with indexes into one shared list of unique fields

	public FullFlowMetadataCreator() {}

	/**
	 * All nodes share one uniqueFields list, so a field index means the same field in every node.
	 * Indexes are handed out in the iteration order of nodeMetadata.
	 */
	public static FullFlowMetadata convert(FlowMetadata flowMetadata) {

		// for each node, 
		// 	for each intermediate field, add to unique, and make fixup of stuff.
		List<IntermediateField> uniqueFields = new ArrayList<>();
		// Deduplication uses IntermediateField equals/hashCode, so equal fields share one index.
		HashMap<IntermediateField, Integer> seenFields = new HashMap<>();
		Map<String, FlowNodeMetadata> nodeMetadataMap = new HashMap<>();

		for (Map.Entry<String, NodeMetadata> entry : flowMetadata.nodeMetadata.entrySet()) {
			FlowNodeMetadata currFlowNodeMetadata = convertNode(entry.getValue(), uniqueFields, seenFields);
			nodeMetadataMap.put(entry.getKey(), currFlowNodeMetadata);
        }

        return new FullFlowMetadata()
        			.setIntermediateFields(uniqueFields)
        			.setNodeToSchema(nodeMetadataMap);
	}


	// for the one node that is passed in, find and return the hydrated version of it's data with no duplicate fields. 
	private static FlowNodeMetadata convertNode(NodeMetadata nodeMetadata, List<IntermediateField> uniqueFields, HashMap<IntermediateField, Integer> seenFields) {

		// first do the outputFields, then do unchangedField, then do selection dependent ones.
		Map<String, List<Integer>> fieldIndexes = new HashMap<>();
		// outputIntermediateFields and unchangedFields must be non-null, because keySet() is
		// called on them directly.
		for(String namespace: nodeMetadata.outputIntermediateFields.keySet()) {
			List<IntermediateField> fields = nodeMetadata.outputIntermediateFields.get(namespace);
			List<Integer> indexes = convertFieldList(fields, uniqueFields, seenFields);
			fieldIndexes.put(namespace, indexes);	
		}
		Map<String, List<Integer>> unchangedFieldIndexes = new HashMap<>();
		for(String namespace: nodeMetadata.unchangedFields.keySet()) {
			List<IntermediateField> unchangedFields = nodeMetadata.unchangedFields.get(namespace);
			List<Integer> indexes = convertFieldList(unchangedFields, uniqueFields, seenFields);
			unchangedFieldIndexes.put(namespace, indexes);	
		}

		// Stays null when the source map is null, so "absent" remains distinct from "empty".
		Map<String, List<Integer>> selectionDependentFieldIndexes = null;
		if (nodeMetadata.selectionDependentOutputFields != null) {
			selectionDependentFieldIndexes = new HashMap<>();
			for(String namespace: nodeMetadata.selectionDependentOutputFields.keySet()) {
				List<IntermediateField> fields = nodeMetadata.selectionDependentOutputFields.get(namespace);
				List<Integer> indexes = convertFieldList(fields, uniqueFields, seenFields);
				selectionDependentFieldIndexes.put(namespace, indexes);	
			}
		}


		return new FlowNodeMetadata()
				.setHash(nodeMetadata.hash)
				.setOutputIntermediateFields(fieldIndexes)
				.setUnchangedFields(unchangedFieldIndexes)
				.setPrevious(nodeMetadata.previous)
				// TODO: convert implied expression!
				.setImpliedExpression(nodeMetadata.impliedExpression)
				.setFieldDependencies(nodeMetadata.fieldDependencies)
				.setSelectionDependentOutputFields(selectionDependentFieldIndexes)
				.setImpliedAttributes(nodeMetadata.impliedAttributes);
	}


	/**
	 * Maps each field to its index in uniqueFields and appends fields not seen before. With
	 * uniqueFields [a,b] and currFields [b,c,b], the output is [1,2,1] and uniqueFields becomes
	 * [a,b,c]. currFields must be non-null.
	 */
	private static List<Integer> convertFieldList(List<IntermediateField> currFields, List<IntermediateField> uniqueFields, HashMap<IntermediateField, Integer> seenFields){

		List<Integer> output = new ArrayList<Integer>(currFields.size());
		for(IntermediateField field: currFields) {
			Integer index = seenFields.get(field);
			if(index == null) {
				// The size is read before add, so the index is the new field's position.
				index = uniqueFields.size();
				uniqueFields.add(field);
				seenFields.put(field, index);
			}
			output.add(index);
		}
		return output;
	}

};
