/*
 * Request body for choosing which edit sections ask for the edit password, carrying the current
 * edit password for confirmation; Jackson fills both final fields through the annotated
 * constructor, and Bean Validation checks them afterwards.
 */
package dalmelia.cexport.api.editlock.dto.request;

import dalmelia.cexport.domain.company.EditSection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Getter;

@Schema(description = "수정 비밀번호 메뉴 변경 요청")
@Getter
public class EditLockSectionsRequest {

    /**
     * Only a null list fails validation; an empty list passes and means every section is turned
     * off.
     */
    @NotNull(message = "메뉴 목록이 필요합니다.")
    @Schema(description = "켤 메뉴 — 빈 목록이면 모두 끔")
    private final List<EditSection> sections;

    @NotBlank(message = "수정 비밀번호를 입력해주세요.")
    @Schema(description = "지금 수정 비밀번호(확인용)")
    private final String editPassword;

    @JsonCreator
    public EditLockSectionsRequest(@JsonProperty("sections") List<EditSection> sections,
                                   @JsonProperty("editPassword") String editPassword) {
        this.sections = sections;
        this.editPassword = editPassword;
    }
}
