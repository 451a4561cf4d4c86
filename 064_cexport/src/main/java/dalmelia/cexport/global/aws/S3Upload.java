/*
 * Checks uploaded files and server-built PDFs, then stores them through FileStorage and returns
 * the storage key it generated. The multipart upload methods run in one order: return null for a
 * missing or empty file, return null with a warning when storage is unavailable, validate size,
 * extension and header bytes, build a key, then write through putMultipart. All keys except
 * attachment keys end in a year folder, a two-digit month folder and a random UUID file name. A
 * rejected file throws BusinessException with INVALID_INPUT before anything is written. download
 * and delete hand keys straight to FileStorage.
 */
package dalmelia.cexport.global.aws;

import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.storage.FileStorage;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.util.unit.DataSize;
import org.springframework.web.multipart.MultipartFile;

// 파일 업로드 (화주·회사·차량 문서, 합본 PDF, 그 외 첨부파일).
// 실제 바이트를 넣고 빼는 일은 FileStorage 가 맡고, 여기서는 key 네이밍 규칙, 확장자·매직 바이트 검증, 용량 제한을 강제해요.
@Slf4j
@Service
public class S3Upload {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. This fixed cap applies to signature and stamp images and
     * does not depend on the configurable document limit.
     */
    private static final long MAX_IMAGE_SIZE_BYTES = 5 * 1024 * 1024L;
    /**
     * The PNG signature is the longest of the three at 8 bytes, so validateShipperImage reads
     * exactly this many header bytes.
     */
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
    private static final byte[] JPEG_SIGNATURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
    private static final byte[] PDF_SIGNATURE = {0x25, 0x50, 0x44, 0x46}; // %PDF

    /**
     * PDF is accepted here as well, so a signature or stamp can be stored as a PDF.
     */
    private static final Set<String> ALLOWED_SHIPPER_IMAGE_EXTENSIONS = Set.of(
            "png", "jpg", "jpeg", "pdf");
    private static final Set<String> ALLOWED_SHIPPER_DOCUMENT_EXTENSIONS = Set.of(
            "pdf", "jpg", "jpeg", "png", "webp");
    /**
     * validateShipperDocument uses this set to check the client's content type, and
     * allowedContentType uses it to decide which content type gets stored.
     */
    private static final Set<String> ALLOWED_SHIPPER_DOCUMENT_CONTENT_TYPES = Set.of(
            "application/pdf",
            "image/jpeg",
            "image/jpg",
            "image/png",
            "image/webp"
    );

    private final FileStorage fileStorage;
    /**
     * Bound to the multipart max-file-size property, so the document cap and the merged-PDF cap
     * follow the upload configuration.
     */
    private final DataSize maxDocumentSize;

    public S3Upload(
            FileStorage fileStorage,
            @Value("${spring.servlet.multipart.max-file-size}") DataSize maxDocumentSize) {
        this.fileStorage = fileStorage;
        this.maxDocumentSize = maxDocumentSize;
    }

    public String uploadShipperImage(Long companyId, String imageType, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 이미지 업로드 건너뜀 (imageType={})", imageType);
            return null;
        }
        // This throws before any key is built, so a rejected image leaves nothing in storage.
        validateShipperImage(file);

        LocalDate now = LocalDate.now();
        String ext = extension(file.getOriginalFilename());
        // For example, companyId 7, imageType "stamp" and file "Sign.JPG" uploaded in March give
        // shippers/7/stamp/{year}/03/{uuid}.jpg.
        String key = "shippers/" + companyId + "/" + imageType + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + "." + ext;

        // The fallback is PNG, not octet-stream. A client type of image/gif is not on the list and
        // is stored as image/png, while application/pdf is kept as sent.
        String contentType = allowedContentType(file, MediaType.IMAGE_PNG_VALUE);
        putMultipart(key, file, contentType, "이미지 파일을 읽을 수 없습니다.");
        return key;
    }

    public String uploadCompanyDocument(Long companyId, String documentType, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 회사 문서 업로드 건너뜀 (documentType={})", documentType);
            return null;
        }
        // Document validation uses the configurable size cap, not the 5 MB image cap, and it also
        // accepts webp.
        validateShipperDocument(file);

        LocalDate now = LocalDate.now();
        String extension = extension(file.getOriginalFilename());
        String key = "companies/" + companyId + "/" + documentType + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + "." + extension;

        String contentType = allowedContentType(file, "application/octet-stream");
        putMultipart(key, file, contentType, "회사 문서를 읽을 수 없습니다.");
        return key;
    }

    public String uploadCompanyMergedPdf(Long companyId, String documentType, byte[] pdfBytes) {
        // Thin wrapper: merged PDFs for companies, shippers and vehicles differ only in the root
        // prefix.
        return uploadMergedPdf("companies/", companyId, documentType, pdfBytes);
    }

    // 서버에서 합친 PDF 바이트를 확장자 검사 없이 application/pdf 로 저장.
    private String uploadMergedPdf(String rootPrefix, Long companyId, String documentType, byte[] pdfBytes) {
        if (pdfBytes == null || pdfBytes.length == 0) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 합본 PDF 업로드 건너뜀 (documentType={})", documentType);
            return null;
        }
        // The size comparison is done in bytes. toMegabytes is used only to build the message, and
        // it rounds down, so the shown limit may be lower than the real one.
        if (pdfBytes.length > maxDocumentSize.toBytes()) {
            // 업로드가 아니라 서버가 합친 파일의 크기 검사 — 업로드 한도 설정값을 재활용해 같은 상한을 적용.
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "합본 PDF는 최대 " + maxDocumentSize.toMegabytes() + "MB까지 업로드할 수 있습니다.");
        }

        LocalDate now = LocalDate.now();
        String key = rootPrefix + companyId + "/" + documentType + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + ".pdf";
        // The content type is always application/pdf, and the extension is always .pdf, whatever
        // the caller built.
        fileStorage.put(key, pdfBytes, MediaType.APPLICATION_PDF_VALUE);
        return key;
    }

    public String uploadShipperMergedPdf(Long companyId, String documentType, byte[] pdfBytes) {
        return uploadMergedPdf("shippers/", companyId, documentType, pdfBytes);
    }

    public String uploadVehicleMergedPdf(Long companyId, String documentType, byte[] pdfBytes) {
        return uploadMergedPdf("vehicles/", companyId, documentType, pdfBytes);
    }

    public String uploadShipperDocument(Long companyId, String documentType, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 문서 업로드 건너뜀 (documentType={})", documentType);
            return null;
        }
        validateShipperDocument(file);

        LocalDate now = LocalDate.now();
        String extension = extension(file.getOriginalFilename());
        // Same steps as uploadCompanyDocument, only the root prefix is shippers/ instead of
        // companies/.
        String key = "shippers/" + companyId + "/" + documentType + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + "." + extension;

        String contentType = allowedContentType(file, "application/octet-stream");
        putMultipart(key, file, contentType, "신분증 파일을 읽을 수 없습니다.");
        return key;
    }

    private void validateShipperImage(MultipartFile file) {
        // The comparison is strict, so a file of exactly 5,242,880 bytes still passes.
        if (file.getSize() > MAX_IMAGE_SIZE_BYTES) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일은 최대 5MB까지 업로드할 수 있습니다.");
        }
        String ext = extension(file.getOriginalFilename());
        if (!ALLOWED_SHIPPER_IMAGE_EXTENSIONS.contains(ext)) {
            // PNG·JPG·JPEG·PDF 외엔 받지 않아요.
            throw new BusinessException(ErrorCode.INVALID_INPUT, "사인방/도장은 PNG, JPG, PDF 파일만 업로드할 수 있습니다.");
        }
        // 매직 바이트 — 확장자만 바꾼 파일 걸러냄. PNG/JPG/PDF 헤더를 인정.
        try (InputStream inputStream = file.getInputStream()) {
            // readNBytes returns fewer bytes for short files. Each check tests the length first so
            // that matchesSignature never reads past the end of the array.
            byte[] header = inputStream.readNBytes(PNG_SIGNATURE.length);
            boolean isPng = header.length >= PNG_SIGNATURE.length && matchesSignature(header, PNG_SIGNATURE);
            // The JPEG and PDF checks look only at the first 3 or 4 of the 8 bytes read, so they
            // all start at offset 0.
            boolean isJpeg = header.length >= JPEG_SIGNATURE.length && matchesSignature(header, JPEG_SIGNATURE);
            boolean isPdf = header.length >= PDF_SIGNATURE.length && matchesSignature(header, PDF_SIGNATURE);
            if (!isPng && !isJpeg && !isPdf) {
                throw new BusinessException(ErrorCode.INVALID_INPUT, "유효한 파일(PNG/JPG/PDF)이 아닙니다.");
            }
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽을 수 없습니다.", e);
        }
    }

    /**
     * Precondition: header is at least as long as signature. Only the first signature.length bytes
     * are compared.
     */
    private static boolean matchesSignature(byte[] header, byte[] signature) {
        for (int i = 0; i < signature.length; i++) {
            if (header[i] != signature[i]) {
                return false;
            }
        }
        return true;
    }

    private void validateShipperDocument(MultipartFile file) {
        // Same strict comparison against the configured cap that the merged-PDF path uses.
        if (file.getSize() > maxDocumentSize.toBytes()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "문서 파일은 최대 " + maxDocumentSize.toMegabytes() + "MB까지 업로드할 수 있습니다.");
        }
        String extension = extension(file.getOriginalFilename());
        // The content type is trimmed and lowercased for this comparison; the stored object gets
        // the normalized value only when it is on the allowed list.
        String contentType = file.getContentType() == null ? "" : file.getContentType().trim().toLowerCase(java.util.Locale.ROOT);
        boolean extOk = ALLOWED_SHIPPER_DOCUMENT_EXTENSIONS.contains(extension);
        boolean ctOk = ALLOWED_SHIPPER_DOCUMENT_CONTENT_TYPES.contains(contentType);
        // Either a listed extension or a listed content type is enough to pass this step. For
        // example, "scan.bin" sent as image/png passes, and so does "doc.pdf" sent as text/plain.
        // The header check below runs in every case.
        if (!extOk && !ctOk) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "PDF, JPG, PNG, WEBP 파일만 업로드할 수 있습니다.");
        }
        assertRealFileType(file);
    }

    // 보안: Content-Type·확장자는 사용자가 맘대로 위조 가능. 실제 파일 헤더(매직 바이트)를 읽어서
    // PDF 혹은 일반적인 이미지 바이트 시그니처로 실제 타입을 검증
    private void assertRealFileType(MultipartFile file) {
        try (InputStream in = file.getInputStream()) {
            // Reads up to 1024 bytes, or fewer for a short file. The PDF search works within this
            // window.
            byte[] head = in.readNBytes(1024);
            boolean png = head.length >= PNG_SIGNATURE.length && matchesSignature(head, PNG_SIGNATURE);
            boolean jpeg = head.length >= JPEG_SIGNATURE.length && matchesSignature(head, JPEG_SIGNATURE);
            // '%PDF' 가 선두에 없을 수 있어, 읽은 구간 안에서 '%PDF'를 슬라이딩 탐색함.
            boolean pdf = indexOfPdfHeader(head) >= 0;
            // Needs 12 bytes. Bytes 4 to 7 are skipped, so only the two 4-byte tags are compared.
            boolean webp = head.length >= 12
                    && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                    && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P';
            // One matching signature is enough. The format found is not checked against the
            // extension or the content type.
            if (!png && !jpeg && !pdf && !webp) {
                throw new BusinessException(ErrorCode.INVALID_INPUT,
                        "파일 내용이 PDF·이미지가 아닙니다. 확장자만 바꾼 파일이 아닌지 확인해 주세요.");
            }
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽을 수 없습니다.", e);
        }
    }

    // head 배열 안에 "%PDF" 가 처음 나오는 위치(없으면 -1).
    private static int indexOfPdfHeader(byte[] head) {
        // The loop stops when i + 4 would pass the end. For a 1024-byte window the last start is
        // 1020, and a window shorter than 4 bytes returns -1 at once.
        for (int i = 0; i + PDF_SIGNATURE.length <= head.length; i++) {
            boolean match = true;
            for (int j = 0; j < PDF_SIGNATURE.length; j++) {
                if (head[i + j] != PDF_SIGNATURE[j]) {
                    match = false;
                    break;
                }
            }
            if (match) {
                return i;
            }
        }
        return -1;
    }

    // 신고필증 업로드 — key 는 cert-docs/{companyId}/{연}/{월}/ 아래.
    public String uploadCertDoc(Long companyId, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 신고필증 업로드 건너뜀");
            return null;
        }
        validateShipperDocument(file);

        LocalDate now = LocalDate.now();
        String extension = extension(file.getOriginalFilename());
        // Unlike company and shipper documents, there is no document-type segment, so the key is
        // cert-docs/companyId/year/month/uuid.ext.
        String key = "cert-docs/" + companyId + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + "." + extension;

        String contentType = allowedContentType(file, "application/octet-stream");
        putMultipart(key, file, contentType, "신고필증 파일을 읽을 수 없습니다.");
        return key;
    }

    public String uploadMalsoDoc(Long companyId, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 말소증 업로드 건너뜀");
            return null;
        }
        validateShipperDocument(file);

        LocalDate now = LocalDate.now();
        String extension = extension(file.getOriginalFilename());
        // Same layout as cert-docs, under a malso-docs/ root.
        String key = "malso-docs/" + companyId + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + "." + extension;

        String contentType = allowedContentType(file, "application/octet-stream");
        putMultipart(key, file, contentType, "말소증 파일을 읽을 수 없습니다.");
        return key;
    }

    /** 차량 문서 업로드 — key 에 vehicleId 를 포함. */
    public String uploadVehicleDocument(Long companyId, Long vehicleId, String documentType, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 차량 문서 업로드 건너뜀 (documentType={})", documentType);
            return null;
        }
        validateShipperDocument(file);
        LocalDate now = LocalDate.now();
        String extension = extension(file.getOriginalFilename());
        // The vehicle key has one more level:
        // vehicles/companyId/vehicleId/documentType/year/month/uuid.ext.
        String key = "vehicles/" + companyId + "/" + vehicleId + "/" + documentType + "/"
                + now.getYear() + "/" + String.format("%02d", now.getMonthValue()) + "/"
                + UUID.randomUUID() + "." + extension;
        String contentType = allowedContentType(file, "application/octet-stream");
        putMultipart(key, file, contentType, "파일을 읽을 수 없습니다.");
        return key;
    }

    public void putBytes(String key, byte[] bytes, String contentType) {
        // Unlike the upload methods, this throws on unavailable storage instead of returning null,
        // and it also rejects a blank key.
        if (!StringUtils.hasText(key) || !fileStorage.isAvailable()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "저장소 미설정 또는 잘못된 key");
        }
        // A null or blank content type falls back to application/octet-stream. No type or size
        // validation is done here.
        fileStorage.put(key, bytes, StringUtils.hasText(contentType) ? contentType : "application/octet-stream");
    }

    public byte[] download(String key) {
        return fileStorage.get(key);
    }

    public void delete(String key) {
        fileStorage.delete(key);
    }

    // 첨부파일 업로드 (domain·소유자별 key)
    public String uploadAttachment(Long companyId, String domain, Long ownerId, MultipartFile file) {
        if (file == null || file.isEmpty()) {
            return null;
        }
        if (!fileStorage.isAvailable()) {
            log.warn("[S3Upload] 저장소 미가용 — 첨부 파일 업로드 건너뜀 (domain={})", domain);
            return null;
        }
        // validateAttachment also rejects a blank original filename, so the replaceAll call below
        // always has a name to work on.
        validateAttachment(file);
        // Each character outside ASCII letters, digits, Hangul syllables, '.', '_' and '-' becomes
        // '_'. For example, "my file (1).pdf" becomes "my_file__1_.pdf".
        String safeFilename = file.getOriginalFilename().replaceAll("[^a-zA-Z0-9가-힣._-]", "_");
        // The UUID prefix keeps keys unique when two uploads share a sanitized name. No year or
        // month folders are used here.
        String key = String.format("attachments/%s/%d/%d/%s-%s", domain, companyId, ownerId, UUID.randomUUID(), safeFilename);
        // The content type is guessed from the filename extension and is not limited to the
        // document allow-list. For example, "a.pdf" gives application/pdf, and a name it does not
        // recognize gives application/octet-stream.
        String contentType = MediaTypeFactory.getMediaType(file.getOriginalFilename())
                .map(MediaType::toString).orElse("application/octet-stream");
        putMultipart(key, file, contentType, "첨부 파일을 읽을 수 없습니다.");
        return key;
    }

    private void validateAttachment(MultipartFile file) {
        // 10MB 제한
        if (file.getSize() > 10 * 1024 * 1024) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일 크기는 10MB 이하여야 합니다.");
        }
        // 파일명 및 확장자 기본 검증
        String filename = file.getOriginalFilename();
        if (!StringUtils.hasText(filename)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일명이 없습니다.");
        }
        // Matching is done on the lowercased name, so "REPORT.PDF" passes the suffix check.
        // Attachments get no header-byte check.
        String lower = filename.toLowerCase(java.util.Locale.ROOT);
        if (!(lower.endsWith(".pdf") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".png") || lower.endsWith(".gif")
                || lower.endsWith(".xlsx") || lower.endsWith(".xls")
                || lower.endsWith(".docx") || lower.endsWith(".doc")
                || lower.endsWith(".txt") || lower.endsWith(".hwp"))) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "허용되지 않는 파일 형식입니다. (PDF, 이미지, 엑셀, 워드, 한글 지원)");
        }
    }

    // Uses the normalized client content type only when it is on the allowed list; otherwise the fallback.
    private static String allowedContentType(MultipartFile file, String fallback) {
        // Uses the same trim and lowercase as validateShipperDocument, so " Image/PNG " is stored
        // as image/png.
        String contentType = file.getContentType() == null ? "" : file.getContentType().trim().toLowerCase(Locale.ROOT);
        return ALLOWED_SHIPPER_DOCUMENT_CONTENT_TYPES.contains(contentType) ? contentType : fallback;
    }

    private void putMultipart(String key, MultipartFile file, String contentType, String readErrorMessage) {
        try {
            // getBytes loads the whole file into memory before it is handed to storage.
            fileStorage.put(key, file.getBytes(), contentType);
        } catch (IOException e) {
            // checked IOException 은 MultipartFile.getBytes() 에서 나므로 그 경우만 잡아
            // 사용자 메시지로 바꾸고(읽기 실패 원인 보존), 저장소 쪽 RuntimeException 은 그대로 전파한다.
            throw new BusinessException(ErrorCode.INVALID_INPUT, readErrorMessage, e);
        }
    }

    private String extension(String filename) {
        if (!StringUtils.hasText(filename)) {
            return "";
        }
        int dotIndex = filename.lastIndexOf('.');
        // An empty extension comes back for "noext" and for "name.". ".hidden" gives "hidden".
        if (dotIndex < 0 || dotIndex == filename.length() - 1) {
            return "";
        }
        // Only the part after the last dot is used, in lowercase, so "a.tar.GZ" gives "gz".
        return filename.substring(dotIndex + 1).toLowerCase(java.util.Locale.ROOT);
    }
}
