package dalmelia.cexport.global.update;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Profile;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * 부팅 시 classpath 에 번들된 launcher 파일을 운영 dir(user.dir) 에 sync 한다.
 *
 * 대상 파일:
 * <ul>
 *   <li><b>start.bat</b></li>
 *   <li><b>splash.ps1</b></li>
 *   <li><b>restart-helper.bat</b></li>
 *   <li><b>start-hidden.vbs</b></li>
 *   <li><b>setup-cert.bat</b></li>
 * </ul>
 *
 * 이미 같은 내용이면 skip (변경 없음). 갱신된 파일은 다음 실행부터 적용된다.
 *
 * 안전 가드:
 * <ul>
 *   <li>{@code onprem} profile 에서만 활성</li>
 *   <li>user.dir 에 app.jar 가 없으면 동기화 생략</li>
 *   <li>실패해도 부팅 영향 없음 (warn 만)</li>
 * </ul>
 */
@Slf4j
@Component
@Profile("onprem")
public class LauncherSyncService {

    /** 번들 위치: classpath 의 /onprem/launcher/ */
    private static final String[] FILES = {
            "start.bat",
            "splash.ps1",
            "restart-helper.bat",
            "start-hidden.vbs",
            "setup-cert.bat"
    };

    @EventListener(ApplicationReadyEvent.class)
    public void syncLauncherFiles() {
        // app 의 user.dir 을 운영 dir 로 간주
        Path home = Paths.get(System.getProperty("user.dir")).toAbsolutePath().normalize();
        if (!Files.exists(home.resolve("app.jar"))) {
            // 운영 dir 이 아니면 (dev 환경) 동기화 안 함
            log.debug("[LauncherSync] app.jar \uc5c6\uc74c \u2014 \ub3d9\uae30\ud654 \uc0dd\ub7b5 (dir={})", home);
            return;
        }
        for (String name : FILES) {
            try {
                // classpath 의 번들 버전 추출
                try (InputStream is = getClass().getResourceAsStream("/onprem/launcher/" + name)) {
                    if (is == null) continue;     // 번들에 없는 파일은 skip
                    byte[] bundled = is.readAllBytes();
                    Path dest = home.resolve(name);

                    // 이미 같은 내용이면 skip (불필요한 IO 안 함)
                    if (Files.exists(dest)) {
                        byte[] existing = Files.readAllBytes(dest);
                        if (Arrays.equals(existing, bundled)) continue;
                    }

                    Files.write(dest, bundled,
                            StandardOpenOption.CREATE,
                            StandardOpenOption.TRUNCATE_EXISTING,
                            StandardOpenOption.WRITE);
                    log.info("[LauncherSync] \ub7f0\ucc98 \ud30c\uc77c \uac31\uc2e0: {} (\ub2e4\uc74c \uc2e4\ud589\ubd80\ud130 \uc801\uc6a9)", name);
                }
            } catch (Exception e) {
                log.warn("[LauncherSync] {} \ub3d9\uae30\ud654 \uc2e4\ud328: {}", name, e.getMessage());
            }
        }
    }
}
