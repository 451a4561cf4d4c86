/*
 * Stores a company's notice posts. A notice is created only through the of factory, which sets the
 * tenant company, and is changed later only through update, which leaves the company and the
 * author as they were.
 */
package dalmelia.cexport.domain.notice;

import dalmelia.cexport.domain.common.TenantEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** 회사(워크스페이스) 공지사항. */
@Getter
@Entity
@Table(name = "notice")
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class Notice extends TenantEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, length = 200)
    private String title;

    @Lob
    @Column(nullable = false)
    private String content;

    @Column(nullable = false)
    private boolean pinned;

    @Column(name = "author_name", length = 50)
    private String authorName;

    /**
     * The company id goes through the inherited setter. Title and content must be non-null by
     * their column mappings, while authorName may be null.
     */
    public static Notice of(Long companyId, String title, String content, boolean pinned, String authorName) {
        Notice n = new Notice();
        n.setCompanyId(companyId);
        n.title = title;
        n.content = content;
        n.pinned = pinned;
        n.authorName = authorName;
        return n;
    }

    /**
     * Replaces all three editable fields at once, so a caller changing only the title must still
     * pass the current content and pinned flag.
     */
    public void update(String title, String content, boolean pinned) {
        this.title = title;
        this.content = content;
        this.pinned = pinned;
    }
}
