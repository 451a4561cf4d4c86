package com.cyralor.onerx.service.repository;

import com.cyralor.onerx.service.entity.PrescriptionStatusSweepEntity;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Single-row sweep state: a time watermark, a history id cursor and a lease. INSERT IGNORE in
 * insertIfAbsent leaves an existing row untouched and then reports 0. claim lets the current owner
 * re-claim to extend its lease. It takes over another owner's lease only when leaseUntilMillis is
 * strictly before now. advance and advanceHistory change nothing when the prior value differs, so
 * a 0 result means another run moved the cursor. Each update flushes pending changes first and
 * clears the persistence context afterwards, so entities loaded later show the new values.
 */
@Repository(PrescriptionStatusSweepRepository.BEAN_NAME)
@Transactional(rollbackFor = { Exception.class })
public interface PrescriptionStatusSweepRepository extends CrudRepository<PrescriptionStatusSweepEntity, Integer> {

  public static final String BEAN_NAME = "prescriptionStatusSweepRepository";

  /**
   * Insert the row with its initial watermark unless a row with this id already exists.
   */
  @Modifying(clearAutomatically = true, flushAutomatically = true)
  @Query(nativeQuery = true,
      value = "INSERT IGNORE INTO prescription_status_sweep (id, last_update_time_millis)"
          + " VALUES (:id, :initial)")
  public int insertIfAbsent(@Param("id") int id, @Param("initial") long initialTimeMillis);

  /** Acquire the lease: free, ours already, or expired. */
  @Modifying(clearAutomatically = true, flushAutomatically = true)
  @Query("update PrescriptionStatusSweepEntity s set s.leaseOwner = :owner, s.leaseUntilMillis = :until"
      + " where s.id = :id and (s.leaseOwner is null or s.leaseOwner = :owner"
      + " or s.leaseUntilMillis is null or s.leaseUntilMillis < :now)")
  public int claim(@Param("id") int id, @Param("owner") String owner, @Param("now") long nowMillis,
      @Param("until") long untilMillis);

  /** Release the lease, only if it is held by {@code owner}. */
  @Modifying(clearAutomatically = true, flushAutomatically = true)
  @Query("update PrescriptionStatusSweepEntity s set s.leaseOwner = null, s.leaseUntilMillis = null"
      + " where s.id = :id and s.leaseOwner = :owner")
  public int release(@Param("id") int id, @Param("owner") String owner);

  /**
   * Advance the watermark and stamp the run time, compare-and-set on the watermark's exact prior
   * value: zero rows means the watermark no longer has that value.
   */
  @Modifying(clearAutomatically = true, flushAutomatically = true)
  @Query("update PrescriptionStatusSweepEntity s set s.lastUpdateTimeMillis = :to, s.lastRunMillis = :run"
      + " where s.id = :id and s.lastUpdateTimeMillis = :from")
  public int advance(@Param("id") int id, @Param("from") long from, @Param("to") long to,
      @Param("run") long runMillis);

  /**
   * Set the history cursor, only if it is still unset.
   */
  @Modifying(clearAutomatically = true, flushAutomatically = true)
  @Query("update PrescriptionStatusSweepEntity s set s.lastHistoryId = :to where s.id = :id and s.lastHistoryId is null")
  public int startHistory(@Param("id") int id, @Param("to") long to);

  /** Advance the history cursor (compare-and-set on its exact prior value), like {@link #advance}. */
  @Modifying(clearAutomatically = true, flushAutomatically = true)
  @Query("update PrescriptionStatusSweepEntity s set s.lastHistoryId = :to where s.id = :id and s.lastHistoryId = :from")
  public int advanceHistory(@Param("id") int id, @Param("from") long from, @Param("to") long to);
}
