/*
 * Keeps a PKCS12 server keystore in a keys directory whose leaf certificate is signed by a local
 * CA, and creates, issues, verifies and renews these files by running the external keytool
 * program. ensureCertExists is the entry point. It reads the current leaf and keeps a certificate
 * from any other issuer untouched. It reuses a managed leaf whose issuer, SAN set and remaining
 * lifetime pass, and otherwise runs ensureCa, issueLeaf, savePasswordFile and
 * writeCertInstallerScript in that order. The desired SAN set comes from the host name and
 * detected private IPv4 addresses, written as lower-case "dns:"/"ip:" strings, the same syntax
 * handed to keytool's san extension.
 */
package dalmelia.cexport.global.network;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Dalmelia 로컬 CA 가 발급한 leaf 서버 인증서를 자동 발급한다.
 *
 * <p>관리형 CA 1회 발급 → leaf 를 CA로 서명 → keystore 교체.
 * leaf는 만료 60일 전 자동 재발급, 고정 password로 무인 기동.
 *
 * <p>CA 키는 {@code ca.p12}에 별도 보관되며 leaf 키와 격리된다.
 */
public final class SelfSignedCertGenerator {

    /**
     * Alias of the leaf entry; loadLeaf reads only this alias, so a keystore holding its
     * certificate under another alias is treated as having no leaf.
     */
    static final String KEY_ALIAS = "dalmelia-server";
    /**
     * Alias of the CA key in ca.p12, and also of the CA trusted entry imported into the leaf
     * keystore during issueLeaf.
     */
    static final String CA_ALIAS = "dalmelia-ca";
    static final String KEYSTORE_FILE = "server-keystore.p12";
    static final String CA_KEYSTORE_FILE = "ca.p12";
    static final String CA_CERT_FILE = "dalmelia-ca.crt";
    static final String PASSWORD_FILE = "keystore-password.txt";
    /**
     * Used as store and key password for ca.p12, the temporary and final leaf keystores, and
     * written into PASSWORD_FILE.
     */
    static final String KEYSTORE_PASSWORD = "dalmelia-default-pwd";

    private static final String CA_DN = "CN=Dalmelia Local CA, O=Dalmelia, C=KR";
    private static final String LEGACY_SELF_SIGNED_CN = "dalmelia.local";
    private static final Pattern PRIVATE_IP =
            Pattern.compile("^(192\\.168\\.|10\\.|172\\.(1[6-9]|2[0-9]|3[01])\\.).*");
    /**
     * A single DNS label of 1 to 63 characters starting with a letter or digit; names with spaces,
     * underscores or dots fail and hostName returns FALLBACK_HOSTNAME instead.
     */
    private static final Pattern DNS_LABEL = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9-]{0,62}$");
    private static final String FALLBACK_HOSTNAME = "dalmelia-server";
    private static final int VALIDITY_DAYS = 3650;       // 로컬 CA + leaf 공통 10년
    private static final long RENEW_BEFORE_DAYS = 60;    // 만료 60일 전 자동 재발급
    // 무응답 keytool 이 무인 기동을 영구 정지시키지 않도록 하는 상한.
    private static final int KEYTOOL_TIMEOUT_SEC = 60;

    private SelfSignedCertGenerator() {}

    /**
     * leaf 인증서가 쓸 만하면 그대로 사용하고, 아니면 CA 확보 후 재발급한다.
     *
     * @return 기동 가능(발급 성공 또는 기존 재사용)이면 true
     */
    public static boolean ensureCertExists(Path keysDirRaw) {
        Path keysDir = keysDirRaw.toAbsolutePath().normalize();
        Path keystore = keysDir.resolve(KEYSTORE_FILE);
        // Computed up front because both the reuse test and the SAN extension of a new leaf use
        // the same set.
        Set<String> desiredSan = buildSanEntries();

        X509Certificate current = loadLeaf(keystore);
        // A certificate from any other issuer returns true without touching any file, so it is
        // never renewed or replaced by this class.
        if (current != null && !isManagedIssuer(current)) {
            System.out.println("[Cert] 우리가 발급한 인증서가 아니라 그대로 사용합니다: "
                    + current.getIssuerX500Principal().getName());
            return true;
        }
        // Legacy dalmelia.local certificates count as managed but fail isIssuedByCurrentCa, so they
        // always lead to a reissue.
        if (current != null && isUsable(current, desiredSan)) {
            System.out.println("[Cert] 기존 인증서 사용 — 재발급 불필요");
            writeCertInstallerScript(keysDir);
            return true;
        }

        // The steps depend on each other: issueLeaf needs ca.p12 and the exported CA certificate
        // from ensureCa, and writeCertInstallerScript reads that CA certificate file.
        try {
            Files.createDirectories(keysDir);
            ensureCa(keysDir);
            issueLeaf(keysDir, keystore, desiredSan);
            savePasswordFile(keysDir);
            writeCertInstallerScript(keysDir);
            System.out.println("[Cert] 인증서 발급 완료: " + keystore);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared when a keytool wait was interrupted, then falls
            // through to the fallback check.
            Thread.currentThread().interrupt();
            System.err.println("[Cert] 인증서 발급이 중단되었습니다: " + e.getMessage());
        } catch (Exception e) {
            System.err.println("[Cert] 인증서 발급 실패: " + e.getMessage());
        }

        // 발급이 실패해도 기존 키스토어가 남아 있다면 그것으로 기동을 시도한다.
        boolean hasFallback = Files.exists(keystore);
        // Only existence is checked; issueLeaf replaces the keystore only after verification, so
        // on failure this file is the previous generation.
        System.err.println(hasFallback
                ? "[Cert] 기존 인증서로 기동합니다 — 브라우저 경고가 남을 수 있습니다."
                : "[Cert] 쓸 수 있는 인증서가 없습니다.");
        return hasFallback;
    }

    // ── 발급 여부 판단 ──────────────────────────────────────────────────────

    /** 로컬 CA 가 발급한 인증서와 이전 {@code dalmelia.local} self-signed 인증서를 관리 대상으로 본다. */
    private static boolean isManagedIssuer(X509Certificate leaf) {
        // Substring match on the RFC 2253 issuer name, so both the current CA and legacy
        // self-signed certificates with CN=dalmelia.local count as managed.
        String issuer = leaf.getIssuerX500Principal().getName();
        return issuer.contains("CN=Dalmelia Local CA") || issuer.contains("CN=" + LEGACY_SELF_SIGNED_CN);
    }

    /** 현재 CA 발급 여부, SAN 충족 여부, 만료까지 남은 기간으로 재사용 가능 여부를 판정한다. */
    private static boolean isUsable(X509Certificate leaf, Set<String> desiredSan) {
        if (!isIssuedByCurrentCa(leaf)) {
            return false;
        }
        // containsAll lets the certificate carry extra SANs; only a newly required entry, such as
        // a new LAN address, forces a reissue.
        if (!sanEntriesOf(leaf).containsAll(desiredSan)) {
            return false;
        }
        // Integer division truncates: 60 days and 20 hours left gives 60, which is not above
        // RENEW_BEFORE_DAYS, so renewal starts once fewer than 61 whole days remain; an expired
        // leaf gives zero or less.
        long remainDays = (leaf.getNotAfter().getTime() - new Date().getTime())
                / TimeUnit.DAYS.toMillis(1);
        return remainDays > RENEW_BEFORE_DAYS;
    }

    /** leaf 가 현재 로컬 CA 로 발급됐는지 확인한다. */
    private static boolean isIssuedByCurrentCa(X509Certificate leaf) {
        return leaf.getIssuerX500Principal().getName().contains("CN=Dalmelia Local CA");
    }

    /** keystore 에서 leaf 인증서를 읽는다. 파일이 없거나 읽지 못하면 null. */
    private static X509Certificate loadLeaf(Path keystore) {
        if (!Files.exists(keystore)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // Opens with the shared fixed password; a keystore that does not open this way throws
            // and is treated as absent, which leads to reissue.
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            Certificate cert = ks.getCertificate(KEY_ALIAS);
            // Yields null for a missing alias or a non-X.509 entry, which callers handle like a
            // missing keystore.
            return cert instanceof X509Certificate x ? x : null;
        } catch (Exception e) {
            System.err.println("[Cert] 기존 keystore 를 읽지 못했습니다 — 재발급합니다: " + e.getMessage());
            return null;
        }
    }

    /** SAN 항목 비교를 위한 정규화 값 반환합니다. */
    private static Set<String> sanEntriesOf(X509Certificate cert) {
        Set<String> entries = new LinkedHashSet<>();
        try {
            Collection<List<?>> sans = cert.getSubjectAlternativeNames();
            // getSubjectAlternativeNames returns null when the extension is absent; the empty set
            // then fails containsAll for any non-empty desired set.
            if (sans == null) {
                return entries;
            }
            for (List<?> san : sans) {
                if (san.size() < 2) continue;
                // Per X509Certificate, each entry is a list of type and value; type 2 is dNSName
                // and 7 is iPAddress, both strings, and other types are ignored.
                int type = ((Number) san.get(0)).intValue();
                // Lower-cased to match buildSanEntries; e.g. (2, "My-PC") becomes "dns:my-pc".
                String value = String.valueOf(san.get(1)).toLowerCase(Locale.ROOT);
                if (type == 2) {
                    entries.add("dns:" + value);
                } else if (type == 7) {
                    entries.add("ip:" + value);
                }
            }
        } catch (Exception e) {
            // A parse failure returns whatever entries were collected so far, which normally makes
            // the SAN check fail and forces reissue.
            System.err.println("[Cert] SAN 을 읽지 못했습니다: " + e.getMessage());
        }
        return entries;
    }

    // ── CA 확보 ─────────────────────────────────────────────────────────────

    /** CA 키·자체 서명 인증서({@code ca.p12})와 cert 파일이 이미 있으면 재사용한다. */
    private static void ensureCa(Path keysDir) throws IOException, InterruptedException {
        Path caStore = keysDir.resolve(CA_KEYSTORE_FILE);
        // The CA is generated only when ca.p12 is missing, so its key stays the same across leaf
        // renewals and a CA certificate installed earlier keeps matching.
        if (!Files.exists(caStore)) {
            runKeytool(keysDir,
                    "-genkeypair",
                    "-alias", CA_ALIAS,
                    "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", String.valueOf(VALIDITY_DAYS),
                    "-storetype", "PKCS12",
                    "-keystore", caStore.toString(),
                    "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD,
                    "-dname", CA_DN,
                    "-ext", "bc:c=ca:true,pathlen:0",
                    "-ext", "ku:c=keyCertSign,cRLSign");
            System.out.println("[Cert] 로컬 CA 생성: " + caStore);
        }
        Path caCert = keysDir.resolve(CA_CERT_FILE);
        // Checked separately from ca.p12, so a deleted certificate file is re-exported as PEM from
        // the existing CA rather than creating a new CA.
        if (!Files.exists(caCert)) {
            runKeytool(keysDir,
                    "-exportcert",
                    "-alias", CA_ALIAS,
                    "-rfc",
                    "-keystore", caStore.toString(),
                    "-storepass", KEYSTORE_PASSWORD,
                    "-file", caCert.toString());
        }
    }

    // ── leaf 발급 ───────────────────────────────────────────────────────────

    /**
     * 임시 keystore 에서 키 생성 → CSR → CA 서명 → 체인 import 를 거쳐 검증 후 교체한다.
     * 실패하면 기존 keystore 는 건드리지 않는다.
     */
    private static void issueLeaf(Path keysDir, Path keystore, Set<String> desiredSan)
            throws IOException, InterruptedException {
        Path caStore = keysDir.resolve(CA_KEYSTORE_FILE);
        Path caCert = keysDir.resolve(CA_CERT_FILE);
        // All keytool work goes into this temporary store so a failure at any step leaves the live
        // keystore untouched.
        Path tmpStore = keysDir.resolve(KEYSTORE_FILE + ".tmp");
        Path csr = keysDir.resolve("server.csr");
        Path signed = keysDir.resolve("server-signed.crt");
        Path chain = keysDir.resolve("server-chain.pem");

        // A leftover store from an earlier failed run is removed, because -genkeypair refuses an
        // alias that already exists.
        Files.deleteIfExists(tmpStore);

        String sanExt = "san=" + String.join(",", desiredSan);
        System.out.println("[Cert] leaf 발급 — " + sanExt);

        // 1) leaf 키/임시 자체서명 키스토어 생성 (CSR 생성의 입력)
        runKeytool(keysDir,
                "-genkeypair",
                "-alias", KEY_ALIAS,
                "-keyalg", "RSA", "-keysize", "2048",
                "-storetype", "PKCS12",
                "-keystore", tmpStore.toString(),
                "-storepass", KEYSTORE_PASSWORD, "-keypass", KEYSTORE_PASSWORD,
                "-dname", "CN=" + hostName() + ", O=Dalmelia, C=KR");

        // 2) CSR 생성
        runKeytool(keysDir,
                "-certreq",
                "-alias", KEY_ALIAS,
                "-keystore", tmpStore.toString(),
                "-storepass", KEYSTORE_PASSWORD,
                "-file", csr.toString());

        // 3) 로컬 CA 로 서명 — SAN/EKU/용도 확장을 부여한다
        runKeytool(keysDir,
                "-gencert",
                "-alias", CA_ALIAS,
                "-keystore", caStore.toString(),
                "-storepass", KEYSTORE_PASSWORD,
                "-infile", csr.toString(),
                "-outfile", signed.toString(),
                "-rfc",
                "-validity", String.valueOf(VALIDITY_DAYS),
                "-ext", sanExt,
                "-ext", "eku=serverAuth",
                "-ext", "ku:c=digitalSignature,keyEncipherment");

        // 4) 체인(leaf + CA) 구성 후 CA 신뢰 앵커와 함께 import
        runKeytool(keysDir,
                "-importcert",
                "-alias", CA_ALIAS,
                "-noprompt",
                "-keystore", tmpStore.toString(),
                "-storepass", KEYSTORE_PASSWORD,
                "-file", caCert.toString());
        // Writes the signed leaf PEM followed by the CA PEM; the CA trusted entry imported just
        // before lets keytool link this reply to a known issuer when it replaces the temporary
        // self-signed certificate under KEY_ALIAS.
        Files.write(chain, concat(signed, caCert));
        runKeytool(keysDir,
                "-importcert",
                "-alias", KEY_ALIAS,
                "-noprompt",
                "-keystore", tmpStore.toString(),
                "-storepass", KEYSTORE_PASSWORD,
                "-file", chain.toString());

        // Throws IOException on a missing leaf, a missing SAN or the wrong issuer, aborting before
        // the live keystore is replaced.
        verifyOrThrow(tmpStore, desiredSan);

        // 검증 통과 후에만 기존 키스토어를 교체한다(이전 세대는 .bak 으로 남긴다).
        if (Files.exists(keystore)) {
            // The .bak copy is overwritten each time, so only the immediately previous generation
            // is kept.
            Files.copy(keystore, keysDir.resolve(KEYSTORE_FILE + ".bak"),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        Files.move(tmpStore, keystore, StandardCopyOption.REPLACE_EXISTING);

        // 스크래치 파일 정리(키/CA 본체는 유지)
        Files.deleteIfExists(csr);
        // Reached only on success; the CA store, CA certificate and new keystore stay in place.
        Files.deleteIfExists(signed);
        Files.deleteIfExists(chain);
    }

    /** 새 keystore 의 leaf 가 의도한 SAN/발급자를 갖췄는지 검사하고, 아니면 예외를 던진다. */
    private static void verifyOrThrow(Path tmpStore, Set<String> desiredSan) throws IOException {
        X509Certificate leaf = loadLeaf(tmpStore);
        if (leaf == null) {
            throw new IOException("새 keystore 에서 leaf 를 읽지 못했습니다");
        }
        Set<String> actual = sanEntriesOf(leaf);
        if (!actual.containsAll(desiredSan)) {
            throw new IOException("새 인증서의 SAN 이 기대와 다릅니다. 기대=" + desiredSan + " 실제=" + actual);
        }
        if (!isIssuedByCurrentCa(leaf)) {
            throw new IOException("새 인증서가 로컬 CA 로 서명되지 않았습니다: "
                    + leaf.getIssuerX500Principal().getName());
        }
    }

    /**
     * Joins the two files byte for byte with no separator inserted between them.
     */
    private static byte[] concat(Path first, Path second) throws IOException {
        byte[] a = Files.readAllBytes(first);
        byte[] b = Files.readAllBytes(second);
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static Set<String> buildSanEntries() {
        // LinkedHashSet keeps insertion order, which is also the order of the san extension, and
        // drops duplicates such as an address found by both detection passes.
        Set<String> entries = new LinkedHashSet<>();
        String host = hostName().toLowerCase(Locale.ROOT);
        entries.add("dns:" + host);
        entries.add("dns:" + host + ".local");
        entries.add("dns:dalmelia.local");
        entries.add("dns:localhost");
        entries.add("ip:127.0.0.1");
        for (String ip : detectPrivateIps()) {
            entries.add("ip:" + ip);
        }
        return entries;
    }

    private static String hostName() {
        // COMPUTERNAME is preferred when set; otherwise the resolver's local host name is used,
        // and a lookup failure goes straight to the fallback.
        String name = System.getenv("COMPUTERNAME");
        if (name == null || name.isBlank()) {
            try {
                name = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                return FALLBACK_HOSTNAME;
            }
        }
        name = name.trim();
        int dot = name.indexOf('.');
        // Keeps the first label, e.g. "My-PC.corp.lan" becomes "My-PC"; a name starting with a dot
        // is not cut and then fails DNS_LABEL. Case is kept here, so the CN may differ in case
        // from the lower-cased SANs.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return DNS_LABEL.matcher(name).matches()
                ? name
                : FALLBACK_HOSTNAME;
    }

    private static List<String> detectPrivateIps() {
        Set<String> ips = new LinkedHashSet<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            // Connecting a UDP socket sends no packet; it only makes the operating system choose
            // the local address of the outbound route, which getLocalAddress then reports.
            socket.connect(InetAddress.getByName("8.8.8.8"), 10002);
            InetAddress local = socket.getLocalAddress();
            if (local instanceof Inet4Address && PRIVATE_IP.matcher(local.getHostAddress()).matches()) {
                ips.add(local.getHostAddress());
            }
        } catch (Exception e) {
            System.err.println("[Cert] route 기반 IP 조회 실패 — 인터페이스 스캔으로 폴백: "
                    + e.getMessage());
        }
        // This interface scan always runs, adding private addresses of up, non-loopback,
        // non-virtual interfaces after the route-based address.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp() || ni.isVirtual() || isVirtualAdapter(ni)) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!(addr instanceof Inet4Address)) continue;
                    String ip = addr.getHostAddress();
                    if (PRIVATE_IP.matcher(ip).matches()) {
                        ips.add(ip);
                    }
                }
            }
        } catch (SocketException e) {
            System.err.println("[Cert] LAN IP 감지 실패: " + e.getMessage());
        }
        return new ArrayList<>(ips);
    }

    private static boolean isVirtualAdapter(NetworkInterface ni) {
        // Matches the lower-cased display name and system name together, e.g. "vEthernet (WSL)" is
        // skipped through "vethernet" or "wsl".
        String name = (ni.getDisplayName() + " " + ni.getName()).toLowerCase(Locale.ROOT);
        return name.contains("virtual")
                || name.contains("vethernet")
                || name.contains("hyper-v")
                || name.contains("vmware")
                || name.contains("virtualbox")
                || name.contains("vbox")
                || name.contains("wsl")
                || name.contains("docker")
                || name.contains("loopback")
                || name.contains("tap-")
                || name.contains("tunnel")
                || name.contains("vpn");
    }

    /**
     * {@code app.jar} 가 있는 작업 디렉터리에 로컬 CA 인증서를 담은 {@code install-cert.bat} 을 생성한다.
     * 내용이 이미 같으면 다시 쓰지 않는다.
     */
    private static void writeCertInstallerScript(Path keysDir) {
        try {
            // The script is written next to app.jar in the working directory; without app.jar or
            // the CA certificate nothing is written.
            Path home = Path.of(System.getProperty("user.dir", ".")).toAbsolutePath().normalize();
            if (!Files.exists(home.resolve("app.jar"))) return;
            Path caCert = keysDir.resolve(CA_CERT_FILE);
            if (!Files.exists(caCert)) return;
            // CertInstallerScript.build receives the CA PEM text and returns the script bytes;
            // comparing them with the existing file avoids rewriting an unchanged script on every
            // start.
            byte[] script = CertInstallerScript.build(Files.readString(caCert, StandardCharsets.UTF_8));
            Path dest = home.resolve("install-cert.bat");
            if (Files.exists(dest) && Arrays.equals(Files.readAllBytes(dest), script)) {
                return;
            }
            Files.write(dest, script);
            System.out.println("[Cert] 인증서 설치 스크립트 생성: " + dest);
        } catch (Exception e) {
            // Failures are only logged and never change the result of ensureCertExists.
            System.err.println("[Cert] 인증서 설치 스크립트 생성 실패: " + e.getMessage());
        }
    }

    /** keytool 을 워킹 디렉터리에서 실행한다. stdout/stderr 를 합쳐 실패 진단에 쓴다. */
    private static void runKeytool(Path workDir, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(resolveKeytool());
        java.util.Collections.addAll(cmd, args);

        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Merges stderr into stdout so one read drains all output and it can be reported on
        // failure.
        pb.redirectErrorStream(true);
        pb.directory(workDir.toFile());

        Process proc = pb.start();
        // Reads until keytool closes its output; the timeout then bounds the wait for the process
        // to exit.
        byte[] output = proc.getInputStream().readAllBytes();
        if (!proc.waitFor(KEYTOOL_TIMEOUT_SEC, TimeUnit.SECONDS)) {
            proc.destroyForcibly();
            throw new IOException("keytool 응답 없음 (" + KEYTOOL_TIMEOUT_SEC + "초 초과): " + args[0]);
        }
        // A non-zero exit becomes an IOException naming the subcommand in args[0] with the
        // combined output, which ensureCertExists catches and logs.
        if (proc.exitValue() != 0) {
            throw new IOException("keytool 종료코드=" + proc.exitValue()
                    + " / 명령=" + args[0] + " / 출력: " + new String(output, StandardCharsets.UTF_8));
        }
    }

    /** 앱 디렉터리의 번들 jre keytool 우선 → JAVA_HOME / 현재 JVM / PATH 순으로 폴백 */
    private static String resolveKeytool() {
        String appHome = System.getProperty("user.dir", ".");
        // The bundled copy is looked for only under the name keytool.exe.
        File bundled = new File(appHome, "jre/bin/keytool.exe");
        if (bundled.exists()) return bundled.getAbsolutePath();

        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && !javaHome.isBlank()) {
            File kt = new File(javaHome, "bin/keytool");
            if (kt.exists()) return kt.getAbsolutePath();
            File ktWin = new File(javaHome, "bin/keytool.exe");
            if (ktWin.exists()) return ktWin.getAbsolutePath();
        }

        // 현재 JVM 과 같은 디렉터리의 keytool
        String javaExecutable = ProcessHandle.current().info().command().orElse("");
        if (!javaExecutable.isBlank()) {
            File javaFile = new File(javaExecutable);
            File keytoolFile = new File(javaFile.getParentFile(), "keytool");
            if (keytoolFile.exists()) return keytoolFile.getAbsolutePath();
            File keytoolWin = new File(javaFile.getParentFile(), "keytool.exe");
            if (keytoolWin.exists()) return keytoolWin.getAbsolutePath();
        }

        // 최후 수단 — PATH 에서 실행
        return "keytool";
    }

    private static void savePasswordFile(Path keysDir) throws IOException {
        Path pwFile = keysDir.resolve(PASSWORD_FILE);
        // Written only when absent; an existing file is never overwritten, even if its content
        // differs from KEYSTORE_PASSWORD.
        if (!Files.exists(pwFile)) {
            Files.writeString(pwFile, KEYSTORE_PASSWORD);
        }
    }
}
