/*
 * Immutable value for a category: a numeric id, a name and a jar name, all set once in the
 * constructor.
 */
package com.zenrano.xstudio_agent.run_common.category;

public class CCategory
	{
	private final int categoryId;
	private final String categoryName;
	private final String jarName;
	
	public CCategory (int newCategoryId, String newCategoryName, String newJarName)
		{
		categoryId = newCategoryId;
		categoryName = newCategoryName;
		jarName = newJarName;
		}
	
	public int getCategoryId() { return categoryId; }
	public String getCategoryName() { return categoryName; }
	public String getJarName() { return jarName; }
	
	/**
	 * Joins the three fields with slashes after the word category, for example id 3, name gui and
	 * jar gui.jar give "category 3/gui/gui.jar".
	 */
	public String toString()
		{
		return "category " + categoryId + "/" + categoryName + "/" + jarName;
		}
	}
