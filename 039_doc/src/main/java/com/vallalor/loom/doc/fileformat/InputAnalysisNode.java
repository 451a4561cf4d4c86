/*
 * Declares no methods; types implement it only as a marker.
 */
package com.vallalor.loom.doc.fileformat;

public interface InputAnalysisNode {
}
