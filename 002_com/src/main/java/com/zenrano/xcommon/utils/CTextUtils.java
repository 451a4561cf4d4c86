package com.zenrano.xcommon.utils;

/** Escaping for JSON, XML attributes and regular expressions. */
public class CTextUtils {

	public static String escapeJsonValue(String value) {
		if (value == null) return "";
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String escapeAttributeString(String value) {
		if (value == null) return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public static String unescapeAttributeString(String value) {
		if (value == null) return null;
		return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

	/** Backslashes every regular expression character, so that the value stands for itself in a pattern and in a replacement. */
	public static String escapeStringforRegex(String value) {
		if (value == null) return "";
		return value.replaceAll("([\\\\^$.|?*+()\\[\\]{}])", "\\\\$1");
	}

	/** The first {@code length} characters. */
	public static String left(String value, int length) {
		if (value == null) return null;
		return value.length() <= length ? value : value.substring(0, length);
	}

	/** Characters a name may not hold (path separators, quotes, control characters) become '_'. */
	public static String replaceForbiddenCharacters(String value) {
		if (value == null) return null;
		return value.replaceAll("[\\\\/\"<>|\\p{Cntrl}]", "_");
	}

	/** An XML attribute name from free text: characters not allowed in a name become '_'. */
	public static String encodeAttributeName(String name) {
		String encoded = name.replaceAll("[^A-Za-z0-9_.\\-]", "_");
		return encoded.isEmpty() || !Character.isLetter(encoded.charAt(0)) && encoded.charAt(0) != '_' ? "_" + encoded : encoded;
	}
}
