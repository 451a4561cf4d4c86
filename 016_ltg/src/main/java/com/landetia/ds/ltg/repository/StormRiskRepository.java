/*
 * Paged JPQL queries over storm-risk rows, each keeping only polygons that intersect a given
 * geometry. Two queries match a reference time exactly, and the two "closest" ones match the
 * greatest stored reference time not after the given one. The horizon variants also require
 * maxHorizonMinutes to equal the horizon.
 */
package com.landetia.ds.ltg.repository;

import com.landetia.ds.ltg.entity.StormRiskEntity;

import java.time.LocalDateTime;

import org.locationtech.jts.geom.Geometry;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.PagingAndSortingRepository;
import org.springframework.data.repository.query.Param;

public interface StormRiskRepository extends PagingAndSortingRepository<StormRiskEntity, Integer> {

    /**
     * Example: with stored times 09:00 and 09:30, an argument of 09:45 gives the 09:30 rows. If no
     * stored time is at or before the argument, the subquery yields null and nothing matches.
     */
    @Query("SELECT sr FROM StormRiskEntity sr "
            +"WHERE   sr.referenceTime = ("
            +"     SELECT max(r.referenceTime) FROM StormRiskEntity r "
            +"WHERE       r.referenceTime <= :referenceTime) "
            +"AND    intersects(sr.polygon, :geom) = true")
    Page<StormRiskEntity> findClosestByReferenceTimeAndIntersectGeom(@Param("referenceTime")
    LocalDateTime referenceTime, @Param("geom") Geometry geom, Pageable pageRequest);

    /**
     * Resolves the time as above, but keeps only rows whose maxHorizonMinutes equals horizon.
     */
    @Query("SELECT sr FROM StormRiskEntity sr "
            +"WHERE   sr.referenceTime = ("
            +"     SELECT max(r.referenceTime) FROM StormRiskEntity r "
            +"WHERE       r.referenceTime <= :referenceTime) "
            +"AND    intersects(sr.polygon, :geom) = true "
            +"AND    sr.maxHorizonMinutes = :horizon")
    Page<StormRiskEntity> findClosestByReferenceTimeAndIntersectGeomAndHorizon(@Param("referenceTime")
    LocalDateTime referenceTime, @Param("geom") Geometry geom, @Param("horizon") int horizon, Pageable pageRequest);

    /**
     * The controller calls this only with a time taken from the latest table.
     */
    @Query("SELECT sr FROM StormRiskEntity sr "
            +"WHERE   sr.referenceTime = :referenceTime "
            +"AND    intersects(sr.polygon, :geom) = true")
    Page<StormRiskEntity> findByReferenceTimeAndIntersectGeom(@Param("referenceTime")
    LocalDateTime referenceTime, @Param("geom") Geometry geom, Pageable pageRequest);

    @Query("SELECT sr FROM StormRiskEntity sr "
            +"WHERE   sr.referenceTime = :referenceTime "
            +"AND    intersects(sr.polygon, :geom) = true "
            +"AND    sr.maxHorizonMinutes = :horizon")
    Page<StormRiskEntity> findByReferenceTimeAndIntersectGeomAndHorizon(@Param("referenceTime")
    LocalDateTime referenceTime, @Param("geom") Geometry geom, @Param("horizon") int horizon, Pageable pageRequest);
}
