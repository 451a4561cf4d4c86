/*
 * Flattens a supplier or a buyer attachment into one immutable response shape, with the upload
 * time turned into text. Both factories copy the same six values in the same order.
 */
package dalmelia.cexport.api.partner.dto.response;

import dalmelia.cexport.domain.partner.BuyerAttachment;
import dalmelia.cexport.domain.partner.SupplierAttachment;

import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AttachmentDto {

    /**
     * Minutes are the finest unit kept, so seconds are dropped: 14:05:59 becomes "14:05". One
     * shared formatter serves every call because DateTimeFormatter is immutable.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Long id;
    private final String fileName;
    private final Long fileSize;
    private final String contentType;
    private final String uploadedAt;
    private final String uploadedBy;

    public static AttachmentDto from(SupplierAttachment a) {
        return new AttachmentDto(
                a.getId(),
                a.getFileName(),
                a.getFileSize(),
                a.getContentType(),
                a.getUploadedAt().format(FORMATTER),
                a.getUploadedBy()
        );
    }

    public static AttachmentDto from(BuyerAttachment a) {
        return new AttachmentDto(
                a.getId(),
                a.getFileName(),
                a.getFileSize(),
                a.getContentType(),
                a.getUploadedAt().format(FORMATTER),
                a.getUploadedBy()
        );
    }
}
