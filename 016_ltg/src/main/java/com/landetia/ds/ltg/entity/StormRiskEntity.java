/*
 * Maps rows of the fl.storm_risk_view table to a JPA entity and converts them to and from the
 * StormRisk DTO. The from method copies matching bean properties, then fills the fields that
 * differ in shape: the velocity array becomes two km/hr components, the reliability enum is stored
 * as its int value, and the storm shift is stored as velocityGeom. The to method reverses this,
 * rebuilding the velocity through LtzUtils and the enum through VelocityReliability.from, then
 * applies RoundCoordinateSequenceFilter.INSTANCE_5D to each non-null geometry. The list overloads
 * run the single-item conversions element by element.
 */
package com.landetia.ds.ltg.entity;

import com.landetia.ds.ltg.dto.StormRisk;
import com.landetia.ds.ltg.dto.VelocityReliability;
import com.landetia.ds.ltg.util.RoundCoordinateSequenceFilter;
import com.landetia.ds.ltg.util.Utils;
import com.landetia.ds.ltg.utils.LtzUtils;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.springframework.beans.BeanUtils;

@Entity
@Cacheable
@Table(schema = "fl", name = "storm_risk_view")
@Data
public class StormRiskEntity implements Serializable {

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 7137407857904016691L;

    @Id
    @Column(name = "fid")
    private Integer fid;

    @Column(name = "storm_id")
    private Integer stormId;

    @Column(name = "ref_time", nullable = false)
    private LocalDateTime referenceTime;

    @Column(name = "fcst_time", nullable = false)
    private LocalDateTime forecastTime;

    @Basic
    @Column(name = "max_horizon_minutes", nullable = false)
    private int maxHorizonMinutes;

    @Basic
    @Column(name = "is_severe", nullable = false)
    private boolean severe;

    /**
     * The vel x in km/hr.
     */
    @Basic
    @Column(name = "vel_x", nullable = false)
    private double velocityX;

    /**
     * The vel y in km/hr.
     */
    @Basic
    @Column(name = "vel_y", nullable = false)
    private double velocityY;

    /**
     * Holds the int value of VelocityReliability; from stores getValue() and to maps it back with
     * VelocityReliability.from.
     */
    @Basic
    @Column(name = "velocity_reliability", nullable = false)
    private int velocityReliability;

    @Basic
    @Column(name = "centroid", columnDefinition = "GEOMETRY")
    private Point centroid;

    /**
     * Filled from and copied back into StormRisk's stormShift explicitly in from and to, because
     * the names differ and property copying matches by name.
     */
    @Basic
    @Column(name = "velocityGeom", columnDefinition = "GEOMETRY")
    private LineString velocityGeom;

    @Basic
    @Column(name = "polygon", columnDefinition = "GEOMETRY")
    private Polygon polygon;

    /**
     * @param stormRisks
     *            the storm risks
     */
    public static List<StormRiskEntity> from(Iterable<StormRisk> stormRisks) {
        List<StormRiskEntity> entities = new ArrayList<>();
        // Keeps the input iteration order, and an empty iterable yields an empty list.
        stormRisks.forEach(stormRisk -> entities.add(StormRiskEntity.from(stormRisk)));
        return entities;
    }

    /**
     * @param stormRisk
     *            the storm risk
     */
    public static StormRiskEntity from(StormRisk stormRisk) {
        final StormRiskEntity stormRiskEntity = new StormRiskEntity();

        // copyProperties copies only properties with the same name and a compatible type, so the
        // velocity array, reliability enum and storm shift are handled by the steps below.
        BeanUtils.copyProperties(stormRisk, stormRiskEntity);

        // Convert velocity from m/s to km/hr
        if (stormRisk.getVelocity() != null && stormRisk.getVelocity().length == 2) {
            stormRiskEntity.velocityX = LtzUtils.mPerSec2kmPerHour(stormRisk.getVelocity()[0]);
            stormRiskEntity.velocityY = LtzUtils.mPerSec2kmPerHour(stormRisk.getVelocity()[1]);
        }

        stormRiskEntity.setVelocityReliability(stormRisk.getVelocityReliability().getValue());
        stormRiskEntity.setVelocityGeom(stormRisk.getStormShift());
        return stormRiskEntity;
    }

    /**
     * @param stormRiskEntity
     *            the storm risk entity
     */
    public static StormRisk to(StormRiskEntity stormRiskEntity) {
        final StormRisk stormRisk = new StormRisk();

        BeanUtils.copyProperties(stormRiskEntity, stormRisk);

        stormRisk.setVelocity(LtzUtils.buildVelocitySpeed(stormRiskEntity.velocityX, stormRiskEntity.velocityY));
        stormRisk.setVelocityReliability(VelocityReliability.from(stormRiskEntity.velocityReliability));
        stormRisk.setStormShift(stormRiskEntity.getVelocityGeom());

        // JTS filters change geometries in place, and stormShift is the same object as the
        // entity's velocityGeom, so that geometry on the entity is rounded too.
        Utils.conditional(stormRisk.getCentroid() != null,
                () -> stormRisk.getCentroid().apply(RoundCoordinateSequenceFilter.INSTANCE_5D));
        Utils.conditional(stormRisk.getStormShift() != null,
                () -> stormRisk.getStormShift().apply(RoundCoordinateSequenceFilter.INSTANCE_5D));
        Utils.conditional(stormRisk.getPolygon() != null,
                () -> stormRisk.getPolygon().apply(RoundCoordinateSequenceFilter.INSTANCE_5D));
        return stormRisk;
    }

    public static List<StormRisk> to(Iterable<StormRiskEntity> entities) {
        final List<StormRisk> stormRisks = new ArrayList<>();
        // Produces one DTO per entity, in iteration order.
        entities.forEach(entity -> stormRisks.add(StormRiskEntity.to(entity)));
        return stormRisks;
    }
}
