package com.zenrano.xcommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The user interface terms of one language, read from {@code terms_<language>.properties} on the
 * class path. A term may hold placeholders {0}, {1}... that getTerm fills with its arguments;
 * an argument that is itself a term key is replaced by that term. An unknown key is returned as is.
 */
public class CLocalization {

	private final String language;
	private final Properties terms = new Properties();

	public CLocalization(String language) {
		this.language = language;
		try (InputStream in = CLocalization.class.getResourceAsStream("/terms_" + language + ".properties")) {
			if (in != null) terms.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.err.println("couldn't load the terms of " + language + ": " + e.getMessage());
		}
	}

	public String getLanguage() {
		return language;
	}

	/** All the terms (key -&gt; term). */
	public Properties getTerms() {
		return terms;
	}

	public boolean hasTerm(String key) {
		return terms.containsKey(key);
	}

	public String getTerm(String key, String... args) {
		String term = terms.getProperty(key, key);
		for (int i = 0; i < args.length; i++) {
			String arg = args[i] == null ? "" : terms.getProperty(args[i], args[i]);
			term = term.replace("{" + i + "}", arg);
		}
		return term;
	}
}
