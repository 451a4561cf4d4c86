/*
 * Maps one row of import_operations as a JPA entity. The database assigns the id on insert, the
 * PrePersist callback sets createdAt just before the first save, and the caller sets every other
 * field through setters. Only status and createdAt are declared not null, so an operation needs a
 * status before it is persisted. createdAt is not updatable, so later updates leave the stored
 * creation time unchanged.
 */
package ru.pelrator.is1.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

import java.util.Date;

/**
 * One file import by one user: its outcome, the number of bands it created and the key of the
 * stored file.
 */
@Entity
@Table(name = "import_operations")
public class ImportOperation {

    /**
     * With IDENTITY, id stays null until the insert runs, and there is no setter, so only the
     * database gives it a value.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "original_filename")
    private String originalFilename;

    @Column(name = "file_format")
    private String fileFormat;

    /**
     * Stored as the enum constant's name, so renaming an ImportStatus constant leaves existing
     * rows with names that no longer map to it.
     */
    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private ImportStatus status;

    @Column(name = "objects_count")
    private Integer objectsCount;

    /**
     * Key of the stored import file, kept apart from the original filename the user uploaded.
     */
    @Column(name = "file_key")
    private String fileKey;

    @Column(name = "error_message", length = 4000)
    private String errorMessage;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "created_at", nullable = false, updatable = false)
    private Date createdAt;

    /**
     * Runs before the entity is first persisted and overwrites any earlier value; with no setter
     * for createdAt, this is the only place that sets it.
     */
    @PrePersist
    void onCreate() {
        createdAt = new Date();
    }

    public Long getId() { return id; }

    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }

    public String getOriginalFilename() { return originalFilename; }
    public void setOriginalFilename(String originalFilename) { this.originalFilename = originalFilename; }

    public String getFileFormat() { return fileFormat; }
    public void setFileFormat(String fileFormat) { this.fileFormat = fileFormat; }

    public ImportStatus getStatus() { return status; }
    public void setStatus(ImportStatus status) { this.status = status; }

    public Integer getObjectsCount() { return objectsCount; }
    public void setObjectsCount(Integer objectsCount) { this.objectsCount = objectsCount; }

    public String getFileKey() { return fileKey; }
    public void setFileKey(String fileKey) { this.fileKey = fileKey; }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }

    public Date getCreatedAt() { return createdAt; }
}
