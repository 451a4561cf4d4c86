/*
 * Gives read access to the latest storm-risk table; the controller calls findAny with a one-row
 * page to read a single entry.
 */
package com.landetia.ds.ltg.repository;

import com.landetia.ds.ltg.entity.StormRiskLatestEntity;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface StormRiskLatestRepository extends CrudRepository<StormRiskLatestEntity, Integer> {

    @Query("SELECT sr FROM StormRiskLatestEntity sr")
    public List<StormRiskLatestEntity> findAny(Pageable pageable);
}
