/*
 * Holds one import history row as an immutable data carrier: all nine values are set once by the
 * constructor and read through getters. Nothing is checked, so null values pass through as given.
 */
package ru.pelrator.is1.dto;

import java.util.Date;

/**
 * One row of the import history, with the importing user's name in place of the user id.
 */
public class ImportHistoryResponse {
    private final Long id;
    private final String username;
    private final String status;
    private final Integer objectsCount;
    private final String errorMessage;
    private final String fileKey;
    private final String originalFilename;
    private final String fileFormat;
    /**
     * The getter returns this same mutable Date object, so a caller that changes it also changes
     * this response.
     */
    private final Date createdAt;

    /**
     * The arguments follow the field order. Four String arguments come in a row after
     * objectsCount, so swapping two of them still compiles.
     */
    public ImportHistoryResponse(Long id, String username, String status, Integer objectsCount, String errorMessage,
                                 String fileKey, String originalFilename, String fileFormat, Date createdAt) {
        this.id = id;
        this.username = username;
        this.status = status;
        this.objectsCount = objectsCount;
        this.errorMessage = errorMessage;
        this.fileKey = fileKey;
        this.originalFilename = originalFilename;
        this.fileFormat = fileFormat;
        this.createdAt = createdAt;
    }

    public Long getId() { return id; }
    public String getUsername() { return username; }
    public String getStatus() { return status; }
    public Integer getObjectsCount() { return objectsCount; }
    public String getErrorMessage() { return errorMessage; }
    public String getFileKey() { return fileKey; }
    public String getOriginalFilename() { return originalFilename; }
    public String getFileFormat() { return fileFormat; }
    public Date getCreatedAt() { return createdAt; }
}
