package dalmelia.cexport.api.shipper;

import dalmelia.cexport.api.shipper.dto.response.BizRegOcrResponse;
import dalmelia.cexport.api.shipper.dto.response.ParsedBizReg;
import dalmelia.cexport.global.clova.ClovaTextBuilder;
import dalmelia.cexport.global.clova.OcrClient;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 사업자등록증 업로드 OCR 서비스 (Clova).
 *
 * <p><b>검증:</b>
 * <ul>
 *   <li>파일 크기 최대 20MB</li>
 *   <li>Content-Type 또는 파일 확장자 중 하나가 허용 목록에 있어야 함 (PDF / JPG / PNG / WEBP)</li>
 * </ul>
 *
 * <p><b>파이프라인:</b>
 * <ol>
 *   <li>Clova 호출 → word 리스트 확보</li>
 *   <li>{@link ClovaTextBuilder#buildPlainText} 로 평문 확보</li>
 *   <li>평문에서 정규식으로 <b>사업자번호만</b> 추출</li>
 *   <li>{@link BizRegLlmRefiner#refineIfNeeded} 로 나머지 필드 보완</li>
 * </ol>
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class BizRegOcrService {

    /** OCR 입력 파일 최대 크기 */
    private static final long MAX_FILE_SIZE_BYTES = 20L * 1024 * 1024;

    /** 허용 Content-Type */
    private static final Set<String> ALLOWED_CONTENT_TYPES = Set.of(
            "application/pdf",
            "image/jpeg",
            "image/png",
            "image/jpg",
            "image/webp"
    );

    /** 허용 파일 확장자 (Content-Type 보완 소스) */
    private static final Set<String> ALLOWED_EXTENSIONS = Set.of(
            ".pdf", ".jpg", ".jpeg", ".png", ".webp"
    );

    /**
     * 사업자번호 패턴: 숫자 3자리-2자리-5자리.
     */
    private static final Pattern BIZ_NUMBER_PATTERN = Pattern.compile("(\\d{3})-(\\d{2})-(\\d{5})");

    private final OcrClient clovaOcrClient;
    private final BizRegLlmRefiner llmRefiner;

    /**
     * 업로드된 사업자등록증 파일을 Clova OCR + LLM 보완으로 분석한다.
     *
     * @param file 업로드 파일 (multipart). 업로드 없으면 null / 빈 객체
     * @return 파싱된 회사 정보 (추출 실패 필드는 null)
     */
    public BizRegOcrResponse parseBusinessRegistration(MultipartFile file) {
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }

        validateFile(file);

        // This runs after input validation, so a bad upload reports INVALID_INPUT even when OCR is
        // not configured.
        if (!clovaOcrClient.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "OCR API 설정이 올바르지 않습니다.");
        }

        try {
            byte[] fileBytes = file.getBytes();
            // A null or blank original filename falls back to "biz-reg".
            String fileName = Optional.ofNullable(file.getOriginalFilename())
                    .filter(StringUtils::hasText)
                    .orElse("biz-reg");

            List<OcrWord> ocrWords = clovaOcrClient.recognize(fileBytes, fileName);
            String plainText = ClovaTextBuilder.buildPlainText(ocrWords);

            // Stage A: 정규식 → 사업자번호만 추출
            ParsedBizReg base = new ParsedBizReg(null, null, extractBizNumber(plainText),
                    null, null, null, null);

            // Stage B: LLM 으로 나머지 필드 보완
            ParsedBizReg refined = llmRefiner.refineIfNeeded(base, plainText);

            // Every field is trimmed, and a blank value becomes null.
            return new BizRegOcrResponse(
                    trimOrNull(refined.companyName()),
                    trimOrNull(refined.representativeName()),
                    trimOrNull(refined.bizNumber()),
                    trimOrNull(refined.bizType()),
                    trimOrNull(refined.bizCategory()),
                    trimOrNull(refined.bizAddress()),
                    trimOrNull(refined.openDate())
            );

        } catch (BusinessException e) {
            // BusinessException is rethrown as is, so its own error code is not replaced by the
            // generic EXTERNAL_API_ERROR in the catch-all below.
            throw e;
        } catch (IOException e) {
            // A failure reading the upload is treated as bad input, not as an OCR failure.
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽을 수 없습니다.");
        } catch (Exception e) {
            log.error("사업자등록증 OCR 처리 실패", e);
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "사업자등록증 OCR 처리에 실패했습니다.");
        }
    }

    /**
     * 평문에서 사업자번호만 정규식으로 추출. 없으면 null.
     */
    private String extractBizNumber(String text) {
        if (!StringUtils.hasText(text)) return null;
        Matcher m = BIZ_NUMBER_PATTERN.matcher(text);
        if (m.find()) {
            // Only the first match in the text is used, and it is returned in the 3-2-5 dashed
            // form.
            return m.group(1) + "-" + m.group(2) + "-" + m.group(3);
        }
        return null;
    }

    /**
     * 파일 크기 / Content-Type / 확장자 검증.
     */
    private void validateFile(MultipartFile file) {
        // The size is checked before getBytes reads the file into memory. 20L * 1024 * 1024 =
        // 20,971,520 bytes, computed as a long.
        if (file.getSize() > MAX_FILE_SIZE_BYTES) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일은 최대 20MB까지 허용됩니다.");
        }

        String contentType = Optional.ofNullable(file.getContentType())
                .map(String::trim)
                .map(String::toLowerCase)
                .orElse("");
        String fileName = Optional.ofNullable(file.getOriginalFilename())
                .map(String::trim)
                .map(String::toLowerCase)
                .orElse("");

        boolean contentTypeAllowed = ALLOWED_CONTENT_TYPES.contains(contentType);
        // The name was lowercased and trimmed, so "SCAN.PDF " passes. A null name becomes "" and
        // never matches.
        boolean extensionAllowed = ALLOWED_EXTENSIONS.stream().anyMatch(fileName::endsWith);

        // A file is rejected only if both checks fail. An allowed extension alone lets a file with
        // any Content-Type through, and the reverse also holds.
        if (!contentTypeAllowed && !extensionAllowed) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "PDF/JPG/PNG/WEBP 파일만 업로드할 수 있습니다.");
        }
    }

    private String trimOrNull(String value) {
        if (!StringUtils.hasText(value)) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
