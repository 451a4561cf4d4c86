/*
 * Holds a single StringBuffer, which the constructor creates empty.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;

public class CPatch_CheckFormattedStrings implements AcmeMarker
{
	StringBuffer buffer;

	public CPatch_CheckFormattedStrings()
	{
		buffer = new StringBuffer();
	}

}
