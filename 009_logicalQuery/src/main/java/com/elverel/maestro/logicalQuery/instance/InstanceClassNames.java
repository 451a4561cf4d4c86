/*
 * Maps each instance class kind to a string name and back again. value() gives the string stored
 * for a constant, and fromValue() scans all constants for an exact match. The strings are written
 * like Java class names, e.g. FUN_CALL_EXPRESSION holds FunCallExpression.
 */
package com.elverel.maestro.logicalQuery.instance;

public enum InstanceClassNames {
	AGGREGATE("Aggregate"),
	AGGREGATE_COLUMN("AggregateColumn"),
	ANALYTICS("Analytics"),
	BINDING("Binding"),
	CASE_EXPRESSION("CaseExpression"),
	COLS("Cols"),
	COLS_MAPPING("ColsMapping"),
	COLUMN_METADATA_COLLATION("ColumnMetadataCollation"),
	COLUMN_METADATA_GENERIC_RECORD("ColumnMetadataGenericRecord"),
	COLUMN_METADATA_RECORD_LIST("ColumnMetadataRecordList"),
	COLUMNS("Columns"),
	CONDITION("Condition"),
	CONDITION_LIST("ConditionList"),
	DEFAULT_VALUE("DefaultValue"),
	DICTIONARY("Dictionary"),
	DICTIONARY_BINDING("DictionaryBinding"),
	DOMAIN("Domain"),
	FIELDS("Fields"),
	FIELD_VALUE_PAIR("FieldValuePair"),
	FRAME("Frame"),
	FUN_CALL_EXPRESSION("FunCallExpression"),
	IDENTIFIER_EXPRESSION("IdentifierExpression"),
	IMPORTS("Imports"),
	INDICES("Indices"),
	JOIN("Join"),
	LIST_OF_BINDINGS("ListOfBindings"),
	LIST_OF_DICTIONARY_BINDINGS("ListOfDictionaryBindings"),
	LIST_OF_FIELD_VALUE_PAIR("ListOfFieldValuePair"),
	LITERAL_EXPRESSION("LiteralExpression"),
	LOGICAL_QUERY("LogicalQuery"),
	LOOKUP_EXPRESSION("LookupExpression"),
	ORDER("Order"),
	ORDER_BYS("OrderBys"),
	ORDER_BYS_EXPRESSION("OrderBysExpression"),
	OUTPUT_VALUE("OutputValue"),
	OVER_EXPRESSION("OverExpression"),
	PARTITION_BYS("PartitionBys"),
	PIVOT_COLUMN("PivotColumn"),
	PREDICATE("Predicate"),
	PROJECT("Project"),
	REFERENCE_EXPRESSION("ReferenceExpression"),
	REFERENCE_OPERATOR("ReferenceOperator"),
	RELATE("Relate"),
	RELATE_RELATION("RelateRelation"),
	RELATE_RELATION_TYPE("RelateRelationType"),
	RELATE_RELATION_TYPE_SCHEMA("RelateRelationTypeSchema"),
	RELATE_RELATION_TYPE_SCHEMA_FIELD("RelateRelationTypeSchemaField"),
	SCHEMA("Schema"),
	SELECT("Select"),
	SELECTS("Selects"),
	TOP("Top"),
	TOP_N("TopN"),
	TUPLE_LIST("TupleList"),
	TUPLES("Tuples"),
	UNION("Union"),
	UNPIVOT("Unpivot"),
	VALUES_TO_COLUMNS("ValuesToColumns"),
	VALUES_TO_COLUMNS_GROUP_BYS("ValuesToColumnsGroupBys");
	
	/**
	 * Set once in the constructor and never changed, so each constant always reports the same
	 * name.
	 */
	private final String m_value;

	InstanceClassNames(String v) {
		m_value = v;
	}

	public String value() {
		return m_value;
	}

	/**
	 * Matching is case-sensitive and linear over all constants: "Join" returns JOIN, but "join" or
	 * null throws IllegalArgumentException, whose message is the given string, or null.
	 */
	public static InstanceClassNames fromValue(String v) {
		if (v != null) {
			for (InstanceClassNames c : InstanceClassNames.values()) {
				if (c.m_value.equals(v)) {
					return c;
				}
			}
		}
		throw new IllegalArgumentException(v);
	}
}
