package com.vallalor.loom.generateRowNumber;

import com.vallalor.loom.common.I18nString;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenerateSourceRowNumber {
	protected static Logger logger = LoggerFactory.getLogger(GenerateSourceRowNumber.class);

	public static final String LOOM_LANG_RESOURCE_BUNDLE = "loomLangResourceBundle";

	/**
	 * If declaredFieldParams is null return default value.
	 *
	 * Check if any of the fields is generated. Return its generated name.
	 *
	 * Otherwise determine a new name from the existing fields named with the source row number name
	 * or with the dashed name followed by a numeric suffix.
	 *
	 * Return the name
	 */
	public static String calculateSourceRowNumberFieldName(List<FieldParameter> declaredFieldParams) {

		// The name is always resolved with the fixed en_US locale, so the result does not vary
		// with the user's locale.
		String sourceRowNumberFieldName = new I18nString(LOOM_LANG_RESOURCE_BUNDLE, "SourceRowNumberFieldName")
				.getString(Locale.US);

		if (declaredFieldParams == null) {
			return sourceRowNumberFieldName;
		}

		// Generated fields whose names start with the base name also match, so numbered variants
		// count as generated.
		List<FieldParameter> generatedRowFieldParameter = getSourceRowNumberFieldParameter(declaredFieldParams);

		boolean hasGeneratedSourceRowNumberName = generatedRowFieldParameter.size() > 0;

		if (hasGeneratedSourceRowNumberName) {
			// The first generated match wins, and its existing name is reused rather than a new
			// one being computed.
			return generatedRowFieldParameter.get(0).getName().getNativeParameter();
		}

		int count = 0;
		int max = 0;

		final String sourceRowNumberWithDash = new I18nString(LOOM_LANG_RESOURCE_BUNDLE, "SourceRowNumberFieldNameWithDash")
													 .getString(Locale.US);
		for (FieldParameter field : declaredFieldParams) {
			final String fieldName = field.getName().getNativeParameter();
			if (fieldName.equals(sourceRowNumberFieldName)) {
				count += 1;
			} else if (fieldName.startsWith(sourceRowNumberWithDash)) {

				// The prefix is used as a regular expression anchored at the start, so the last
				// element is the remainder. For example, "P12" split on "^P" gives ["", "12"].
				String[] sourceRowNumberSuffix = fieldName.split("^" + sourceRowNumberWithDash);
				try {

					// A non-numeric suffix throws here, and that field is neither counted nor used
					// for max.
					Integer current = Integer.parseInt(sourceRowNumberSuffix[sourceRowNumberSuffix.length-1]);

					count += 1;

					if (current > max)
						max = current;

				} catch (NumberFormatException ex) {
					logger.debug("Unable to parse suffix of field {" + fieldName + "} as integer", ex);
				}
			}
		}

		// A single existing [Source Row Number] without numbered variants yields [Source Row Number-1];
		// otherwise the next name continues after the highest numeric suffix.
		if (count == 1 && max == 0) {

			return sourceRowNumberWithDash + "1";

		} else if (count >= 1 && max > 0) {

			max += 1;
			return sourceRowNumberWithDash + max;
		}

		// Reached when no field uses the base name or a parsable numbered variant.
		return sourceRowNumberFieldName;
	}

	private static List<FieldParameter> getSourceRowNumberFieldParameter(List<FieldParameter> declaredFieldParams){

		final String sourceRowNumberFieldName = new I18nString(LOOM_LANG_RESOURCE_BUNDLE,"SourceRowNumberFieldName").
																																										getString(Locale.US);
		return declaredFieldParams.stream().filter((field) -> {

			return field.getIsGenerated() && field.getName().getNativeParameter().startsWith(sourceRowNumberFieldName);

		}).collect(Collectors.toList());
	}
}
