/*
 * Implements band storage with JPA on the musicBandPU persistence context. Every write flushes at
 * once, so database errors surface inside the call instead of at commit. Paged methods skip
 * page*size rows and return at most size rows. Sorted queries splice a checked field name and ASC
 * or DESC into the JPQL text, while search terms go in as bound parameters. The counter updates
 * lock the row with PESSIMISTIC_WRITE before reading it, so concurrent changes to the same band
 * are serialized.
 */
package ru.pelrator.is1.repository;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.persistence.EntityManager;
import jakarta.persistence.LockModeType;
import jakarta.persistence.PersistenceContext;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import ru.pelrator.is1.entity.MusicBand;
import ru.pelrator.is1.entity.MusicGenre;

@ApplicationScoped
public class MusicBandRepositoryImpl implements MusicBandRepository {
    private static final Logger logger = Logger.getLogger(MusicBandRepositoryImpl.class.getName());

    @PersistenceContext(unitName = "musicBandPU")
    private EntityManager em;

    @Override
    public MusicBand save(MusicBand entity) {
        // An id of 0 marks a band not yet stored: persist makes that same instance managed. Any
        // other id goes through merge, which returns the managed copy the caller should use from
        // then on.
        if (entity.getId() == 0) {
            em.persist(entity);
            em.flush();
            return entity;
        } else {
            MusicBand merged = em.merge(entity);
            em.flush();
            return merged;
        }
    }

    @Override
    public Optional<MusicBand> findById(Long id) {
        logger.fine("Finding MusicBand by ID: " + id);
        MusicBand band = em.find(MusicBand.class, id);
        return Optional.ofNullable(band);
    }

    @Override
    public List<MusicBand> findAll() {
        logger.fine("Finding all MusicBands");
        return em.createQuery("SELECT mb FROM MusicBand mb", MusicBand.class).getResultList();
    }

    @Override
    public List<MusicBand> findAll(int page, int size) {
        logger.fine("Finding all MusicBands - page: " + page + ", size: " + size);
        // Ordering by id keeps pages stable: page 2 with size 10 skips 20 rows and returns rows 21
        // to 30.
        return em.createQuery("SELECT mb FROM MusicBand mb ORDER BY mb.id", MusicBand.class)
                .setFirstResult(page * size)
                .setMaxResults(size)
                .getResultList();
    }

    @Override
    public void delete(MusicBand entity) {
        logger.info("Deleting MusicBand: " + entity.getName());
        // remove needs a managed instance, so a detached band is merged first and the managed copy
        // is removed.
        if (em.contains(entity)) {
            em.remove(entity);
        } else {
            em.remove(em.merge(entity));
        }
        em.flush();
        logger.info("MusicBand deleted");
    }

    @Override
    public void deleteById(Long id) {
        logger.info("Deleting MusicBand by ID: " + id);
        MusicBand band = em.find(MusicBand.class, id);
        // A missing id only logs a warning; no exception reaches the caller.
        if (band != null) {
            em.remove(band);
            em.flush();
            logger.info("MusicBand with ID " + id + " deleted");
        } else {
            logger.warning("MusicBand with ID " + id + " not found for deletion");
        }
    }

    @Override
    public long count() {
        Long count = em.createQuery("SELECT COUNT(mb) FROM MusicBand mb", Long.class).getSingleResult();
        logger.fine("Total MusicBand count: " + count);
        return count;
    }

    @Override
    public List<MusicBand> findByNameContaining(String name) {
        logger.fine("Finding MusicBands by name containing: " + name);
        return em.createNamedQuery("MusicBand.findByNameContaining", MusicBand.class)
                .setParameter("name", name)
                .getResultList();
    }

    // The sort field goes into the JPQL text, so only plain (dotted) identifiers are accepted
    private static String safeSortField(String sortBy) {
        // The pattern allows identifiers joined by dots: "name" and "coordinates.x" pass, while
        // null, "name desc" or "name;x" fall back to "id".
        return sortBy != null && sortBy.matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)*") ? sortBy : "id";
    }

    @Override
    public List<MusicBand> findAllSorted(String sortBy, boolean ascending, int page, int size) {
        String orderDirection = ascending ? "ASC" : "DESC";
        // With sortBy "name" and ascending false, the query ends in ORDER BY mb.name DESC.
        String jpql = String.format("SELECT mb FROM MusicBand mb ORDER BY mb.%s %s", safeSortField(sortBy), orderDirection);
        logger.fine("Finding all sorted - sortBy: " + sortBy + ", direction: " + orderDirection);
        return em.createQuery(jpql, MusicBand.class)
                .setFirstResult(page * size)
                .setMaxResults(size)
                .getResultList();
    }

    @Override
    public List<MusicBand> findByNameContainingSorted(String name, String sortBy, boolean ascending, int page, int size) {
        String orderDirection = ascending ? "ASC" : "DESC";
        // String.format turns %% into a literal %, so the bound name is wrapped as %name% and both
        // sides are lowercased: "rock" matches a band named "Hard Rock".
        String jpql = String.format("SELECT mb FROM MusicBand mb WHERE LOWER(mb.name) LIKE LOWER(CONCAT('%%', :name, '%%')) ORDER BY mb.%s %s", safeSortField(sortBy), orderDirection);
        logger.fine("Finding by name containing '" + name + "' sorted by " + sortBy + " " + orderDirection);
        return em.createQuery(jpql, MusicBand.class)
                .setParameter("name", name)
                .setFirstResult(page * size)
                .setMaxResults(size)
                .getResultList();
    }

    @Override
    public Double getAverageAlbumsCount() {
        logger.fine("Calculating average albums count");
        // getSingleResult returns the named query's single value as a Double.
        return em.createNamedQuery("MusicBand.averageAlbumsCount", Double.class).getSingleResult();
    }

    @Override
    public MusicBand findWithMaxName() {
        logger.fine("Finding MusicBand with max name");
        List<MusicBand> result = em.createNamedQuery("MusicBand.findWithMaxName", MusicBand.class)
                .setMaxResults(1)
                .getResultList();
        // Only the first row is fetched, and an empty result yields null rather than an exception.
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public Map<Long, Long> groupByNumberOfParticipants() {
        logger.fine("Grouping MusicBands by number of participants");
        List<Object[]> results = em.createNamedQuery("MusicBand.groupByParticipants", Object[].class)
                .getResultList();
        
        Map<Long, Long> groupMap = new HashMap<>();
        for (Object[] result : results) {
            // Each row is read as [participants, count] with both cast to Long, so the named query
            // must select Long values in that order. A repeated participants value would overwrite
            // the earlier count.
            Long participants = (Long) result[0];
            Long count = (Long) result[1];
            groupMap.put(participants, count);
        }
        logger.fine("Found " + groupMap.size() + " participant groups");
        return groupMap;
    }

    @Override
    public MusicBand addSingle(Long bandId) {
        logger.info("Adding single to band ID: " + bandId);
        
        // Use pessimistic locking to prevent concurrent modifications
        MusicBand band = em.find(MusicBand.class, bandId, LockModeType.PESSIMISTIC_WRITE);
        // The lock is held until the surrounding transaction ends, so another caller locking the
        // same id waits and then sees the new count. A missing band returns null.
        if (band == null) {
            logger.warning("Band not found with ID: " + bandId);
            return null;
        }
        
        int oldCount = band.getSinglesCount();
        // For example, 3 singles become 4, and the flush writes the change before the method
        // returns.
        band.setSinglesCount(oldCount + 1);
        
        MusicBand merged = em.merge(band);
        em.flush(); // Force immediate DB update
        
        logger.info("Single added to band ID " + bandId + ": " + oldCount + " -> " + merged.getSinglesCount());
        return merged;
    }

    @Override
    public MusicBand removeParticipant(Long bandId) {
        logger.info("Removing participant from band ID: " + bandId);
        
        // Use pessimistic locking to prevent concurrent modifications
        MusicBand band = em.find(MusicBand.class, bandId, LockModeType.PESSIMISTIC_WRITE);
        // The count never drops below 1: 2 participants become 1, but a band with 1 participant is
        // left unchanged.
        if (band != null && band.getNumberOfParticipants() > 1) {
            long oldCount = band.getNumberOfParticipants();
            band.setNumberOfParticipants(oldCount - 1);
            
            MusicBand merged = em.merge(band);
            em.flush(); // Force immediate DB update
            
            logger.info("Participant removed from band ID " + bandId + ": " + oldCount + " -> " + merged.getNumberOfParticipants());
            return merged;
        }
        
        // A missing band and a one-member band both return null; only the log line tells them
        // apart.
        if (band == null) {
            logger.warning("Band not found with ID: " + bandId);
        } else {
            logger.warning("Cannot remove participant from band ID " + bandId + ": only " + band.getNumberOfParticipants() + " participant(s)");
        }
        return null;
    }

    @Override
    public Long checkNameGenreUnique(String name, MusicGenre genre, Long excludeId) {
        // Binds name, genre and excludeId into the named query. getSingleResult throws if the
        // query yields no row or more than one.
        return em.createNamedQuery("MusicBand.checkNameGenreUnique", Long.class)
                .setParameter("name", name)
                .setParameter("genre", genre)
                .setParameter("excludeId", excludeId)
                .getSingleResult();
    }

    @Override
    public Long checkEstablishmentDateUnique(OffsetDateTime establishmentDate, Long excludeId) {
        // Same pattern, binding the establishment date and excludeId.
        return em.createNamedQuery("MusicBand.checkEstablishmentDateUnique", Long.class)
                .setParameter("establishmentDate", establishmentDate)
                .setParameter("excludeId", excludeId)
                .getSingleResult();
    }
}
