package com.landetia.ltg.common.calc.geoenv.geomag;

import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.GeoCoordinate;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.immutables.value.Value;
import org.orekit.models.earth.GeoMagneticField;
import org.orekit.models.earth.GeoMagneticModelLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Value.Immutable
public interface WMMGeoMagneticModel extends GeoMagneticModel {

	/**
	 * Logger for the class
	 */
	Logger log = LoggerFactory.getLogger(WMMGeoMagneticModel.class);

	String RESOURCE_ROOT = "geo/magfield";

	/**
	 * Reads the resource "geo/magfield" through the system class loader and treats each line of
	 * its stream as one entry name. Throws IOException when the resource is absent.
	 */
	static List<String> getResourceFiles() throws IOException {
		List<String> filenames = new ArrayList<>();
		try (InputStream in = ClassLoader.getSystemResourceAsStream(RESOURCE_ROOT)) {

			if (in == null) {
				throw new IOException("Input stream from geo resource is null");
			}

			try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
				String resource;

				while ((resource = br.readLine()) != null) {
					filenames.add(resource);
				}
			}
		}
		return filenames;
	}

	/**
	 * Loads all geomagnetic models found under classpath resource directory
	 * "geo/magfield".
	 *
	 * @return list of WMMGeoMagneticModel function objects
	 */
	static List<WMMGeoMagneticModel> loadAllModels() {
		// Any entry that cannot be read or parsed aborts the whole load with
		// IllegalArgumentException, and no partial list is returned. Order follows the resource
		// listing, so callers must sort by epoch.
		List<WMMGeoMagneticModel> out = new LinkedList<>();
		try {
			List<String> resourceFiles = getResourceFiles();
			for (String resource : resourceFiles) {
				out.add(of(RESOURCE_ROOT + "/" + resource));
			}
			return out;
		} catch (IOException | ParseException e) {
			log.error("problem loading geomagnetic model: {}", e.toString());
			throw new IllegalArgumentException("Problem loading geomagnetic model");
		}
	}

	/**
	 * Loads geomagnetic model from a given resource file.
	 *
	 * @param resource full resource path to load the model from
	 * @return WMMGeoMagneticModel function object
	 * @throws IOException
	 * @throws ParseException
	 */
	static WMMGeoMagneticModel of(String resource) throws IOException, ParseException {
		GeoMagneticModelLoader loader = new GeoMagneticModelLoader();
		// Only the first model in the file is used. A file without models throws
		// IllegalArgumentException.
		try (InputStream in = ClassLoader.getSystemResourceAsStream(resource)) {
			loader.loadData(in, "");
		}
		GeoMagneticField model = loader.getModels().stream().findFirst()
				.orElseThrow(() -> new IllegalArgumentException("No first model found"));

		log.info("Loaded geomagnetic model={} valid from={} valid to={} epoch={}", model.getModelName(),
				model.validFrom(), model.validTo(), model.getEpoch());

		// Rejects files whose model name does not start with "WMM".
		if (!model.getModelName().startsWith("WMM"))
			throw new IllegalArgumentException("WMM model not found: " + model.getModelName());

		// The decimal epoch year is raised by 0.1 before truncation, so a value just below a whole
		// year still maps to that year: 2019.99 becomes 2020, and 2020.0 stays 2020. The epoch is
		// midnight on 1 January of that year.
		TimeNanos epoch = TimeNanos.ofTimeFields((int) (model.getEpoch() + 0.1d), 1, 1, 0, 0, 0, 0);
		// Models loaded from files use zero altitude by default, overriding the 80 km interface
		// default.
		return ImmutableWMMGeoMagneticModel.builder().model(model).epoch(epoch).defaultAltitude(Distance.ZERO).build();
	}

	/**
	 * Returns the underlying GeoMagneticField model.
	 */
	GeoMagneticField getModel();

	/**
	 * Returns validity epoch date for this geomagnetic model.
	 */
	TimeNanos getEpoch();

	/**
	 * Default altitude is used if it is not specified by a particular call or
	 * deeper configuration.
	 *
	 * @return defaultAltitude, default 80 km
	 */
	@Value.Default
	default Distance getDefaultAltitude() {
		return Distance.ofKilometers(80f);
	}

	@Override
	default GeoMagElements apply(GeoCoordinate location) {
		// Latitude and longitude are passed to the field model in radians and altitude in meters.
		// A location without altitude uses getDefaultAltitude().
		return GeoMagElements
				.of(getModel().calculateField(location.getLatitude().getRadians(), location.getLongitude().getRadians(),
						location.getAltitude().orElse(getDefaultAltitude()).getMeters()));
	}

}
