package dalmelia.cexport.global.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * ZipOutputStream 래퍼 — entry 등록 시 마다 {@code dir → baseName 집합} 을 함께 추적한다.
 *
 * <p>baseName 은 확장자를 제외한 이름이며, 디렉토리 prefix 를 키로 사용한다.
 *
 * <p>entry name 은 UTF-8 charset 으로 기록한다.
 */
public final class NameTrackingZipOutputStream extends ZipOutputStream {

    private final Map<String, Set<String>> baseNamesByDir = new HashMap<>();

    public NameTrackingZipOutputStream(OutputStream out) {
        super(out, StandardCharsets.UTF_8);
    }

    @Override
    public void putNextEntry(ZipEntry e) throws IOException {
        // The name is tracked only after the superclass accepts the entry, so a name it rejects,
        // such as a duplicate, is never recorded.
        super.putNextEntry(e);
        String name = e.getName();
        // Index just past the last '/', or 0 when there is none. For example, "docs/a.pdf" gives
        // the dir "docs/" and the file "a.pdf", and a root entry uses the dir "".
        int slash = name.lastIndexOf('/') + 1;
        String file = name.substring(slash);
        int dot = file.lastIndexOf('.');
        // Because dot must be greater than 0, a leading-dot name like ".env" stays whole. Only the
        // last extension is cut, so "a.tar.gz" becomes "a.tar".
        String base = dot > 0 ? file.substring(0, dot) : file;
        baseNamesByDir.computeIfAbsent(name.substring(0, slash), k -> new HashSet<>()).add(base);
    }

    /**
     * 지정한 디렉토리(끝에 '/' 포함, 루트는 빈 문자열)에 추가된 entry 들의 (확장자 제외) basename 집합.
     */
    public Set<String> baseNamesIn(String dir) {
        return baseNamesByDir.getOrDefault(dir, Set.of());
    }
}
