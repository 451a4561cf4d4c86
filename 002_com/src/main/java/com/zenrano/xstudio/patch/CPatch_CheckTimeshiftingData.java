/*
 * Holds SQL templates that check and repair tagged revision data. Placeholders such as
 * #table_name# and #reference_field_id# must be replaced before a template runs. Related tables
 * are named by adding _data, _case_data or _data_tag to the table name. Most templates come as a
 * plain form that reaches data through #table_name#_data and a case form that goes through
 * #table_name#_case_data. Together they delete rows without data, find items tagged 10 more than
 * once, delete tag 10 rows, list each item's latest-revision tag, and add tag 10 where the latest
 * revision lacks it.
 */
package com.zenrano.xstudio.patch;

import acme.AcmeMarker;

public class CPatch_CheckTimeshiftingData implements AcmeMarker
{
	/**
	 * The LEFT JOIN leaves data_id NULL for rows of #table_name# that have no data row, and those
	 * ids are deleted. The inner SELECT is wrapped in the derived table tmp, so the id list is
	 * built apart from the table it deletes from.
	 */
	String deleteOrphanDataSql =
		"DELETE FROM #table_name# WHERE #reference_field_id# IN" +
		"   (" +
		"   SELECT * FROM" +
		"      (" +
		"      SELECT #table_name#.#reference_field_id#" +
		"      FROM #table_name# LEFT JOIN #table_name#_data ON #table_name#.#reference_field_id#=#table_name#_data.#reference_field_id#" +
		"      WHERE data_id IS NULL" +
		"      ) tmp" +
		"   )";
	/**
	 * Same orphan delete, but it looks for matches in #table_name#_case_data rather than
	 * #table_name#_data.
	 */
	String deleteOrphanCaseDataSql =
		"DELETE FROM #table_name# WHERE #reference_field_id# IN" +
		"   (" +
		"   SELECT * FROM" +
		"      (" +
		"      SELECT #table_name#.#reference_field_id#" +
		"      FROM #table_name# LEFT JOIN #table_name#_case_data ON #table_name#.#reference_field_id#=#table_name#_case_data.#reference_field_id#" +
		"      WHERE data_id IS NULL" +
		"      ) tmp" +
		"   ) ";
	/**
	 * Counts tag 10 rows per item across all of its data rows, and HAVING keeps only counts above
	 * one; an item whose revisions 1 and 2 both carry tag 10 yields a count of 2.
	 * #reference_field_name# also appears in GROUP BY, so it must name a column of the joined
	 * tables.
	 */
	String countDuplicateTagsSql =
		"SELECT #table_name#.#reference_field_id#, COUNT(*)" +
		" FROM #table_name#, #table_name#_data, #table_name#_data_tag" +
		" WHERE #table_name#.#reference_field_id#=#table_name#_data.#reference_field_id#" +
		" AND #table_name#_data.data_id=#table_name#_data_tag.data_id" +
		" AND #table_name#_data_tag.tag_id=10" +
		" GROUP BY #table_name#.#reference_field_id#, #reference_field_name#" +
		" HAVING COUNT(*) > 1";
	/**
	 * Case form of the duplicate count, which reaches the data rows through
	 * #table_name#_case_data.
	 */
	String countDuplicateCaseTagsSql =
		"SELECT #table_name#.#reference_field_id#, COUNT(*)" +
		" FROM #table_name#, #table_name#_case_data, #table_name#_data, #table_name#_data_tag" +
		" WHERE #table_name#.#reference_field_id#=#table_name#_case_data.#reference_field_id#" +
		" AND #table_name#_case_data.data_id=#table_name#_data.data_id" +
		" AND #table_name#_data.data_id=#table_name#_data_tag.data_id" +
		" AND #table_name#_data_tag.tag_id=10" +
		" GROUP BY #table_name#.#reference_field_id#, #reference_field_name#" +
		" HAVING COUNT(*) > 1";
	/**
	 * #reference_field_ids# is inserted as a whole WHERE condition, not a value list. Only tag 10
	 * rows are removed, and other tags on the same data rows are kept.
	 */
	String deleteDataTagsSql =
		"DELETE FROM #table_name#_data_tag WHERE data_id IN" +
		" (" +
		"   SELECT data_id " +
		"   FROM #table_name#_data" +
		"    WHERE #reference_field_ids#" +
		" ) AND tag_id=10 ";
	/**
	 * Case form, which takes data_id values from #table_name#_case_data.
	 */
	String deleteCaseDataTagsSql =
		"DELETE FROM #table_name#_data_tag WHERE data_id IN" +
		" (" +
		"   SELECT data_id " +
		"   FROM #table_name#_case_data" +
		"    WHERE #reference_field_ids#" +
		" ) AND tag_id=10 ";
	/**
	 * tmp1 finds each item's highest revision, and tmp2 keeps that revision's data row only when
	 * it carries tag 10. The LEFT JOIN keeps every item and gives tag_id NULL when the latest
	 * revision is untagged. For example, revision 1 tagged and revision 2 untagged yields NULL,
	 * since only revision 2 is looked at.
	 */
	String latestTagsSql =
		"SELECT #table_name#.#reference_field_id#, tmp2.tag_id FROM #table_name# LEFT JOIN" +
		"    (" +
		"    SELECT #table_name#_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
		"    FROM #table_name#_data, #table_name#_data_tag," +
		"        (" +
		"        SELECT #reference_field_id#, MAX(revision) AS rev" +
		"        FROM #table_name#_data" +
		"        GROUP BY #reference_field_id#" +
		"        ) tmp1" +
		"    WHERE #table_name#_data.#reference_field_id#=tmp1.#reference_field_id#" +
		"    AND #table_name#_data.revision=tmp1.rev" +
		"    AND #table_name#_data.data_id=#table_name#_data_tag.data_id" +
		"    AND tag_id=10" +
		"    ) tmp2 ON #table_name#.#reference_field_id#=tmp2.#reference_field_id#";
	/**
	 * Case form: the highest revision comes from joining _case_data to _data, and the final WHERE
	 * keeps only rows with reusable=0.
	 */
	String latestCaseTagsSql =
		"SELECT #table_name#.#reference_field_id#, tmp2.tag_id FROM #table_name# LEFT JOIN" +
		"    (" +
		"    SELECT #table_name#_case_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
		"    FROM #table_name#_data, #table_name#_case_data, #table_name#_data_tag," +
		"        (" +
		"        SELECT #table_name#_case_data.#reference_field_id#, MAX(revision) AS rev" +
		"        FROM #table_name#_case_data, #table_name#_data" +
		"        WHERE #table_name#_case_data.data_id = #table_name#_data.data_id" +
		"        GROUP BY #reference_field_id#" +
		"        ) tmp1" +
		"    WHERE #table_name#_case_data.data_id=#table_name#_data.data_id" +
		"    AND #table_name#_case_data.#reference_field_id#=tmp1.#reference_field_id#" +
		"    AND #table_name#_data.revision=tmp1.rev" +
		"    AND #table_name#_data.data_id=#table_name#_data_tag.data_id" +
		"    AND tag_id=10" +
		"    ) tmp2 ON #table_name#.#reference_field_id#=tmp2.#reference_field_id# WHERE reusable=0";
	/**
	 * tmp4 holds the items whose latest revision lacks tag 10, and tmp5 holds each item's
	 * latest-revision data rows. Joining them gives the data_id that receives a new (data_id,
	 * '10') row. No column list is given, so _data_tag must take exactly those two values in that
	 * order. Items with no data rows appear in tmp4 but not in tmp5, so they get nothing inserted.
	 */
	String insertUntaggedDataTagSql =
		"INSERT INTO #table_name#_data_tag SELECT tmp5.data_id, '10' FROM" +
		" (" +
		"    SELECT #table_name#.#reference_field_id#" +
		"    FROM #table_name# LEFT JOIN" +
		"        (" +
		"        SELECT #table_name#_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
		"        FROM #table_name#_data, #table_name#_data_tag," +
		"         (" +
		"        SELECT #reference_field_id#, MAX(revision) AS rev" +
		"        FROM #table_name#_data" +
		"        GROUP BY #reference_field_id#" +
		"        ) tmp1" +
		"       WHERE #table_name#_data.#reference_field_id#=tmp1.#reference_field_id#" +
		"        AND #table_name#_data.revision=tmp1.rev" +
		"        AND #table_name#_data.data_id=#table_name#_data_tag.data_id" +
		"        AND tag_id=10" +
		"       ) tmp2" +
		"     ON #table_name#.#reference_field_id#=tmp2.#reference_field_id#" +
		"    WHERE tmp2.tag_id IS NULL" +
		" ) tmp4 ," +
		"(" +
		"    SELECT #table_name#_data.#reference_field_id#, #table_name#_data.data_id" +
		"    FROM #table_name#_data," +
		"    \t(" +
		"    \tSELECT #reference_field_id#, MAX(revision) AS rev" +
		"    \tFROM #table_name#_data" +
		"    \tGROUP BY #reference_field_id#" +
		"    \t) tmp10" +
		"    WHERE #table_name#_data.#reference_field_id#=tmp10.#reference_field_id#" +
		"    AND #table_name#_data.revision=tmp10.rev" +
		" ) tmp5" +
		" WHERE tmp4.#reference_field_id#=tmp5.#reference_field_id# ";
	/**
	 * Case form of the insert, with every revision lookup going through _case_data joined to
	 * _data.
	 */
	String insertUntaggedCaseDataTagSql =
		"INSERT INTO #table_name#_data_tag SELECT tmp5.data_id, '10' FROM" +
		" (" +
		"    SELECT #table_name#.#reference_field_id#" +
		"    FROM #table_name# LEFT JOIN" +
		"        (" +
		"        SELECT #table_name#_case_data.#reference_field_id#, #table_name#_data.data_id, tag_id" +
		"        FROM #table_name#_data, #table_name#_case_data, #table_name#_data_tag," +
		"         (" +
		"        SELECT #table_name#_case_data.#reference_field_id#, MAX(revision) AS rev" +
		"        FROM #table_name#_case_data, #table_name#_data" +
		"        WHERE #table_name#_case_data.data_id = #table_name#_data.data_id " +
		"        GROUP BY #reference_field_id#" +
		"        ) tmp1" +
		"       WHERE #table_name#_case_data.data_id=#table_name#_data.data_id" +
		"        AND #table_name#_case_data.#reference_field_id#=tmp1.#reference_field_id#" +
		"        AND #table_name#_data.revision=tmp1.rev" +
		"        AND #table_name#_data.data_id=#table_name#_data_tag.data_id" +
		"        AND tag_id=10" +
		"       ) tmp2" +
		"     ON #table_name#.#reference_field_id#=tmp2.#reference_field_id#" +
		"    WHERE tmp2.tag_id IS NULL" +
		" ) tmp4 ," +
		"(" +
		"    SELECT #table_name#_case_data.#reference_field_id#, #table_name#_data.data_id" +
		"    FROM #table_name#_data, #table_name#_case_data," +
		"    \t(" +
		"    \tSELECT #table_name#_case_data.#reference_field_id#, MAX(revision) AS rev" +
		"    \tFROM #table_name#_case_data, #table_name#_data" +
		"        WHERE #table_name#_case_data.data_id = #table_name#_data.data_id " +		
		"    \tGROUP BY #reference_field_id#" +
		"    \t) tmp10" +
		"    WHERE #table_name#_case_data.data_id=#table_name#_data.data_id" +
		"    AND #table_name#_case_data.#reference_field_id#=tmp10.#reference_field_id#" +
		"    AND #table_name#_data.revision=tmp10.rev" +
		" ) tmp5" +
		" WHERE tmp4.#reference_field_id#=tmp5.#reference_field_id# ";

	StringBuffer buffer;

	public CPatch_CheckTimeshiftingData()
	{
		buffer = new StringBuffer();
	}

}
