/*
 * Picks, for a requested time, the newest loaded WMM model whose epoch is not after that time and
 * shifts it to that time's decimal year. The result is a new immutable model that carries the
 * requested time as its epoch and the caller's default altitude. The shared instance sorts the
 * loaded models by epoch before building, because the build-time ordering check rejects any other
 * order.
 */
package com.landetia.ltg.common.calc.geoenv.geomag;

import com.landetia.ltg.common.calc.util.MemoizedLazySupplier;
import com.landetia.ltg.common.dto.units.Distance;
import com.landetia.ltg.common.dto.units.TimeNanos;

import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.immutables.value.Value;
import org.orekit.models.earth.GeoMagneticField;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Value.Immutable
public interface WMMGeoMagneticModelCollection extends BiFunction<TimeNanos, Distance, WMMGeoMagneticModel> {

	/**
	 * Logger for the class.
	 */
	Logger log = LoggerFactory.getLogger(WMMGeoMagneticModelCollection.class);

	/**
	 * Lazily loaded shared instance with models sorted by epoch.
	 */
	Supplier<WMMGeoMagneticModelCollection> SUPPLIER_INSTANCE = MemoizedLazySupplier
			.of(() -> ImmutableWMMGeoMagneticModelCollection.builder().addAllModels(WMMGeoMagneticModel
					.loadAllModels().stream().sorted(Comparator.comparing(WMMGeoMagneticModel::getEpoch))
					.collect(Collectors.toList())).build());

	List<WMMGeoMagneticModel> getModels();

	@Value.Check
	default void ensureTimeOrdering() {
		// Epochs must be non-decreasing and none may be earlier than TimeNanos.EPOCH; equal epochs
		// pass.
		TimeNanos t = TimeNanos.EPOCH;
		for (WMMGeoMagneticModel model : getModels()) {
			if (model.getEpoch().compareTo(t) < 0) {
				throw new IllegalArgumentException("Time out of order");
			}
			t = model.getEpoch();
		}
	}

	default WMMGeoMagneticModel getBaseModel(final TimeNanos time) {

		// An empty list throws here. A time before every epoch gets the first model; with epochs
		// 2015 and 2020, a time in 2022 returns the 2020 model.
		WMMGeoMagneticModel model = getModels().get(0);

		for (int i = 1; i < getModels().size(); ++i) {
			WMMGeoMagneticModel nextModel = getModels().get(i);
			if (nextModel.getEpoch().compareTo(time) > 0) {
				return model;
			}
			model = nextModel;
		}

		return model;
	}

	/**
	 * Applies geomagnetic model updated to a given time incl. the secular
	 * variation correction.
	 */
	@Override
	default WMMGeoMagneticModel apply(final TimeNanos time, final Distance defaultAltitude) {

		GeoMagneticField base = getBaseModel(time).getModel();
		ZonedDateTime dt = time.toUtcDateTime();

		// Only the calendar date feeds the decimal year, so the time of day is dropped.
		double newYear = GeoMagneticField.getDecimalYear(dt.getDayOfMonth(), dt.getMonthValue(), dt.getYear());

		return ImmutableWMMGeoMagneticModel.builder().model(base.transformModel(newYear))
				.defaultAltitude(defaultAltitude).epoch(time).build();
	}
}
