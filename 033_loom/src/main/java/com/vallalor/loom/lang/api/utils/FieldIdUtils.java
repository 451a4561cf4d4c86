package com.vallalor.loom.lang.api.utils;

/**
 * Implements the various field id generation functionality.
 */
public class FieldIdUtils {

	/**
	 * Generate the field id given the node id and the field name.
	 */
	public static String generateFieldId(String nodeId, String fieldName) {
		// The parts are joined with '-', which can collide: node "a-b" with field "c" and node "a"
		// with field "b-c" both give "a-b-c".
		return String.format("%s-%s", nodeId, fieldName);
	}

	/**
	 * Generate the field id given the inputFieldId and current node id.
	 */
	public static String generateFieldIdForSuperNode(String inputFieldId, String currentNodeId) {
		return String.format("%s-%s", inputFieldId, currentNodeId);
	}

	/**
	 * Generate the field id given the inputFieldId, current node id and the field name.
	 */
	public static String generateFieldIdForSuperNodeWithName(String inputFieldId, String currentNodeId, String fieldName) {
		return String.format("%s-%s-%s", inputFieldId, currentNodeId, fieldName);
	}
}
