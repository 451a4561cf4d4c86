/*
 * Mutable holder of a configuration's id, name and content text. The content is parsed into an XML
 * DOM node only when getContentNode is asked for it. Unlike the category, agent and instance
 * values, each field can be changed after construction through setters.
 */
package com.zenrano.xstudio_agent.run_common.category;

import com.zenrano.xcommon.CXmlDocumentFactory;

import org.w3c.dom.Node;

public class CConf
	{
	private int configurationId;
	private String configurationName;
	private String configurationContent;
	
	/**
	 * Starts with id -1 and null name and content, so the setters must fill it in before it is
	 * used.
	 */
	public CConf ()
		{
		this (-1, null, null);
		} 
	
	/**
	 * Content stays null until setConfigurationContent supplies it.
	 */
	public CConf (int newConfigurationId, String newConfigurationName)
		{
		this (newConfigurationId, newConfigurationName, null);
		} 
	
	public CConf (int newConfigurationId, String newConfigurationName, String newConfigurationContent)
		{
		configurationId = newConfigurationId;
		configurationName = newConfigurationName;
		configurationContent = newConfigurationContent;
		}

	/**
	 * Passes the stored content to CXmlDocumentFactory.createXMLDoc on every call and returns the
	 * first child of the result. Content set later through the setter therefore changes what later
	 * calls return.
	 */
	public Node getContentNode ()
		{
		return CXmlDocumentFactory.createXMLDoc (configurationContent).getFirstChild();
		}
	
	public String getConfigurationContent () { return configurationContent; }
	public int getConfigurationId() { return configurationId; }
	public String getConfigurationName() { return configurationName; }
	
	public void setConfigurationId (int newConfigurationId) { configurationId = newConfigurationId; }
	public void setConfigurationName (String newConfigurationName) { configurationName = newConfigurationName; }
	public void setConfigurationContent (String newConfigurationContent) { configurationContent = newConfigurationContent; }
	
	public String toString()
		{
		return "configuration " + configurationId + "/" + configurationName + "/" + configurationContent;
		}
	}
