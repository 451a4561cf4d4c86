/*
 * Run modes that RunToSuperNode accepts for a super-node target.
 */
package com.vallalor.loom.lang.api.runto;

public enum SuperNodeRunMode {
  toBeforeAnnotation,
  toAfterAnnotation,
  toAction,
  actionOnly;
}
