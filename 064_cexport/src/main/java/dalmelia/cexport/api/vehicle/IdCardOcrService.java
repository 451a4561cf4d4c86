/*
 * Turns an uploaded ID card or driver's license image into structured fields. The upload is
 * checked for emptiness, size and image type, and the OCR client must be configured. CLOVA OCR
 * words are then classified by IdCardClovaParser.detectType and parsed by the parser for that
 * type. Any field the parser left null is then optionally filled from an LLM whose prompt depends
 * on the card type. Business errors pass through unchanged, read failures become INVALID_INPUT,
 * and all other failures become EXTERNAL_API_ERROR.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.shipper.LlmFieldExtractor;
import dalmelia.cexport.api.vehicle.dto.response.IdCardOcrResponse;
import dalmelia.cexport.api.vehicle.dto.response.ParsedIdCard;
import dalmelia.cexport.global.clova.ClovaTextBuilder;
import dalmelia.cexport.global.clova.OcrClient;
import dalmelia.cexport.global.clova.OcrErrorReason;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.config.OcrProperties;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 신분증(주민등록증/운전면허증) OCR.
 * 1. CLOVA OCR 단어 → 종류 판별 → 종류별 좌표 파서로 1차 추출
 * 2. LLM 이 켜져 있으면 비어 있는 필드만 LLM 으로 채운다 (파서 값 우선)
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class IdCardOcrService {

    /**
     * 20 MiB, 20,971,520 bytes, within int range before widening to long.
     */
    private static final long MAX_FILE_SIZE_BYTES = 20 * 1024 * 1024;
    /**
     * Consulted only when the content type does not start with "image/".
     */
    private static final Set<String> ALLOWED_EXTENSIONS = Set.of(".jpg", ".jpeg", ".png", ".webp");

    private final OcrClient clovaOcrClient;
    private final OcrProperties ocrProperties;
    /**
     * Lazily built and cached per service instance, like the one in BizRegLlmRefiner but not
     * shared with it.
     */
    private volatile LlmFieldExtractor extractor;

    public IdCardOcrResponse parseIdCard(MultipartFile file) {
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        if (file.getSize() > MAX_FILE_SIZE_BYTES) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일은 최대 20MB까지 허용됩니다.");
        }
        // A null file name becomes "" so the later string calls need no null checks.
        String name = Optional.ofNullable(file.getOriginalFilename()).map(String::trim).orElse("");
        String lower = name.toLowerCase();
        String contentType = Optional.ofNullable(file.getContentType()).orElse("").toLowerCase();
        // Passing either check is enough: "image/gif" passes on content type alone, and "a.png"
        // sent as application/octet-stream passes on extension.
        if (!contentType.startsWith("image/") && ALLOWED_EXTENSIONS.stream().noneMatch(lower::endsWith)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "JPG/PNG/WEBP 이미지만 업로드할 수 있습니다.");
        }
        if (!clovaOcrClient.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "OCR API 설정이 올바르지 않습니다.");
        }

        try {
            // An empty original name is replaced by a default name for the OCR request.
            List<OcrWord> words = clovaOcrClient.recognize(file.getBytes(), name.isEmpty() ? "id-card.jpg" : name);
            IdCardType type = IdCardClovaParser.detectType(words);
            // Only DRIVER_LICENSE uses the license parser; ID_CARD and UNKNOWN both go to
            // IdCardClovaParser.
            ParsedIdCard parsed = type == IdCardType.DRIVER_LICENSE
                    ? new DriverLicenseClovaParser(words).parse()
                    : new IdCardClovaParser(words).parse();
            parsed = refineWithLlm(parsed, type, ClovaTextBuilder.buildPlainText(words));
            // Logs only presence markers (O or -), never the recognized values.
            log.info("[IdCard OCR] type={} name={} id={} addr={}", type,
                    parsed.holderName() != null ? "O" : "-", parsed.idNumber() != null ? "O" : "-",
                    parsed.idAddress() != null ? "O" : "-");
            return new IdCardOcrResponse(type.name(), parsed.holderName(), parsed.idNumber(), parsed.idAddress(),
                    parsed.issueDate(), parsed.licenseNo(), parsed.licenseType());
        } catch (BusinessException e) {
            throw e;
        } catch (IOException e) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일을 읽을 수 없습니다.");
        } catch (Exception e) {
            log.error("신분증 OCR 처리 실패", e);
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, OcrErrorReason.message("신분증", e), e);
        }
    }

    /**
     * Completeness uses != null, so an empty string counts as present here, although pick would
     * treat it as blank; licenses also require licenseNo and licenseType.
     */
    private ParsedIdCard refineWithLlm(ParsedIdCard p, IdCardType type, String text) {
        boolean license = type == IdCardType.DRIVER_LICENSE;
        boolean complete = p.holderName() != null && p.idNumber() != null && p.idAddress() != null
                && p.issueDate() != null && (!license || (p.licenseNo() != null && p.licenseType() != null));
        OcrProperties.Llm llm = ocrProperties.getLlm();
        if (complete || llm == null || !llm.isEnabled() || !StringUtils.hasText(text)) return p;
        LlmFieldExtractor ex = getExtractor();
        String provider = ex.resolveProvider(llm.getProvider());
        if (provider == null) return p;
        int max = llm.getMaxTextChars();
        // Same truncation rule as the business registration refiner: a max of 0 or less keeps the
        // full text.
        String t = max > 0 && text.length() > max ? text.substring(0, max) : text;
        String prompt = license ? LlmFieldExtractor.DRIVER_LICENSE_PROMPT : LlmFieldExtractor.ID_CARD_PROMPT;
        try {
            JsonNode j = ex.parseResponse("haiku".equals(provider)
                    ? ex.extractWithClaude(t, prompt) : ex.extractWithGpt(t, prompt));
            if (j == null || !j.isObject()) return p;
            // cardType always comes from the parser; for non-license cards both license fields are
            // set to null regardless of parser or LLM output.
            return new ParsedIdCard(p.cardType(),
                    pick(p.holderName(), j, "holderName"), pick(p.idNumber(), j, "idNumber"),
                    pick(p.idAddress(), j, "idAddress"), pick(p.issueDate(), j, "issueDate"),
                    license ? pick(p.licenseNo(), j, "licenseNo") : null,
                    license ? pick(p.licenseType(), j, "licenseType") : null);
        } catch (Exception e) {
            log.warn("[IdCard LLM] failed, 파서 결과 유지: {}", e.getMessage());
            return p;
        }
    }

    /**
     * Keeps any current value with text; otherwise it reads the field, treating missing, JSON
     * null, empty or literal "null" (any case) as null.
     */
    private static String pick(String current, JsonNode j, String field) {
        if (StringUtils.hasText(current)) return current;
        JsonNode v = j.get(field);
        if (v == null || v.isNull()) return null;
        String s = v.asText().trim();
        return s.isEmpty() || "null".equalsIgnoreCase(s) ? null : s;
    }

    /**
     * Double-checked locking: at most one extractor is built per instance, from the config as it
     * stands on the first LLM call.
     */
    private LlmFieldExtractor getExtractor() {
        if (extractor == null) {
            synchronized (this) {
                if (extractor == null) extractor = LlmFieldExtractor.from(ocrProperties);
            }
        }
        return extractor;
    }
}
