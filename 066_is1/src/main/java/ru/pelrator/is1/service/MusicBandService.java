/*
 * Serves create, read, update, delete and statistics for music bands, each inside a transaction.
 * Create and update follow the same order: Bean Validation on the entity, then repository
 * uniqueness checks on name plus genre and on establishment date, then save, then a WebSocket
 * broadcast of the saved band. Errors are ValidationException for field constraints,
 * BusinessConstraintException for uniqueness, and IllegalArgumentException for a missing band, a
 * bad sort field or a participant count at its floor. The methods with try blocks log and wrap any
 * other exception in a RuntimeException.
 */
package ru.pelrator.is1.service;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.inject.Inject;
import jakarta.transaction.Transactional;
import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validator;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.pelrator.is1.entity.MusicBand;
import ru.pelrator.is1.repository.MusicBandRepository;
import ru.pelrator.is1.websocket.WebSocketResource;

@ApplicationScoped
public class MusicBandService {

    private static final Logger logger = Logger.getLogger(MusicBandService.class.getName());

    @Inject
    private MusicBandRepository musicBandRepository;

    @Inject
    private Validator validator;

    @Transactional
    public MusicBand create(MusicBand musicBand) throws ValidationException {
        logger.info("Creating new music band: " + musicBand.getName());

        try {
            // Validate all constraints
            validateMusicBand(musicBand);
            // Uses 0L as the excluded id, the same value the import duplicate check uses.
            checkBusinessConstraints(musicBand, 0L);

            logger.fine("Validation passed for band: " + musicBand.getName());

            MusicBand created = musicBandRepository.save(musicBand);
            logger.info("Band created successfully with ID: " + created.getId());

            // Broadcast update via WebSocket
            WebSocketResource.broadcastBandUpdate("create", created);
            logger.fine("WebSocket broadcast sent for created band ID: " + created.getId());

            return created;
        } catch (ValidationException | BusinessConstraintException e) {
            logger.warning("Validation failed for band: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error creating band: " + musicBand.getName(), e);
            throw new RuntimeException("Failed to create band: " + e.getMessage(), e);
        }
    }

    @Transactional
    public Optional<MusicBand> findById(Long id) {
        logger.fine("Finding band by ID: " + id);
        return musicBandRepository.findById(id);
    }

    @Transactional
    public List<MusicBand> findAll(int page, int size) {
        logger.fine("Finding all bands - page: " + page + ", size: " + size);
        return musicBandRepository.findAll(page, size);
    }

    @Transactional
    public List<MusicBand> findAllSorted(String sortBy, boolean ascending, int page, int size) {
        logger.fine("Finding all bands sorted by: " + sortBy + " (" + (ascending ? "ASC" : "DESC") + ")");

        // Validate sort field
        validateSortField(sortBy);

        // The sort field is checked against a fixed list before the repository uses it.
        return musicBandRepository.findAllSorted(sortBy, ascending, page, size);
    }

    @Transactional
    public List<MusicBand> findByNameContaining(String name, int page, int size) {
        logger.fine("Finding bands by name containing: " + name);
        // The fixed sort "id" ascending is in the allowed list, so no check is run here.
        return musicBandRepository.findByNameContainingSorted(name, "id", true, page, size);
    }

    @Transactional
    public List<MusicBand> findByNameContainingSorted(String name, String sortBy,
                                                      boolean ascending, int page, int size) {
        logger.fine("Finding bands by name containing: " + name + ", sorted by: " + sortBy);
        validateSortField(sortBy);
        return musicBandRepository.findByNameContainingSorted(name, sortBy, ascending, page, size);
    }

    @Transactional
    public MusicBand update(Long id, MusicBand updatedBand) throws ValidationException {
        logger.info("Updating band with ID: " + id);

        try {
            Optional<MusicBand> existingBand = musicBandRepository.findById(id);
            if (!existingBand.isPresent()) {
                logger.warning("Band not found with ID: " + id);
                throw new IllegalArgumentException("Music band not found with id: " + id);
            }

            // Puts the path id on the incoming object so the save writes to that row, whatever id
            // the request body held.
            updatedBand.setId(id);
            // Creation date and creator are copied from the stored row, so a client cannot change
            // them through update.
            updatedBand.setCreationDate(existingBand.get().getCreationDate());

            // Preserve created_by field
            updatedBand.setCreatedBy(existingBand.get().getCreatedBy());

            validateMusicBand(updatedBand);
            // Passing the band's own id keeps it out of the uniqueness counts. For example, saving
            // band 7 again with the same name and genre does not clash with itself.
            checkBusinessConstraints(updatedBand, id);

            logger.fine("Validation passed for band update: " + id);

            MusicBand updated = musicBandRepository.save(updatedBand);
            logger.info("Band updated successfully with ID: " + updated.getId());

            // Broadcast update via WebSocket
            WebSocketResource.broadcastBandUpdate("update", updated);
            logger.fine("WebSocket broadcast sent for updated band ID: " + updated.getId());

            return updated;
        } catch (ValidationException | BusinessConstraintException | IllegalArgumentException e) {
            logger.warning("Update failed for band ID " + id + ": " + e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error updating band ID: " + id, e);
            throw new RuntimeException("Failed to update band: " + e.getMessage(), e);
        }
    }

    @Transactional
    public void delete(Long id) {
        logger.info("Deleting band with ID: " + id);

        try {
            // Existence is checked first so that a missing id is reported as
            // IllegalArgumentException.
            Optional<MusicBand> band = musicBandRepository.findById(id);
            if (!band.isPresent()) {
                logger.warning("Cannot delete - band not found with ID: " + id);
                throw new IllegalArgumentException("Music band not found with id: " + id);
            }

            musicBandRepository.deleteById(id);
            logger.info("Band deleted successfully with ID: " + id);

            // Broadcast deletion via WebSocket
            WebSocketResource.broadcastBandUpdate("delete", Map.of("id", id));
            logger.fine("WebSocket broadcast sent for deleted band ID: " + id);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error deleting band ID: " + id, e);
            throw new RuntimeException("Failed to delete band: " + e.getMessage(), e);
        }
    }

    @Transactional
    public long count() {
        long count = musicBandRepository.count();
        logger.fine("Total band count: " + count);
        return count;
    }

    @Transactional
    public Double getAverageAlbumsCount() {
        logger.fine("Calculating average albums count");
        Double average = musicBandRepository.getAverageAlbumsCount();
        logger.fine("Average albums count: " + (average != null ? average : 0.0));
        // A null average from the repository is returned as 0.0.
        return average != null ? average : 0.0;
    }

    @Transactional
    public MusicBand findWithMaxName() {
        logger.fine("Finding band with max name");
        MusicBand band = musicBandRepository.findWithMaxName();
        logger.fine("Band with max name: " + (band != null ? band.getName() : "none"));
        // Can be null, in which case the log shows "none".
        return band;
    }

    @Transactional
    public Map<Long, Long> groupByNumberOfParticipants() {
        logger.fine("Grouping bands by number of participants");
        Map<Long, Long> groups = musicBandRepository.groupByNumberOfParticipants();
        logger.fine("Found " + groups.size() + " groups");
        return groups;
    }

    @Transactional
    public void addSingle(Long bandId) {
        logger.info("Adding single to band ID: " + bandId);

        try {
            MusicBand band = musicBandRepository.addSingle(bandId);
            // A null from the repository is treated as "no band with this id".
            if (band == null) {
                logger.warning("Band not found with ID: " + bandId);
                throw new IllegalArgumentException("Music band not found with id: " + bandId);
            }

            logger.info("Single added successfully to band ID: " + bandId +
                    ", new count: " + band.getSinglesCount());

            // Broadcast update via WebSocket
            WebSocketResource.broadcastBandUpdate("update", band);
            logger.fine("WebSocket broadcast sent for band ID: " + bandId);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error adding single to band ID: " + bandId, e);
            throw new RuntimeException("Failed to add single: " + e.getMessage(), e);
        }
    }

    @Transactional
    public void removeParticipant(Long bandId) {
        logger.info("Removing participant from band ID: " + bandId);

        try {
            MusicBand band = musicBandRepository.removeParticipant(bandId);
            // Here a null has two causes, so a second lookup tells a missing band apart from one
            // already down to 1 participant.
            if (band == null) {
                Optional<MusicBand> existingBand = musicBandRepository.findById(bandId);
                if (!existingBand.isPresent()) {
                    logger.warning("Band not found with ID: " + bandId);
                    throw new IllegalArgumentException("Music band not found with id: " + bandId);
                } else {
                    logger.warning("Cannot remove participant from band ID " + bandId + ": minimum reached");
                    throw new IllegalArgumentException("Cannot remove participant: band must have at least 1 participant");
                }
            }

            logger.info("Participant removed successfully from band ID: " + bandId +
                    ", new count: " + band.getNumberOfParticipants());

            // Broadcast update via WebSocket
            WebSocketResource.broadcastBandUpdate("update", band);
            logger.fine("WebSocket broadcast sent for band ID: " + bandId);

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error removing participant from band ID: " + bandId, e);
            throw new RuntimeException("Failed to remove participant: " + e.getMessage(), e);
        }
    }

    private void validateMusicBand(MusicBand musicBand) throws ValidationException {
        // Runs every Bean Validation constraint on the entity and joins all violations into one
        // message, each as "path: message; ", so the client sees every problem at once. Their
        // order follows the set's iteration.
        Set<ConstraintViolation<MusicBand>> violations = validator.validate(musicBand);
        if (!violations.isEmpty()) {
            StringBuilder sb = new StringBuilder("Validation failed: ");
            for (ConstraintViolation<MusicBand> violation : violations) {
                sb.append(violation.getPropertyPath())
                        .append(": ")
                        .append(violation.getMessage())
                        .append("; ");
            }
            String errorMsg = sb.toString();
            logger.warning("Validation errors: " + errorMsg);
            throw new ValidationException(errorMsg);
        }
    }

    /**
     * Name plus genre is checked before establishment date, and the first count above zero throws.
     * excludeId keeps a band being updated from matching itself.
     */
    private void checkBusinessConstraints(MusicBand musicBand, Long excludeId) throws BusinessConstraintException {
        Long nameGenreCount = musicBandRepository.checkNameGenreUnique(
                musicBand.getName(), musicBand.getGenre(), excludeId);
        if (nameGenreCount > 0) {
            throw new BusinessConstraintException(
                    "Band with name '" + musicBand.getName() + "' and genre '" + musicBand.getGenre() + "' already exists");
        }

        Long establishmentDateCount = musicBandRepository.checkEstablishmentDateUnique(
                musicBand.getEstablishmentDate(), excludeId);
        if (establishmentDateCount > 0) {
            throw new BusinessConstraintException(
                    "Band with establishment date '" + musicBand.getEstablishmentDate() + "' already exists");
        }
    }

    private void validateSortField(String sortBy) {
        // Only these entity field names may reach the repository's sort. Any other string,
        // including one with different case, is rejected.
        Set<String> allowedFields = Set.of("id", "name", "genre", "numberOfParticipants", "singlesCount",
                "albumsCount", "establishmentDate", "creationDate");
        if (!allowedFields.contains(sortBy)) {
            logger.warning("Invalid sort field requested: " + sortBy);
            throw new IllegalArgumentException("Invalid sort field: " + sortBy);
        }
    }

    /**
     * A checked exception, so callers of create and update must handle it or declare it.
     */
    public static class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }

    /**
     * Unchecked, so it leaves checkBusinessConstraints and the methods that call it even where a
     * throws clause does not list it.
     */
    public static class BusinessConstraintException extends RuntimeException {
        public BusinessConstraintException(String message) {
            super(message);
        }
    }
}
