/*
 * Holds one id; toString gives its decimal text, e.g. 42.
 */
package com.zenrano.xcommon.type.descriptor;

public class CIdDescriptor extends CDescriptor {

	public int id;

	public CIdDescriptor(int id) {
		this.id = id;
	}

	public String toString() {
		return "" + id;
	}
}
