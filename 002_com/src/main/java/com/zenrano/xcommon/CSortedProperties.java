/*
 * Sorts a Properties table by the text of its keys whenever it is enumerated. keys() and
 * entrySet() both rebuild that order on every call, so output produced through either route lists
 * keys sorted.
 */
package com.zenrano.xcommon;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/** Properties that are written in the order of their keys. */
public class CSortedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	@Override
	public synchronized Enumeration<Object> keys() {
		Vector<Object> keys = new Vector<Object>(super.keySet());
		// Comparison is character by character, so k.10 sorts before k.2.
		Collections.sort(keys, (a, b) -> a.toString().compareTo(b.toString()));
		return keys.elements();
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		TreeMap<Object, Object> sorted = new TreeMap<Object, Object>((a, b) -> a.toString().compareTo(b.toString()));
		for (Map.Entry<Object, Object> entry : super.entrySet()) sorted.put(entry.getKey(), entry.getValue());
		// Returns a new set in key order, so removing from it leaves the properties unchanged.
		return Collections.synchronizedSet(new LinkedHashSet<Map.Entry<Object, Object>>(sorted.entrySet()));
	}
}
