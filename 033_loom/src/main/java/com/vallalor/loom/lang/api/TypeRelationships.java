package com.vallalor.loom.lang.api;

/**
 * Relationship between 2 types.
 */
public enum TypeRelationships {
	Disjoint,
	Intersecting,
	Same
}
