/*
 * Serves two fixed files, an installer script and a CA certificate, as downloads under /cert, and
 * is active only under the onprem Spring profile. Both endpoints pass a path, a download filename
 * and a media type to fileResponse. That method answers 404 when the file is absent and otherwise
 * reads the whole file into the response.
 */
package dalmelia.cexport.api.system;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Profile;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 사내 TLS 인증서 배포 엔드포인트.
 *
 * 제공 파일:
 *   - install-cert.bat   — 인증서 설치 스크립트
 *   - dalmelia-ca.crt       — 루트 CA 인증서
 */
@Slf4j
@RestController
@RequestMapping("/cert")
@Profile("onprem")
public class CertDownloadController {

    private static final String INSTALLER_FILE = "install-cert.bat";
    /**
     * The path is relative, so it resolves against the process working directory.
     */
    private static final Path CA_CERT_PATH    = Path.of("./data/keys/dalmelia-ca.crt");

    @GetMapping("/" + INSTALLER_FILE)
    public ResponseEntity<byte[]> downloadInstaller() throws IOException {
        // The installer is looked up in the user.dir system property, falling back to "." when
        // that property is unset.
        return fileResponse(
                Path.of(System.getProperty("user.dir", "."), INSTALLER_FILE),
                INSTALLER_FILE,
                MediaType.APPLICATION_OCTET_STREAM);
    }

    @GetMapping("/dalmelia-ca.crt")
    public ResponseEntity<byte[]> downloadCaCert() throws IOException {
        return fileResponse(
                CA_CERT_PATH,
                "dalmelia-ca.crt",
                MediaType.parseMediaType("application/x-x509-ca-cert"));
    }

    private ResponseEntity<byte[]> fileResponse(Path path, String filename, MediaType mediaType)
            throws IOException {
        // A missing file or a non-regular one, such as a directory, gives 404 with a warning
        // rather than an exception.
        if (!Files.isRegularFile(path)) {
            log.warn("[Cert] 배포 파일이 아직 없습니다: {}", path.toAbsolutePath());
            return ResponseEntity.notFound().build();
        }
        // no-store keeps clients from caching the file, so a replaced file is fetched fresh;
        // readAllBytes loads it fully into memory.
        return ResponseEntity.ok()
                .contentType(mediaType)
                .header(HttpHeaders.CONTENT_DISPOSITION,
                        ContentDisposition.attachment().filename(filename).build().toString())
                .header(HttpHeaders.CACHE_CONTROL, "no-store")
                .body(Files.readAllBytes(path));
    }
}
