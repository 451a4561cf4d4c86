/*
 * Trace switches and fixed prefixes that callers pass in pairs to CTraceUtils.trace, for example
 * LOG_MAINFRAME with LOG_MAINFRAME_LABEL; every switch here is a compile-time true.
 */
package com.zenrano.xstudio_agent;

import com.zenrano.xcommon.IConstantsLog;

public interface IAgentConstantsLogSettings extends IConstantsLog
{
	//trace switches
	public static final boolean LOG_SQLQUERYENGINE = true;
	/**
	 * Each switch here has a matching _LABEL constant below, and callers pass the two together.
	 */
	public static final boolean LOG_MAIN = true;
	public static final boolean LOG_THREADUTILS = true;
	public static final boolean LOG_SESSIONFACTORY = true;
	public static final boolean LOG_CATEGORYSESSION = true;
	public static final boolean LOG_CATEGORYSESSIONDATA = true;
	public static final boolean LOG_CATEGORYSESSIONTHREAD = true;
	public static final boolean LOG_MONITORINGTHREAD = true;
	public static final boolean LOG_SETTINGS_SCREEN = true;
	public static final boolean LOG_MAINFRAME = true;
	public static final boolean LOG_IMAGELOADER = true;
	public static final boolean LOG_SNMP_MANAGER = true;
	public static final boolean LOG_SUBAGENT = true;
	//trace label
	public static final String LOG_SQLQUERYENGINE_LABEL ="[sql query eng ]  ";
	public static final String LOG_MAIN_LABEL           ="[main          ]  ";

	public static final String LOG_THREADUTILS_LABEL    ="[thread utils  ]  ";
	public static final String LOG_SESSIONFACTORY_LABEL ="[sess fact     ]  ";
	public static final String LOG_CATEGORYSESSION_LABEL="[cat sess      ]  ";
	public static final String LOG_CATEGORYSESSIONDATA_LABEL="[cat sess data ]  ";
	public static final String LOG_SETTINGS_SCREEN_LABEL="[setting screen]  ";
	/**
	 * Thread labels use # instead of brackets, as does the literal prefix in
	 * CThreadKeepAliveAgent.
	 */
	public static final String LOG_CATEGORYSESSIONTHREAD_LABEL="#cat ses thread#  ";
	public static final String LOG_MONITORINGTHREAD_LABEL="#montrng thread#  ";
	public static final String LOG_MAINFRAME_LABEL     = "[mainframe     ]  ";
	public static final String LOG_IMAGELOADER_LABEL   = "[image Loader  ]  ";
	public static final String LOG_SNMP_MANAGER_LABEL  = "[snmp manager  ]  ";
	public static final String LOG_SUBAGENT_LABEL      = "[sub agent     ]  ";
}
