/*
 * Declares the read-only accessors shared by the MetadataRecord message and its builder. Together
 * they describe one field's remote and local naming, type, aggregation, display and hierarchy
 * settings, and its numeric or string sizing. Extra attributes sit in a map keyed by int.
 */
package com.vallalor.minerva.lqprotobuf;

public interface MetadataRecordOrBuilder
		extends
		com.google.protobuf.MessageOrBuilder {

	/**
	 * Each enum here has two getters: the Value form returns the raw wire number, and the typed
	 * form maps it to a constant.
	 */
	int getFieldClassValue();

	com.vallalor.minerva.lqprotobuf.MetadataRecord.MetadataRecordClass getFieldClass();

	int getRemoteName();

	int getRemoteAlias();

	long getRemoteType();

	int getRemoteAggregationValue();

	com.vallalor.minerva.lqprotobuf.AggType getRemoteAggregation();

	int getLocalName();

	int getLocalizedDefaultCaption();

	int getLocalDataTypeValue();

	com.vallalor.minerva.lqprotobuf.DataType getLocalDataType();

	long getApproximateCount();

	int getServerDisplayOrdinal();

	boolean getHidden();

	boolean getAutoHidden();

	boolean getLayered();

	int getServerCaption();

	int getFamilyName();

	boolean getFieldContainsNulls();

	boolean getTextFieldSpacePaddedSemantics();

	boolean getNeedsCastToLocalType();

	int getNumericPrecision();

	int getNumericScale();

	long getStringCharacterWidth();

	int getCollationName();

	int getHierarchyParentName();

	boolean getIsHierarchyDefaultMember();

	int getHierarchyLevelNumber();

	int getHierarchyLayerNumber();

	int getSemanticRoleStr();

	int getStrNonstandardAttributesCount();

	boolean containsStrNonstandardAttributes(
			int key);

	/**
	 * A deprecated alias that returns the same map as getStrNonstandardAttributesMap.
	 */
	@Deprecated
	java.util.Map<Integer, com.vallalor.minerva.lqprotobuf.DataValue>
	getStrNonstandardAttributes();

	java.util.Map<Integer, com.vallalor.minerva.lqprotobuf.DataValue>
	getStrNonstandardAttributesMap();

	com.vallalor.minerva.lqprotobuf.DataValue getStrNonstandardAttributesOrDefault(
			int key,
			com.vallalor.minerva.lqprotobuf.DataValue defaultValue);

	/**
	 * Throws IllegalArgumentException when the key is absent, while the OrDefault form returns the
	 * supplied default.
	 */
	com.vallalor.minerva.lqprotobuf.DataValue getStrNonstandardAttributesOrThrow(
			int key);

	int getAliasTypesDefined();
}
