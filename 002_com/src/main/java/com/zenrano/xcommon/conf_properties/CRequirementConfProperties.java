package com.zenrano.xcommon.conf_properties;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.zenrano.xcommon.CSortedProperties;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The properties of requirement.conf: one connector a index ("requirement.selection", "requirement.selection.1", ...),
 * each with the name of the tracker type it connects to ("None" for none).
 */
public class CRequirementConfProperties {

	public static final String SELECTION_KEY = "requirement.selection";

	private CSortedProperties properties;

	public String[] requirementSelection = new String[0];

	public int nbConnectors = 0;

	/** Reads the file; getProperties() is null when it can't be read. */
	public CRequirementConfProperties(String filePath) {
		CTraceUtils.trace((short) 3, (short) 3, true, "[properties    ]  ", "parsing " + filePath + " file...");
		try (InputStream in = new FileInputStream(filePath)) {
			properties = new CSortedProperties();
			properties.load(in);
			loadConnectors();
		} catch (IOException e) {
			properties = null;
			CTraceUtils.trace((short) 1, (short) 3, true, "[properties    ]  ", "property file " + filePath + " not found !!!");
		}
	}

	public CRequirementConfProperties(CSortedProperties properties) {
		this.properties = properties;
		loadConnectors();
	}

	private void loadConnectors() {
		nbConnectors = 0;
		while (nbConnectors < 64 && properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(SELECTION_KEY, nbConnectors)) != null) nbConnectors++;
		requirementSelection = new String[nbConnectors];
		for (int i = 0; i < nbConnectors; i++) requirementSelection[i] = properties.getProperty(CConfPropertiesUtils.getIndexedPropertyName(SELECTION_KEY, i)).trim();
	}

	public CSortedProperties getProperties() {
		return properties;
	}

	/** At least one connector is declared. */
	public boolean isValid() {
		return properties != null && nbConnectors > 0;
	}
}
