/*
 * User exception for a union input that has no inputs. Only the union's name reaches the
 * superclass.
 */
package com.vallalor.loom.exceptions.frontend;

import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.elverel.server.status.reporting.ServerStatusInfo;

import javax.annotation.Nonnull;

public class UnionHaveNoInputs extends LangUserException {
  public UnionHaveNoInputs(@Nonnull ServerStatusInfo serverStatusInfo, LoadInputUnion union) {
    // Calls getName on the union, so a null union throws before the superclass is built.
    super(serverStatusInfo, union.getName());
  }
}
