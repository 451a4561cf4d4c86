package com.elverel.maestro.logicalQuery;

import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;
import com.elverel.maestro.logicalQuery.xmlSerializer.IXmlSerializable;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Base type for all logical nodes and expressions.
 *
 */
public abstract class Element implements IXmlSerializable, Comparable
{
	private final int m_hashCode;
	/**
	 * The hash code is fixed at construction, and each new instance is reported to the
	 * serialization metrics under its concrete class's canonical name.
	 */
	protected Element(int hashCode)
	{
		m_hashCode = hashCode;
		QuerySerializationMetrics.reportInstanceCreated(this.getClass().getCanonicalName());
	}		
	
	// Identity is the precomputed hash code.
	@Override
	public int hashCode()
	{
		return m_hashCode;
	}
	@Override
	public boolean equals(Object obj)
	{
		// Equality compares hash codes only, so builders must hash every field that tells
		// instances apart.
		return obj != null && m_hashCode==obj.hashCode();
	}
	@Override
	public int compareTo(Object o)
	{
		// Orders by descending hash code, since the argument's hash is compared against this
		// one's.
		return Integer.compare(o.hashCode(), m_hashCode);
	}
	
	@Override public void endXmlSerialization(XmlFormatter f)
	{
		
	}
	
	/**
	 * Wrapper representation of children nodes.
	 * 
	 */
	public Deque<Element> children()
	{
		// The base element has no children and returns a fresh empty deque on each call.
		return new ArrayDeque<Element>();
	}
}
