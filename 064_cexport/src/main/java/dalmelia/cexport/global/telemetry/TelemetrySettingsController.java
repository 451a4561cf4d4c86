/*
 * Lets an administrator see and change whether remote error reporting is on. GET returns the
 * app.telemetry.enabled value injected at startup. PUT merges the new choice into a properties
 * file on disk, keeping any other keys already in it, and always reports that a restart is needed.
 * Because the flag is injected only once, GET keeps returning the old value after a PUT until the
 * app restarts. The controller exists only when app.setup.enabled is true.
 */
package dalmelia.cexport.global.telemetry;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import com.fasterxml.jackson.annotation.JsonCreator;

import jakarta.validation.Valid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 원격 오류 보고 동의 관리 컨트롤러
 *
 * <p>관리자 전용. 변경은 동의 파일({@code telemetry.properties})에 저장되며 재시작 후 적용된다.</p>
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/settings/telemetry")
@ConditionalOnProperty(name = "app.setup.enabled", havingValue = "true")
public class TelemetrySettingsController {

    /**
     * A relative default resolves against the process working directory, since update turns it
     * into a normalized absolute path.
     */
    @Value("${app.telemetry.consent-file:./data/telemetry.properties}")
    private String consentFile;

    @Value("${app.telemetry.enabled:false}")
    private boolean currentlyEnabled;

    @GetMapping
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public TelemetryStatusResponse get() {
        return new TelemetryStatusResponse(currentlyEnabled);
    }

    @PutMapping
    @PreAuthorize("hasAuthority('ROLE_ADMIN')")
    public UpdateTelemetryResponse update(@Valid @RequestBody UpdateTelemetryRequest req) {
        Path file = Paths.get(consentFile).toAbsolutePath().normalize();
        Properties props = readExisting(file);
        // Existing entries were loaded first, so only this key changes: enabled=false stores
        // APP_TELEMETRY_ENABLED=false.
        props.setProperty("APP_TELEMETRY_ENABLED", String.valueOf(req.enabled()));
        try {
            // The path is absolute, so it has a parent, and missing directories are created before
            // the write.
            Files.createDirectories(file.getParent());
            // Opening with default options truncates the file, so the whole property set is
            // rewritten each time.
            try (OutputStream out = Files.newOutputStream(file)) {
                props.store(out, "Updated via TelemetrySettingsController. Effective after restart.");
            }
            log.info("[Telemetry] consent updated to {} — restart required", req.enabled());
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INTERNAL_ERROR,
                    "동의 상태 저장 실패: " + e.getMessage(), e);
        }
        return new UpdateTelemetryResponse(req.enabled(), true);
    }

    private Properties readExisting(Path file) {
        Properties p = new Properties();
        // A missing file, or one that fails to load, yields empty properties, so the saved file
        // then holds only the new key.
        if (!Files.exists(file)) return p;
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        } catch (IOException ignored) {
        }
        return p;
    }

    public record TelemetryStatusResponse(boolean enabled) {
    }

    public record UpdateTelemetryRequest(boolean enabled) {
        @JsonCreator
        public UpdateTelemetryRequest {
        }
    }

    public record UpdateTelemetryResponse(boolean enabled, boolean requiresRestart) {
    }
}
