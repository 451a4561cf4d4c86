package com.zenrano.xtrigger;

import com.zenrano.xcommon.CConnectionFactory;

/** What triggers share: the connection to the application database (set by CTriggerSqlConnector). */
public class CTriggerGlobals {

	public static CConnectionFactory applicationConnectionFactory;
}
