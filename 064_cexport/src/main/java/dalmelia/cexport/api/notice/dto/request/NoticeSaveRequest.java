/*
 * Holds the title, content and pin flag used for both creating and updating a notice, and Jackson
 * fills them through the constructor.
 */
package dalmelia.cexport.api.notice.dto.request;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Getter;

/**
 * 공지사항 등록/수정 요청. 등록용과 수정용 DTO를 따로 두지 않는다.
 */
@Getter
@Schema(description = "공지사항 등록/수정 요청")
public class NoticeSaveRequest {

    @NotBlank(message = "제목은 필수입니다.")
    @Size(max = 200)
    @Schema(description = "제목")
    private final String title;

    @NotBlank(message = "내용은 필수입니다.")
    @Size(max = 5000)
    @Schema(description = "내용")
    private final String content;

    /**
     * Because this is a primitive, under Jackson's default settings an omitted pinned key becomes
     * false, and an update then passes false on.
     */
    @Schema(description = "상단고정 여부")
    private final boolean pinned;

    @JsonCreator
    public NoticeSaveRequest(@JsonProperty("title") String title,
                             @JsonProperty("content") String content,
                             @JsonProperty("pinned") boolean pinned) {
        this.title = title;
        this.content = content;
        this.pinned = pinned;
    }
}
