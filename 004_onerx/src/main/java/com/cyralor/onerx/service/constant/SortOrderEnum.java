package com.cyralor.onerx.service.constant;

/***
 * Enum for sort order
 *
 */
public enum SortOrderEnum {

	DESC("DESC"), ASC("ASC");

	/** SQL keyword representing this sort direction. */
	private final String order;

	public String order() { return order; }

	SortOrderEnum(final String order) {
		this.order = order;
	}

	/**
	 * @param order direction name matched case-insensitively
	 * @return the SQL keyword (ASC or DESC), or null for an unknown direction
	 */
	public static String getOrderType(final String order) {
		if (order == null) {
			return null;
		}
		// Returns the stored uppercase keyword, so "asc" gives "ASC". Any other word, such as
		// "ascending", gives null.
		for (SortOrderEnum value : SortOrderEnum.values()) {
			if (value.order().equalsIgnoreCase(order))
				return value.order();
		}
		return null;
	}
}
