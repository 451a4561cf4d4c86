package com.zenrano.xcommon.type.descriptor;

import java.util.ArrayList;

/** A named node with the ids under it (a tree folder and its children). */
public class CNameAndIdArrayDescriptor extends CDescriptor {

	public String name;
	@SuppressWarnings("rawtypes")
	public ArrayList idArray;

	@SuppressWarnings("rawtypes")
	public CNameAndIdArrayDescriptor(String name, ArrayList idArray) {
		this.name = name;
		this.idArray = idArray != null ? idArray : new ArrayList();
	}

	public String toString() {
		return name + "/" + idArray;
	}
}
