package dalmelia.cexport.global.editlock;

import dalmelia.cexport.domain.company.EditSection;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 편집 비밀번호 검증이 필요한 엔드포인트 표시.
 * <p>
 * 적용된 메서드는 {@link EditGuardInterceptor}가 가로채
 * 요청 헤더의 편집 비밀번호로 검증을 진행한다.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface EditGuard {

    /**
     * 검증에 사용될 섹션 키.
     */
    EditSection[] value();
}
