/*
 * Tags elements with their document feature id, kept at runtime for reflective lookup.
 */
package com.vallalor.loom.doc.versioning;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializeWithDocumentFeature {
  /**
   * @return Represented DocumentFeature id.
   */
  String id();
}
