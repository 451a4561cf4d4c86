/*
 * Reads and writes edit-session rows through the JPA EntityManager, and is registered only when
 * the session storage property is POSTGRES. Single-row writes go through persist and merge, while
 * deletes and the expiry update run as bulk JPQL statements directly against the table. Lookups
 * return Optional, with no match mapped to empty. Session state is compared as the
 * FlowEditSession.State toString value. Expiry works in two steps: ACTIVE rows older than a
 * cut-off are set to EXPIRED, and EXPIRED or REAPED rows older than a cut-off are then deleted.
 */
package com.vallalor.loom.floweditor.session.repository.dao;

import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.floweditor.session.repository.entity.FlowEditSessionEntity;

import jakarta.persistence.EntityManager;
import jakarta.persistence.NoResultException;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.Tuple;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Repository;

/**
 * With matchIfMissing false, no bean of this class exists when the property is absent or holds any
 * value other than POSTGRES.
 */
@Repository
@ConditionalOnProperty(
    value = "maestro.floweditor.sessionStorage",
    havingValue = "POSTGRES",
    matchIfMissing = false)
public class FlowEditSessionDao {

  @PersistenceContext private EntityManager entityManager;

  /**
   * The id uses IDENTITY generation, so the database assigns it when the row is inserted.
   */
  public void persist(FlowEditSessionEntity sessionEntity) {
    entityManager.persist(sessionEntity);
  }

  /**
   * merge copies the given object's state onto a managed instance and discards that returned
   * instance, so the caller's object is left as it was passed in.
   */
  public void update(FlowEditSessionEntity sessionEntity) {
    entityManager.merge(sessionEntity);
  }

  public void delete(String sessionId, int siteId) {
    // Flushing first writes pending persist and merge changes to the database, because the bulk
    // DELETE skips the persistence context. Deleting a pair that matches no row is not an error.
    entityManager.flush();
    entityManager
        .createQuery(
            "DELETE FROM FlowEditSessionEntity d WHERE d.siteId= :siteId and d.sessionId= :sessionId")
        .setParameter("siteId", siteId)
        .setParameter("sessionId", sessionId)
        .executeUpdate();
  }

  /**
   * Returns the number of rows removed. With cut-off T, an EXPIRED row last accessed before T is
   * deleted, but an EXPIRED row at exactly T stays, because the comparison is strict. ACTIVE rows
   * are never deleted here, whatever their age.
   */
  public int deleteExpiredAndReapedSessions(Timestamp cutOffTime) {
    entityManager.flush();
    return entityManager
        .createQuery(
            "DELETE FROM FlowEditSessionEntity session WHERE session.lastAccessTime < :cutOffTime AND "
                + "(session.state= :expiredState OR session.state= :reapedState)")
        .setParameter("cutOffTime", cutOffTime)
        .setParameter("expiredState", FlowEditSession.State.EXPIRED.toString())
        .setParameter("reapedState", FlowEditSession.State.REAPED.toString())
        .executeUpdate();
  }

  /**
   * Matches on the UUID site column, not on siteId or the string siteLuid. If more than one row
   * matches, getSingleResult throws NonUniqueResultException, which this method does not catch.
   */
  public Optional<FlowEditSessionEntity> getBySessionIdandSiteLuid(
      String sessionId, UUID siteLuid) {
    try {
      FlowEditSessionEntity flowEditSessionEntity =
          entityManager
              .createQuery(
                  "SELECT session FROM FlowEditSessionEntity session "
                      + "WHERE session.siteLuidUUID = :siteLuidUUID "
                      + "AND session.sessionId= :sessionId",
                  FlowEditSessionEntity.class)
              .setParameter("siteLuidUUID", siteLuid)
              .setParameter("sessionId", sessionId)
              .getSingleResult();

      return Optional.of(flowEditSessionEntity);
    } catch (NoResultException e) {
      return Optional.empty();
    }
  }

  /**
   * Sorting by lastAccessTime ascending and keeping one row selects the least recently used ACTIVE
   * session, so several matches never raise a uniqueness error. The order among equal timestamps
   * is not fixed.
   */
  public Optional<FlowEditSessionEntity> findOldestActiveSessionByUserIdAndSiteLuid(
      int userId, UUID siteLuidUUID) {
    try {
      FlowEditSessionEntity flowEditSessionEntity =
          entityManager
              .createQuery(
                  "SELECT session FROM FlowEditSessionEntity session "
                      + "WHERE session.userId = :userId "
                      + "AND session.siteLuidUUID= :siteLuidUUID "
                      + "AND session.state= :state "
                      + "ORDER BY session.lastAccessTime ASC",
                  FlowEditSessionEntity.class)
              .setParameter("siteLuidUUID", siteLuidUUID)
              .setParameter("userId", userId)
              .setParameter("state", FlowEditSession.State.ACTIVE.toString())
              .setMaxResults(1)
              .getSingleResult();

      return Optional.of(flowEditSessionEntity);
    } catch (NoResultException e) {
      return Optional.empty();
    }
  }

  /**
   * A JPQL count over no matching rows yields 0, not an empty result, so no NoResultException case
   * is needed.
   */
  public long getActiveSessionCountByUserIdAndSiteLuid(int userId, UUID siteLuidUUID) {
    long sessionCount =
        (long)
            entityManager
                .createQuery(
                    "SELECT count(session) FROM FlowEditSessionEntity session "
                        + "WHERE session.userId = :userId "
                        + "AND session.siteLuidUUID= :siteLuidUUID "
                        + "AND session.state= :state",
                    Long.class)
                .setParameter("siteLuidUUID", siteLuidUUID)
                .setParameter("userId", userId)
                .setParameter("state", FlowEditSession.State.ACTIVE.toString())
                .getSingleResult();

    return sessionCount;
  }

  /**
   * All three values must match one row. Duplicates raise NonUniqueResultException to the caller.
   */
  public Optional<FlowEditSessionEntity> getByDraftIdAndWgSessionId(
      String draftId, String wgSessionId, UUID siteLuidUUID) {
    try {
      FlowEditSessionEntity flowEditSessionEntity =
          entityManager
              .createQuery(
                  "SELECT session FROM FlowEditSessionEntity session "
                      + "WHERE session.siteLuidUUID = :siteLuidUUID "
                      + "AND session.workgroupSessionId= :wgSessionId "
                      + "AND session.draftId= :draftId",
                  FlowEditSessionEntity.class)
              .setParameter("siteLuidUUID", siteLuidUUID)
              .setParameter("wgSessionId", wgSessionId)
              .setParameter("draftId", draftId)
              .getSingleResult();

      return Optional.of(flowEditSessionEntity);
    } catch (NoResultException e) {
      return Optional.empty();
    }
  }

  /**
   * Uses the same condition as the expiry update, so at the same cut-off it returns exactly the
   * rows that update would change. It returns an empty list when nothing matches.
   */
  public List<FlowEditSessionEntity> getActiveTimedOutSessions(Timestamp cutOffTime) {
    List<FlowEditSessionEntity> flowEditSessionEntityList =
        entityManager
            .createQuery(
                "SELECT session FROM FlowEditSessionEntity session "
                    + "WHERE session.lastAccessTime < :cutOffTime AND session.state= :state",
                FlowEditSessionEntity.class)
            .setParameter("cutOffTime", cutOffTime)
            .setParameter("state", FlowEditSession.State.ACTIVE.toString())
            .getResultList();

    return flowEditSessionEntityList;
  }

  // Set the state of expired sessions to EXPIRED
  public int updateExpiredFlowEditSessionsStatus(Timestamp cutOffTime) {
    // Only ACTIVE rows older than the cut-off become EXPIRED; rows already REAPED or EXPIRED keep
    // their state.
    int numberOfRowsUpdated =
        entityManager
            .createQuery(
                "UPDATE FlowEditSessionEntity s SET s.state= :state WHERE s.lastAccessTime< :cutOffTime"
                    + " AND s.state= :activeState")
            .setParameter("state", FlowEditSession.State.EXPIRED.toString())
            .setParameter("activeState", FlowEditSession.State.ACTIVE.toString())
            .setParameter("cutOffTime", cutOffTime)
            .executeUpdate();
    return numberOfRowsUpdated;
  }

  // Returns a map of each user and their active session count
  public Map<Integer, Integer> getActiveSessionCountByUserId() {
    // The GROUP BY gives each user one tuple, so toMap never sees a duplicate key. The Long counts
    // are narrowed with intValue. For example, a user with three ACTIVE sessions and one EXPIRED
    // session maps to 3. Users with no ACTIVE session are absent from the map rather than mapped
    // to 0.
    Map<Integer, Integer> sessionCountByUserId =
        entityManager
            .createQuery(
                "Select session.userId as userid, count(session) as sessioncount "
                    + "from FlowEditSessionEntity session "
                    + "where session.state= :state "
                    + "group by session.userId",
                Tuple.class)
            .setParameter("state", FlowEditSession.State.ACTIVE.toString())
            .getResultList()
            .stream()
            .collect(
                Collectors.toMap(
                    tuple -> ((Number) tuple.get("userid")).intValue(),
                    tuple -> ((Number) tuple.get("sessioncount")).intValue()));
    return sessionCountByUserId;
  }
}
