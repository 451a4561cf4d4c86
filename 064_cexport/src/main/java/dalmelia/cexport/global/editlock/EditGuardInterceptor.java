/*
 * Runs before Spring MVC handlers. For controller methods marked with EditGuard, it passes four
 * things to EditLockService.guard: the signed-in user's company id and user id, the annotation's
 * sections, and the raw X-Edit-Password header. Every other handler passes straight through.
 * preHandle returns true on each path it completes, so a guarded request is stopped only by an
 * exception, either the missing-authentication one here or one raised inside guard.
 */
package dalmelia.cexport.global.editlock;

import dalmelia.cexport.api.editlock.EditLockService;
import dalmelia.cexport.global.security.UserPrincipal;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * {@link EditGuard} 어노테이션이 붙은 핸들러 메서드를 가로채
 * 편집 비밀번호를 검증한다.
 * <p>
 * 요청 헤더 {@value #HEADER} 값을
 * {@link EditLockService}에 넘겨 검증을 맡긴다.
 */
@Component
@RequiredArgsConstructor
public class EditGuardInterceptor implements HandlerInterceptor {

    /** 편집 비밀번호 전달 헤더. */
    public static final String HEADER = "X-Edit-Password";

    private final EditLockService editLockService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // A handler that is not a HandlerMethod cannot carry the annotation, so it is allowed
        // through.
        if (!(handler instanceof HandlerMethod method)) {
            return true;
        }

        EditGuard guard = method.getMethodAnnotation(EditGuard.class);
        if (guard == null) {
            return true;
        }

        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth == null || !(auth.getPrincipal() instanceof UserPrincipal principal)) {
            // 인증 정보가 없으면 편집 비밀번호를 검증할 수 없으므로 거부.
            throw new AuthenticationCredentialsNotFoundException("인증이 필요합니다.");
        }

        // The header is passed unchanged and is null when absent, and guard decides how that case
        // is answered.
        editLockService.guard(principal.getCompanyId(), principal.getUserId(),
                guard.value(), request.getHeader(HEADER));
        return true;
    }
}
