/*
 * REST endpoints under /api/v1/update, registered only when app.update.enabled is "true", that
 * hand each request to UpdateService and answer with its current UpdateStatus. Every endpoint
 * except restart-app reads the status after its service calls, so the reply shows whatever state
 * those calls left.
 */
package dalmelia.cexport.global.update;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ConditionalOnProperty(name = "app.update.enabled", havingValue = "true")
@RestController
@RequestMapping("/api/v1/update")
@RequiredArgsConstructor
public class UpdateController {

    private final UpdateService updateService;

    @GetMapping("/status")
    public UpdateStatus status() {
        return updateService.getStatus();
    }

    /**
     * Runs the update check first and only then reads the status, so the reply shows that check's
     * result.
     */
    @PostMapping("/check")
    public UpdateStatus check() {
        updateService.checkForUpdate();
        return updateService.getStatus();
    }

    /** 매니페스트 재조회 없이 다운로드 시작 */
    @PostMapping("/download")
    public UpdateStatus download() {
        updateService.triggerDownload();
        return updateService.getStatus();
    }

    /**
     * The check runs before downloadAndRestart, so the manifest it works from is refreshed on
     * every call.
     */
    @PostMapping("/apply")
    public UpdateStatus apply() {
        updateService.checkForUpdate();
        updateService.downloadAndRestart();
        return updateService.getStatus();
    }

    /**
     * 매니페스트 재조회 후 다운로드하고 앱 자체 재시작을 진행한다.
     */
    @PostMapping("/apply-restart")
    public UpdateStatus applyRestart() {
        updateService.checkForUpdate();
        updateService.downloadAndSelfRestart();
        return updateService.getStatus();
    }

    /** 앱 재시작 요청 — 재시작이 트리거됐는지 반환 */
    @PostMapping("/restart-app")
    public RestartResponse restartApp() {
        boolean triggered = updateService.restartApp();
        return new RestartResponse(triggered);
    }

    /**
     * Wraps the single flag from restartApp() so clients get a JSON object with a restarting
     * field.
     */
    public record RestartResponse(boolean restarting) {}
}
