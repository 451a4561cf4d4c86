package com.elverel.maestro.logicalQuery.instance;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.xmlSerializer.XmlFormatter;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * LogicalQuery extends element and uses fields to store the values.
 * Root node of LogicalQuery tree
 */
public class LogicalQuery extends Element {

	private final Selects m_selects; // Select statement information
	private final LogicalOperator m_logicalOp; // Root logical operator of the query

	/**
	 * Constructs an element with given hash value.
	 */
	public LogicalQuery(int hash, Selects selects, LogicalOperator logicalOp) {
		super(hash);
		this.m_selects = selects;
		this.m_logicalOp = logicalOp;
	}

	/**
	 * Returns the root operator typed as Element, so callers that need a LogicalOperator must
	 * cast.
	 */
	public Element getLogicalOp() {
		return m_logicalOp;
	}
	public Selects getSelects() {
		return m_selects;
	}
	
	/**
	 * Selects comes before the root operator. Either is left out when null, so the deque holds
	 * zero to two entries.
	 */
	@Override
	public Deque<Element> children() {
		final Deque<Element> result = new ArrayDeque<Element>();
		if (null != m_selects) {
			result.add(m_selects);
		}
		if (null != m_logicalOp) {
			result.add(m_logicalOp);
		}
		return result;
	}

	@Override
	public void startXmlSerialization(XmlFormatter xmlFormatter) {
		// This is the root tag of the serialized tree.
		xmlFormatter.append("<logical-query>");
	}

	@Override
	public void endXmlSerialization(XmlFormatter xmlFormatter) {
		// end tag, nothing else needed
		xmlFormatter.append("</logical-query>");
	}
}
