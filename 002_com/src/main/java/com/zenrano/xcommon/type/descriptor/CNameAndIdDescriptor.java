/*
 * Name and id in that order; toString gives name/id, the reverse of CIdAndNameDescriptor's
 * id/name.
 */
package com.zenrano.xcommon.type.descriptor;

public class CNameAndIdDescriptor extends CDescriptor {

	public String name;
	public int id;

	public CNameAndIdDescriptor(String name, int id) {
		this.name = name;
		this.id = id;
	}

	public String toString() {
		return name + "/" + id;
	}
}
