package com.elverel.maestro.logicalQuery;

import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;
import com.elverel.maestro.logicalQuery.xmlSerializer.IXmlSerializable;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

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
	
	// The hash code is precomputed by the builders.
	@Override
	public int hashCode()
	{
		return m_hashCode;
	}
	@Override
	public boolean equals(Object obj)
	{
		// Equal hash codes only narrow the match: two values can hash alike, so the node's own
		// fields, which builders hash, decide.
		if (obj == this)
			return true;
		if (obj == null || obj.getClass() != getClass() || m_hashCode != obj.hashCode())
			return false;
		for (Class<?> c = getClass(); c != Element.class; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (!Modifier.isStatic(field.getModifiers()))
				{
					field.setAccessible(true);
					try
					{
						if (!Objects.equals(field.get(this), field.get(obj)))
							return false;
					}
					catch (IllegalAccessException e)
					{
						throw new IllegalStateException(e);
					}
				}
		return true;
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
