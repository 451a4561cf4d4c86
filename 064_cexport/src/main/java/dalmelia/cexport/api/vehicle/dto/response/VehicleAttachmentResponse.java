/*
 * Carries the metadata of one vehicle attachment: label, file name, size, content type, upload
 * time and document type id. The private constructor copies these from a VehicleAttachment, and
 * from is the only way to create one.
 */
package dalmelia.cexport.api.vehicle.dto.response;

import dalmelia.cexport.domain.vehicle.VehicleAttachment;

import java.time.LocalDateTime;

import lombok.Getter;

@Getter
public class VehicleAttachmentResponse {

    private final Long id;
    private final String label;
    private final String fileName;
    private final Long fileSize;
    private final String contentType;
    private final LocalDateTime uploadedAt;
    private final Long docTypeId;

    private VehicleAttachmentResponse(VehicleAttachment a) {
        this.id = a.getId();
        this.label = a.getLabel();
        this.fileName = a.getFileName();
        this.fileSize = a.getFileSize();
        this.contentType = a.getContentType();
        this.uploadedAt = a.getUploadedAt();
        this.docTypeId = a.getDocTypeId();
    }

    public static VehicleAttachmentResponse from(VehicleAttachment a) {
        return new VehicleAttachmentResponse(a);
    }
}
