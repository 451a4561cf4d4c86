package dalmelia.cexport.domain.common;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Getter;

// DB에 보관하는 런타임 기능 플래그.
// name = 플래그 식별자(상수 참조), enabled = 현재 값.
@Getter
@Entity
@Table(name = "app_feature")
public class AppFeature {

    /** 공지 기능 플래그 이름. */
    public static final String NOTICE = "notice";

    /**
     * The flag name is the primary key, so each name has at most one row, limited to 50
     * characters.
     */
    @Id
    @Column(name = "name", length = 50, nullable = false)
    private String name;

    @Column(name = "enabled", nullable = false)
    private boolean enabled;

    public static AppFeature of(String name, boolean enabled) {
        AppFeature f = new AppFeature();
        f.name = name;
        f.enabled = enabled;
        return f;
    }

    public void changeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * JPA needs this constructor; code creates instances through of().
     */
    protected AppFeature() {}
}
