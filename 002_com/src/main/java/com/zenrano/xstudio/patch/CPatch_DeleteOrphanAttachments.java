/*
 * Finds [img]…[/img] tags in text and takes the attachment id before the first underscore inside
 * each tag. Each id goes into the caller's vector, and a key "FL_<id>" goes into attachmentKeys;
 * neither gets duplicates. Two arrays pair table names with key prefixes by index, such as
 * table_folder with FL_.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;

import java.util.Vector;

public class CPatch_DeleteOrphanAttachments implements AcmeMarker
{
	/**
	 * Entry i here pairs with entry i of tablePrefixes, and both arrays have 17 entries, so new
	 * entries must go at the same position in each.
	 */
	final static String tableNames[] = new String[]{
		"table_asset",
		"table_camp",
		"table_case",
		"table_category",
		"table_company",
		"table_def_int",
		"table_exec",
		"table_expl",
		"table_folder",
		"table_project",
		"table_req_int",
		"table_sess",
		"table_spec",
		"table_sprint",
		"table_sut",
		"table_task",
		"table_test",
	};
	
	final static String tablePrefixes[] = new String[]{
		"A_",
		"C_",
		"TC_",
		"CT_",
		"CM_",
		"D_",
		"TCE_",
		"ES_",
		"FL_",
		"PR_",
		"R_",
		"CS_",
		"S_",
		"SP_",
		"SU_",
		"TA_",
		"T_",
	};
		
	Vector attachmentKeys;
	StringBuffer buffer;

	public CPatch_DeleteOrphanAttachments()
	{
		buffer = new StringBuffer();
		attachmentKeys = new Vector();
	}
	
	// collects the attachment ids referenced by [img]<id>_<name>[/img] tags, recursively from _ibodyindex
	public void getEmbeddedImagesReferencedIds(String _s, int _ibodyindex, Vector _referencedIds)
	{
		if ((_s == null) || (_s.length() == 0))
		{
			return;
		}
		int tagstart = _s.indexOf("[img]", _ibodyindex);
		int tagend = _s.indexOf("[/img]", _ibodyindex);
		boolean foundtag = true;
		// The tag is accepted only if tagstart+5 <= tagend, which leaves room for "[img]" before
		// the end tag. "[img][/img]" gives start 0 and end 5, so it is accepted with an empty url
		// and no separator.
		if ((tagstart < 0) || (tagend < 0) || (tagstart >= tagend-4))
		{
			foundtag = false;
			// no more [img] tag
		}
		if (foundtag)
		{
			String imgurl = _s.substring(tagstart+"[img]".length(), tagend);
			String header = "";
				// For "12_photo.png" the id "12" is stored as 12, with key "FL_12". A non-numeric
				// prefix throws NumberFormatException and that tag is skipped, but scanning still
				// goes on.
				int separator = imgurl.indexOf("_");
				if (separator >= 0)
				{
					String attachmentId = imgurl.substring(0, separator);
					try
					{
						int lattachment = Integer.parseInt(attachmentId);
						if (!_referencedIds.contains(Integer.valueOf(lattachment)))
						{
							_referencedIds.add(Integer.valueOf(lattachment));
						}
						String key = "FL_" + lattachment;
						if (!attachmentKeys.contains(key))
						{
							attachmentKeys.add(key);
						}
					}
					catch (NumberFormatException e)
					{
					}
				}
			
			// The scan resumes at tagend+4, inside the current "[/img]", so that end tag can't be
			// found again; the recursion stops when fewer than two characters follow it.
			if (tagend+5 < _s.length()-1)
			{
				getEmbeddedImagesReferencedIds(_s, tagend + 4, _referencedIds);
			}
		}
		
		return;
	}

}
