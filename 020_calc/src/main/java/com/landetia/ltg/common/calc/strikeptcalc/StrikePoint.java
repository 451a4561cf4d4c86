package com.landetia.ltg.common.calc.strikeptcalc;

import com.landetia.ltg.common.calc.geo.TangentPlaneENU;
import com.landetia.ltg.common.calc.geometry.EllipseComparisonAnalytic;
import com.landetia.ltg.common.calc.geometry.EllipseImplicit;
import com.landetia.ltg.common.calc.util.Tuple;
import com.landetia.ltg.common.dto.ld.Ld;
import com.landetia.ltg.common.dto.ld.LdLocationQuality;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Stores the first and subsequent strokes associated with that Strike, Contains calc function to determine
 * if strokes overlap spatially
 *
 */
final class StrikePoint implements Consumer<EventAndDamageInfoBuilder> {

    private final StrikePointCalcConfiguration config;
    /**
     * Strokes in arrival order, each paired with its ellipse, which is computed once when the
     * stroke is added. The list always holds at least the first stroke after construction, so
     * getFirst, getLast and get(0) cannot fail.
     */
    private final LinkedList<Tuple<EventAndDamageInfoBuilder, EllipseImplicit>> strokesAndEllipses;
    private final TangentPlaneENU tangentPlaneENU;
    private final long id;

    static StrikePoint of(final EventAndDamageInfoBuilder firstStroke, final StrikePointCalcConfiguration config) {
        return new StrikePoint(firstStroke, config);
    }

    private StrikePoint(final EventAndDamageInfoBuilder firstStroke,
                          final StrikePointCalcConfiguration config) {
        this.config = config;
        this.strokesAndEllipses = new LinkedList<>();
        // Anchoring the plane at the first stroke projects every ellipse of this strike point onto
        // the same plane. It must be assigned before the accept call below, which uses it to build
        // the first ellipse.
        this.tangentPlaneENU = TangentPlaneENU.ofWGS84(firstStroke.getOriginalLd().getLocation());
        this.id = config.getIdFunction().applyAsLong(firstStroke.getOriginalLd());
        accept(firstStroke);
    }

    public long getId() { return this.id; }

    public EventAndDamageInfoBuilder getFirstStroke() {
        return strokesAndEllipses.getFirst().getA();
    }

    public List<EventAndDamageInfoBuilder> getStrokes() {
        return strokesAndEllipses.stream()
                .map(Tuple::getA)
                .collect(Collectors.toList());
    }

    public List<Ld> getOriginalLds() {
        return strokesAndEllipses.stream()
                .map(Tuple::getA)
                .map(EventAndDamageInfoBuilder::getOriginalLd)
                .collect(Collectors.toList());
    }

    public Ld getLatestOriginalLd() {
        return strokesAndEllipses.getLast().getA().getOriginalLd();
    }

    private EllipseImplicit getEllipse(final Ld ld) {
        // Strokes lacking quality or an error ellipse get the configured default ellipse, and the
        // scaling factor is applied to it as well.
        return tangentPlaneENU.getGeometryEllipse(ld.getLocation(),
                ld.getQuality()
                        .flatMap(LdLocationQuality::getErrEllipse)
                        .orElse(config.getDefaultEllipse()))
                .applyScale(config.getEllipseScalingFactor());
    }

    /**
     * This is a measure of how much new stroke overlaps the previous strokes in a Strike on a tangent plane.
     * It is the fraction of the new stroke's ellipse that overlaps a stroke ellipse of the Strike.
     * @param stroke the new stroke
     * @return the overlap fraction with the first stroke, or the largest one over all strokes if configured so
     */
    public double getFractionalOverlap(final Ld stroke) {
        final EllipseImplicit ellipse = getEllipse(stroke);
        final Function<Tuple<EventAndDamageInfoBuilder, EllipseImplicit>, Double> getOverlap =
                e -> EllipseComparisonAnalytic.ofAnalytic(e.getB(), ellipse).getFractionEllipse2Overlap();

        if (!config.isCheckOverlapAllStrokes()) {
            return getOverlap.apply(strokesAndEllipses.get(0));
        }
        // largest overlap with any stroke of the strike point
        return strokesAndEllipses.stream()
                .map(getOverlap)
                .max(Double::compareTo)
                .orElse(0D);
    }

    @Override
    public void accept(final EventAndDamageInfoBuilder ld) {
        strokesAndEllipses.add(Tuple.of(ld, getEllipse(ld.getOriginalLd())));
    }

    public void populateStrikePointFields() {
        getStrokes().forEach(st -> st.getBuilder().groundStrikePtId(getId()));
        // Every stroke is cleared to false before the first is set true. Reversing these steps
        // would leave the first stroke unmarked.
        getStrokes().forEach(st -> st.getBuilder().isGroundStrikePointStart(false));
        getFirstStroke().getBuilder().isGroundStrikePointStart(true);
        getFirstStroke().getBuilder().numStrokesInStrike(getStrokes().size());
        // Damage fields are written only on the first stroke, computed from the Lds of all strokes
        // in insertion order.
        config.getStrikePointDamageInfoConfig().calcAndPopulateDamageFields(getFirstStroke().getBuilder(),
                new LinkedList<>(getOriginalLds()));
    }

}
