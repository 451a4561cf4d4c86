package dalmelia.cexport.global.network;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Locale;

/**
 * 서버 CA 인증서를 Windows 신뢰 저장소(Root)에 등록하는 .bat 스크립트 본문을 만든다.
 *
 * <p>인증서 원본은 스크립트 안에 그대로 들어가며, 실행 시 임시 파일로 기록한 뒤
 * certutil로 등록하고 SHA-1 지문으로 등록 여부를 확인한다.</p>
 */
final class CertInstallerScript {

    private CertInstallerScript() {
    }

    /**
     * Windows .bat 설치 스크립트 본문(CRLF, UTF-8 BOM 없음).
     *
     * @param caPem PEM CA (BEGIN/END 줄 포함)
     */
    static byte[] build(String caPem) throws Exception {
        // 등록 후 실제로 저장소에 들어갔는지 확인할 때 쓰는 지문
        String thumbprint = sha1Thumbprint(caPem);

        StringBuilder sb = new StringBuilder();
        line(sb, "@echo off");
        line(sb, "chcp 65001 >nul");   // UTF-8 콘솔 — 한글을 정상 표시하기 위함
        line(sb, "title Dalmelia Export - Certificate Setup");
        line(sb, "setlocal");
        line(sb, "");
        line(sb, "REM ===================================================================");
        line(sb, "REM  Dalmelia Export 서버 인증서를 이 PC 의 신뢰 저장소에 등록합니다.");
        line(sb, "REM  등록하면 접속할 때 '안전하지 않음' 경고가 사라집니다.");
        line(sb, "REM  서버가 자동 생성한 파일이며 인증서 원본이 이 안에 들어 있습니다.");
        line(sb, "REM ===================================================================");
        line(sb, "");
        // net session succeeds only with administrator rights, so exit code 0 means this run is
        // already elevated.
        line(sb, "net session >nul 2>&1");
        line(sb, "if %errorlevel% equ 0 goto :elevated");
        line(sb, "");
        line(sb, "echo 관리자 권한이 필요합니다. 다음 창에서 [예] 를 눌러주세요.");
        // This relaunches this same file (%~f0) elevated and waits for it. Exit 1 happens only if
        // Start-Process throws, for example when the UAC prompt is refused. After that, this
        // instance exits 0 whatever the elevated run returned.
        line(sb, "powershell -NoProfile -Command \"try { Start-Process -FilePath '%~f0' -Verb RunAs -Wait; exit 0 } catch { exit 1 }\"");
        line(sb, "if %errorlevel% neq 0 goto :no_admin");
        line(sb, "exit /b 0");
        line(sb, "");
        line(sb, ":no_admin");
        line(sb, "echo.");
        line(sb, "echo [실패] 관리자 권한을 받지 못해 등록하지 않았습니다.");
        line(sb, "echo        이 파일을 마우스 오른쪽 클릭 - [관리자 권한으로 실행] 해보세요.");
        line(sb, "echo.");
        line(sb, "pause");
        line(sb, "exit /b 1");
        line(sb, "");
        line(sb, ":elevated");
        // PEM 내용을 한 줄씩 echo 해서 임시 .crt 파일로 기록
        line(sb, "set \"CRT=%TEMP%\\cariv-ca-%RANDOM%.crt\"");
        line(sb, "(");
        // \R splits on CRLF or LF. Blank lines are skipped because a bare "echo" prints the echo
        // state instead of an empty line.
        for (String pemLine : caPem.strip().split("\\R")) {
            String trimmed = pemLine.strip();
            if (!trimmed.isEmpty()) {
                line(sb, "  echo " + trimmed);
            }
        }
        line(sb, ") > \"%CRT%\"");
        line(sb, "");
        line(sb, "certutil -addstore -f Root \"%CRT%\" >nul 2>&1");
        // certutil's code is saved first, so the del below cannot change what the check and the
        // failure message read.
        line(sb, "set \"ADD_RC=%errorlevel%\"");
        line(sb, "del \"%CRT%\" >nul 2>&1");
        line(sb, "if %ADD_RC% neq 0 goto :add_failed");
        line(sb, "");
        line(sb, "REM 지문으로 실제 등록 여부 확인 — 이름으로 확인하면 예전 인증서에 속는다");
        line(sb, "certutil -verifystore Root " + thumbprint + " >nul 2>&1");
        line(sb, "if %errorlevel% neq 0 goto :verify_failed");
        line(sb, "");
        line(sb, "echo.");
        line(sb, "echo [완료] 인증서가 등록되었습니다.");
        line(sb, "echo.");
        line(sb, "echo   브라우저를 완전히 종료했다가 다시 열어주세요.");
        line(sb, "echo   (창만 닫지 말고 완전히 끄셔야 적용됩니다)");
        line(sb, "echo.");
        line(sb, "pause");
        line(sb, "exit /b 0");
        line(sb, "");
        line(sb, ":add_failed");
        line(sb, "echo.");
        line(sb, "echo [실패] 인증서 등록에 실패했습니다. (오류코드 %ADD_RC%)");
        line(sb, "echo        백신이 막았을 수 있습니다. 담당자에게 문의해주세요.");
        line(sb, "echo.");
        line(sb, "pause");
        line(sb, "exit /b 1");
        line(sb, "");
        line(sb, ":verify_failed");
        line(sb, "echo.");
        line(sb, "echo [실패] 등록됐다고 나왔지만 확인되지 않았습니다.");
        line(sb, "echo        담당자에게 문의해주세요.");
        line(sb, "echo.");
        line(sb, "pause");
        line(sb, "exit /b 1");

        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** PEM CA의 SHA-1 지문(대문자 hex, 콜론 없음). 스크립트가 등록 성공 여부를 확인하는 데 쓴다. */
    private static String sha1Thumbprint(String caPem) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // This reads only the first certificate in the PEM, and it throws CertificateException if
        // the text is not a valid X.509 PEM.
        X509Certificate cert = (X509Certificate) cf.generateCertificate(
                new ByteArrayInputStream(caPem.getBytes(StandardCharsets.UTF_8)));
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
        // SHA-1 gives 20 bytes, so this is 40 hex digits. Locale.ROOT keeps the upper-casing
        // independent of the server locale.
        return HexFormat.of().formatHex(digest).toUpperCase(Locale.ROOT);
    }

    /** CRLF 한 줄 추가 (Windows 배치 파일은 줄바꿈이 CRLF여야 함) */
    private static void line(StringBuilder sb, String text) {
        sb.append(text).append("\r\n");
    }
}
