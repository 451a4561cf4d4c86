/*
 * Copies a Notice's id, title, content, pinned flag, author name and both timestamps into a
 * response object that exposes them through getters only.
 */
package dalmelia.cexport.api.notice.dto.response;

import dalmelia.cexport.domain.notice.Notice;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class NoticeDto {

    private Long id;
    private String title;
    private String content;
    private boolean pinned;
    private String authorName;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    /**
     * The arguments follow the field order of the generated all-args constructor, so reordering
     * the fields means reordering these arguments too.
     */
    public static NoticeDto from(Notice notice) {
        return new NoticeDto(
                notice.getId(),
                notice.getTitle(),
                notice.getContent(),
                notice.isPinned(),
                notice.getAuthorName(),
                notice.getCreatedAt(),
                notice.getUpdatedAt()
        );
    }
}
