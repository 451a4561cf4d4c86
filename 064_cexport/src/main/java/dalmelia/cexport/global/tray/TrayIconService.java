package dalmelia.cexport.global.tray;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URI;

import javax.imageio.ImageIO;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 시스템 트레이 아이콘 서비스 — 백그라운드 실행 중 사용자 인터페이스 (옵트인)
 *
 * <p>{@code app.tray.enabled=true} 설정 시에만 등장한다. 시스템 트레이(시계 옆)에
 * 아이콘을 표시해 앱이 실행 중임을 알리고, 메뉴로 브라우저 오픈·로그 폴더 오픈·종료를,
 * 아이콘 액션(더블클릭)으로 브라우저 오픈을 제공한다.</p>
 *
 * <p><b>종료</b>: 메뉴의 '종료'는 SpringApplication.exit로 컨텍스트를 닫은 뒤
 * 그 exit 코드로 {@code System.exit}를 호출해 JVM을 종료한다.</p>
 *
 * <p><b>환경 정합성</b>: headless 모드 또는 SystemTray 미지원 환경에서는
 * 로그만 남기고 건너뛴다.</p>
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "app.tray.enabled", havingValue = "true")
public class TrayIconService {

    /**
     * The context is closed through SpringApplication.exit when 종료 is chosen.
     */
    private final ApplicationContext applicationContext;
    private final Environment environment;

    /** 등록된 트레이 아이콘 — 종료 시 트레이에서 제거 */
    private TrayIcon trayIcon;

    public TrayIconService(ApplicationContext applicationContext, Environment environment) {
        this.applicationContext = applicationContext;
        this.environment = environment;
    }

    /** 애플리케이션 기동 완료 시 트레이 아이콘과 메뉴 등록 */
    @EventListener(ApplicationReadyEvent.class)
    public void initTray() {
        // SystemTray.getSystemTray throws in these environments, so this check must come first.
        if (GraphicsEnvironment.isHeadless() || !SystemTray.isSupported()) {
            log.info("[Tray] SystemTray 미지원 환경 — 트레이 아이콘 생략");
            return;
        }
        try {
            // Built once and shared by both open actions and the tooltip.
            String url = buildAccessUrl();
            SystemTray tray = SystemTray.getSystemTray();

            PopupMenu popup = new PopupMenu();
            MenuItem openItem = new MenuItem("Dalmelia Export 열기");
            openItem.addActionListener(e -> openBrowser(url));
            popup.add(openItem);

            MenuItem logItem = new MenuItem("로그 폴더 열기");
            logItem.addActionListener(e -> openLogsFolder());
            popup.add(logItem);

            popup.addSeparator();

            MenuItem exitItem = new MenuItem("종료");
            exitItem.addActionListener(e -> shutdown(tray));
            popup.add(exitItem);

            // Stored in the field before tray.add so that shutdown can remove it.
            trayIcon = new TrayIcon(createIconImage(),
                    "Dalmelia Export — 실행 중 (" + url + ")", popup);
            trayIcon.setImageAutoSize(true);
            // 트레이 아이콘 더블클릭 → 브라우저 오픈
            trayIcon.addActionListener(e -> openBrowser(url));
            // A failure here, such as AWTException, goes to the outer catch, and startup continues
            // without a tray icon.
            tray.add(trayIcon);
            log.info("[Tray] 시스템 트레이 아이콘 등록 완료 — {}", url);

            // 안내 풍선 — 숨겨진 아이콘 위치와 메뉴 안내
            try {
                // Caught separately so that a balloon failure is not logged as a registration
                // failure.
                trayIcon.displayMessage("Dalmelia Export 실행 중",
                        "아이콘이 안 보이면 시계 옆 ^(숨겨진 아이콘)을 눌러보세요. "
                                + "우클릭: 열기/종료",
                        TrayIcon.MessageType.INFO);
            } catch (Exception ignore) {
                // 알림 풍선 표시 실패는 치명적 아님
            }
        } catch (Exception e) {
            // 트레이 아이콘 등록 실패는 앱 가동을 막지 않음 — 로그만 남기고 계속
            log.warn("[Tray] 트레이 아이콘 등록 실패(무시하고 계속): {}", e.getMessage());
        }
    }

    /** 접근 가능한 브라우저 URL 구성 — server.port + ssl 설정 기반 */
    private String buildAccessUrl() {
        // These defaults match Spring Boot's own, port 8080 and no SSL; the host is always
        // localhost.
        String port = environment.getProperty("server.port", "8080");
        boolean ssl = Boolean.parseBoolean(environment.getProperty("server.ssl.enabled", "false"));
        return (ssl ? "https" : "http") + "://localhost:" + port;
    }

    /** 기본 브라우저로 앱 열기 — Desktop API 활용 */
    private void openBrowser(String url) {
        try {
            // Without BROWSE support the action does nothing and logs nothing.
            if (Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(URI.create(url));
            }
        } catch (Exception e) {
            log.warn("[Tray] 브라우저 열기 실패: {}", e.getMessage());
        }
    }

    /** 로그 폴더를 탐색기로 오픈 */
    private void openLogsFolder() {
        try {
            // The path is relative to the working directory; a missing folder is skipped silently.
            File logs = new File("logs");
            if (logs.isDirectory() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(logs);
            }
        } catch (Exception e) {
            log.warn("[Tray] 로그 폴더 열기 실패: {}", e.getMessage());
        }
    }

    /** 트레이 아이콘 제거 + 애플리케이션 정상 종료 */
    private void shutdown(SystemTray tray) {
        // Runs on the AWT event thread, called from the menu listener.
        log.info("[Tray] 사용자 요청으로 종료합니다.");
        try {
            if (trayIcon != null) {
                // Removed before the context closes; a failure here does not stop shutdown.
                tray.remove(trayIcon);
            }
        } catch (Exception ignore) {
        }
        // SpringApplication.exit로 컨텍스트 종료 후,
        // 비-데몬 스레드(AWT 등)로 JVM이 남지 않도록 명시 종료
        int code = SpringApplication.exit(applicationContext, () -> 0);
        // The code is 0 unless an ExitCodeGenerator bean in the context reports another value.
        System.exit(code);
    }

    /** 트레이 아이콘 이미지 — 클래스패스 /static/icon-192.png 우선, 실패 시 프로그래매틱 생성 */
    private Image createIconImage() {
        try (InputStream is = getClass().getResourceAsStream("/static/icon-192.png")) {
            if (is != null) {
                // ImageIO.read returns null for an unrecognised format, which falls through to the
                // fallback icon.
                BufferedImage img = ImageIO.read(is);
                if (img != null) {
                    return img; // AWT가 트레이 크기에 맞춰 스케일링
                }
            }
        } catch (Exception e) {
            log.warn("[Tray] 앱 아이콘 로드 실패 — 대체 아이콘 사용: {}", e.getMessage());
        }
        return fallbackIconImage();
    }

    /** 폴백 아이콘 — 파란색 원에 흰색 'C' */
    private Image fallbackIconImage() {
        int size = 32;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x25, 0x63, 0xEB));
        // Using size - 1 keeps the oval's edge inside the 32-pixel image.
        g.fillOval(0, 0, size - 1, size - 1);
        g.setColor(Color.WHITE);
        g.setFont(new Font("SansSerif", Font.BOLD, 20));
        FontMetrics fm = g.getFontMetrics();
        String s = "C";
        // Centres the glyph box: x = (32 - width) / 2, and y places the box centred vertically,
        // then adds ascent to reach the baseline.
        int x = (size - fm.stringWidth(s)) / 2;
        int y = (size - fm.getHeight()) / 2 + fm.getAscent();
        g.drawString(s, x, y);
        // Releases the graphics context; the image stays usable.
        g.dispose();
        return img;
    }
}
