/*
 * Flattens a certificate application attachment entity into an immutable response, turning the
 * upload timestamp into a minute-precision string and copying the other fields as they are.
 */
package dalmelia.cexport.api.process.dto.response;

import dalmelia.cexport.domain.process.CertApplicationAttachment;

import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AttachmentDto {

    /**
     * Seconds and finer are dropped, so an upload at 14:05:59 shows as 14:05 after the date part.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Long id;
    private final String fileName;
    private final Long fileSize;
    private final String contentType;
    private final String uploadedAt;
    private final String uploadedBy;
    private final boolean certDoc;

    /**
     * Expects a non-null upload time; a null one makes the format call throw.
     */
    public static AttachmentDto from(CertApplicationAttachment a) {
        return new AttachmentDto(
                a.getId(),
                a.getFileName(),
                a.getFileSize(),
                a.getContentType(),
                a.getUploadedAt().format(FORMATTER),
                a.getUploadedBy(),
                a.isCertDoc()
        );
    }
}
