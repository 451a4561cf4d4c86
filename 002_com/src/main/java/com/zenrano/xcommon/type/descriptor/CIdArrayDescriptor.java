/*
 * Holds a raw, untyped list of ids; a null list becomes an empty one, so toString prints [], and a
 * given list is stored, not copied.
 */
package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

public class CIdArrayDescriptor extends CDescriptor {

	@SuppressWarnings("rawtypes")
	public ArrayList idArray;

	@SuppressWarnings("rawtypes")
	public CIdArrayDescriptor(ArrayList idArray) {
		this.idArray = idArray != null ? idArray : new ArrayList();
	}

	public String toString() {
		return idArray.toString();
	}
}
