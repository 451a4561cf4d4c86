package dalmelia.cexport.global.diagnostics;

import java.nio.file.Paths;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

/**
 * 진단 export 엔드포인트 — 디버깅용 zip 다운로드 (admin only).
 *
 * <p>OS / Java / 메모리 / 디스크 / 마스킹된 yaml / 최근 7일 로그를 zip 으로 묶어서 내려준다.
 *
 * <p>활성 조건: {@code app.setup.enabled=true}.
 *
 * <p>요청 쿼리:
 * <ul>
 *   <li>{@code logs=true} (기본) — 로그 첨부 여부</li>
 *   <li>{@code yaml=true} (기본) — 설정 yaml 첨부 여부 (PII 마스킹 후)</li>
 *   <li>{@code db=false} (기본) — DB 의 H2 파일 첨부 여부</li>
 * </ul>
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/diagnostics")
@RequiredArgsConstructor
@ConditionalOnProperty(name = "app.setup.enabled", havingValue = "true")
public class DiagnosticsController {

    private final DiagnosticsService diagnosticsService;

    /**
     * Relative defaults resolve against the process working directory, not the jar location.
     */
    @Value("${app.diagnostics.logs-dir:./logs}")
    private String logsDir;

    @Value("${app.diagnostics.resources-dir:./}")
    private String resourcesDir;

    /**
     * This bean is only registered when app.setup.enabled=true, so otherwise the route does not
     * exist. Callers also need ROLE_ADMIN.
     */
    @PostMapping("/export")
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public ResponseEntity<StreamingResponseBody> export(
        @RequestParam(name = "logs", defaultValue = "true") boolean includeLogs,
        @RequestParam(name = "yaml", defaultValue = "true") boolean includeYaml,
        @RequestParam(name = "db",   defaultValue = "false") boolean includeDb
    ) {
        log.info("[Diagnostics] export 요청 — logs={} yaml={} db={}", includeLogs, includeYaml, includeDb);

        // The lambda runs after this method returns, while Spring writes the response. By then
        // status 200 and the headers are already sent, so errors inside writeBundle cannot change
        // the status code.
        StreamingResponseBody body = out -> diagnosticsService.writeBundle(
            out,
            includeLogs,
            includeYaml,
            includeDb,
            Paths.get(logsDir).toAbsolutePath().normalize(),
            Paths.get(resourcesDir).toAbsolutePath().normalize()
        );

        // The filename timestamp is taken here, before the body is generated, so it can differ
        // from the "Generated at" time inside the zip by a moment.
        return ResponseEntity.ok()
            .contentType(MediaType.APPLICATION_OCTET_STREAM)
            .header(HttpHeaders.CONTENT_DISPOSITION,
                "attachment; filename=\"" + diagnosticsService.buildFilename() + "\"")
            .body(body);
    }
}
