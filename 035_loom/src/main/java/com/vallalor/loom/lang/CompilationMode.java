/*
 * Declares seven compilation modes as plain constants with no fields or behavior.
 */
package com.vallalor.loom.lang;

public enum CompilationMode {
	Debug,
	Live,
	Batch,
	Incremental,
	OldDebug,
	Hybrid,
	Destination,
}
