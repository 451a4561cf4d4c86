package com.vallalor.loom.lang.api.utils;

import java.math.BigInteger;
import java.util.Set;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Class containing utility methods making it easier to work with column names.
 */
public class ColumnNameUtils {

	/**
	 * Splits a name such as "Sales-12" into prefix "Sales" and suffix 12. Names without a trailing
	 * all-digit part after the last '-' keep the whole name as the prefix.
	 */
	private static class ComponentizedColumnName {
		private static final BigInteger BIG_INTEGER_ONE = new BigInteger("1");
		private String stringPrefix;
		private BigInteger numericSuffix;
		private boolean hasSuffix;

		public ComponentizedColumnName(String columnName) {
			this.stringPrefix = columnName;
			this.numericSuffix = new BigInteger("0");
			this.hasSuffix = false;

			int lastDashIdx = columnName.lastIndexOf('-');
			// A dash in last position, as in "Sales-", leaves an empty suffix, so no split is
			// made.
			if(lastDashIdx >= 0 && lastDashIdx < (columnName.length() - 1)) {
				String originalNumericSuffix = columnName.substring(lastDashIdx + 1);
				if(!originalNumericSuffix.isEmpty() && NumberUtils.isDigits(originalNumericSuffix)) {
					this.stringPrefix = columnName.substring(0, lastDashIdx);
					// BigInteger keeps very long digit runs from overflowing, such as
					// "col-99999999999999999999".
					this.numericSuffix = new BigInteger(originalNumericSuffix);
					this.hasSuffix = true;
				}
			}
		}

		/**
		 * A name with no suffix starts at 0, so the first increment turns "Sales" into "Sales-1".
		 */
		public void incrementSuffix() {
			this.numericSuffix = this.numericSuffix.add(BIG_INTEGER_ONE);
			this.hasSuffix = true;
		}

		@Override
		public String toString() {
			return this.hasSuffix ? (this.stringPrefix + '-' + this.numericSuffix) : this.stringPrefix;
		}
	}

	/**
	 * Static method used for uniquifying the passed in column name.
	 * @param fieldName original name of the field
	 * @param existingFieldNames current set of field names
	 * @return the uniquified field name
	 */
	public static String uniquifyColumnName(String fieldName, Set<String> existingFieldNames) {
		// Counts up from the name's own suffix until the name is free. If "Sales" and "Sales-1"
		// exist, the result is "Sales-2"; if "Sales-5" exists, it is "Sales-6". The set is only
		// read, never updated.
		if(!existingFieldNames.contains(fieldName)) {
			return fieldName;
		}
		ComponentizedColumnName componentizedColumnName = new ComponentizedColumnName(fieldName);
		while(existingFieldNames.contains(componentizedColumnName.toString())) {
			componentizedColumnName.incrementSuffix();
		}
		return componentizedColumnName.toString();
	}
}
