/*
 * Maps one row of music_bands and carries the JPQL queries the band code runs: substring search,
 * average album count, ordering by name, grouping by size, and two duplicate counts. Bean
 * Validation bounds every number field, and the insert callback fills in the creation time. An id
 * of 0 marks a band that has not been inserted yet.
 */
package ru.pelrator.is1.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Positive;
import jakarta.validation.constraints.PositiveOrZero;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;

/**
 * A music band. An id of 0 marks a band that is not stored yet; creationDate is set on insert.
 */
@Entity
@Table(name = "music_bands")
@NamedQueries({
    // Both unique checks count rows that are not the band itself, so an update skips its own row
    // through :excludeId. The LIKE search puts % around :name, so "ock" matches "Rock"; a % or _
    // inside :name still acts as a wildcard. findWithMaxName only sorts descending, so the
    // greatest name is the first row.
    @NamedQuery(name = "MusicBand.findByNameContaining",
            query = "SELECT mb FROM MusicBand mb WHERE mb.name LIKE CONCAT('%', :name, '%') ORDER BY mb.id"),
    @NamedQuery(name = "MusicBand.averageAlbumsCount",
            query = "SELECT AVG(mb.albumsCount) FROM MusicBand mb"),
    @NamedQuery(name = "MusicBand.findWithMaxName",
            query = "SELECT mb FROM MusicBand mb ORDER BY mb.name DESC"),
    @NamedQuery(name = "MusicBand.groupByParticipants",
            query = "SELECT mb.numberOfParticipants, COUNT(mb) FROM MusicBand mb GROUP BY mb.numberOfParticipants"),
    @NamedQuery(name = "MusicBand.checkNameGenreUnique",
            query = "SELECT COUNT(mb) FROM MusicBand mb WHERE mb.name = :name AND mb.genre = :genre AND mb.id <> :excludeId"),
    @NamedQuery(name = "MusicBand.checkEstablishmentDateUnique",
            query = "SELECT COUNT(mb) FROM MusicBand mb WHERE mb.establishmentDate = :establishmentDate AND mb.id <> :excludeId")
})
public class MusicBand {

    // A primitive id starts at 0 until the database's identity column assigns one on insert.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private long id;

    // Rejects null, empty and all-whitespace names; the column also refuses null.
    @NotBlank
    @Column(nullable = false)
    private String name;

    // Stored as the enum constant's name, so renaming a MusicGenre constant breaks rows that
    // already exist; no nullable = false, so a band may lack a genre.
    @Enumerated(EnumType.STRING)
    private MusicGenre genre;

    // Must be at least 1; a value of 0 or -1 fails validation.
    @Positive
    @Column(name = "number_of_participants")
    private long numberOfParticipants;

    // Zero is allowed; this field is an int while the album count is a long.
    @PositiveOrZero
    @Column(name = "singles_count")
    private int singlesCount;

    @PositiveOrZero
    @Column(name = "albums_count")
    private long albumsCount;

    @NotNull
    @Column(name = "establishment_date", nullable = false)
    private OffsetDateTime establishmentDate;

    // updatable = false keeps UPDATE statements from writing this column, so calling
    // setCreationDate on a stored band does not change the row.
    @Column(name = "creation_date", nullable = false, updatable = false)
    private LocalDateTime creationDate;

    @Column(name = "created_by")
    private Long createdBy;

    // Runs before the INSERT and keeps any time already set, so only a null creationDate gets the
    // current local time.
    @PrePersist
    void onCreate() {
        if (creationDate == null) {
            creationDate = LocalDateTime.now();
        }
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public MusicGenre getGenre() { return genre; }
    public void setGenre(MusicGenre genre) { this.genre = genre; }

    public long getNumberOfParticipants() { return numberOfParticipants; }
    public void setNumberOfParticipants(long numberOfParticipants) { this.numberOfParticipants = numberOfParticipants; }

    public int getSinglesCount() { return singlesCount; }
    public void setSinglesCount(int singlesCount) { this.singlesCount = singlesCount; }

    public long getAlbumsCount() { return albumsCount; }
    public void setAlbumsCount(long albumsCount) { this.albumsCount = albumsCount; }

    public OffsetDateTime getEstablishmentDate() { return establishmentDate; }
    public void setEstablishmentDate(OffsetDateTime establishmentDate) { this.establishmentDate = establishmentDate; }

    public LocalDateTime getCreationDate() { return creationDate; }
    public void setCreationDate(LocalDateTime creationDate) { this.creationDate = creationDate; }

    public Long getCreatedBy() { return createdBy; }
    public void setCreatedBy(Long createdBy) { this.createdBy = createdBy; }
}
