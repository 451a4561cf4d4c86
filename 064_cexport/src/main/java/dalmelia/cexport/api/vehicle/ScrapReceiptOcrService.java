/*
 * Reads a scrap-vehicle receipt upload, runs it through CLOVA OCR, and returns plate number, VIN
 * and seven further vehicle and owner fields. parse checks the file and the OCR configuration,
 * rebuilds plain text from the recognized words and takes plate and VIN by regex into a base
 * response whose other fields are null. refineWithLlm then asks a lazily built LlmFieldExtractor
 * for every field as JSON and merges the answer, keeping the regex plate and VIN when the LLM
 * gives none. Any LLM skip or failure returns the base response unchanged.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.shipper.LlmFieldExtractor;
import dalmelia.cexport.api.vehicle.dto.response.ScrapReceiptOcrResponse;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 폐차인수증(제18호서식) OCR 서비스.
 *
 * <p>
 * 1. CLOVA OCR로 raw text 추출
 * 2. regex로 안정적인 필드(번호판, VIN) 1차 추출
 * 3. (LLM이 설정되어 있으면) 2차로 LLM이 나머지 필드를 추출하고 번호판·VIN을 보강한다
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ScrapReceiptOcrService {

    /**
     * Equals 20,971,520 bytes; a file of exactly this size passes, since validateFile rejects only
     * sizes strictly greater.
     */
    private static final long MAX_FILE_SIZE_BYTES = 20 * 1024 * 1024;
    /**
     * Compared as suffixes of the lowercased original filename, so "SCAN.PDF" is accepted.
     */
    private static final Set<String> ALLOWED_EXTENSIONS =
            Set.of(".pdf", ".jpg", ".jpeg", ".png", ".webp");

    // VIN은 영문(I/O/Q 제외)+숫자 17자.
    private static final Pattern VIN_PATTERN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    // 번호판 패턴:
    // 1) 관할 지역명(서울/부산/대구/인천/광주/대전/울산/세종/경기/강원/충북...)을 함께 인식
    //    예: "서울 55라1968", "부산 12나1234"
    // 2) 긴 숫자열과의 충돌 방지를 위해 앞뒤 lookbehind/lookahead로 연속 숫자 차단
    // 지역명 뒤 공백은 optional.
    private static final Pattern PLATE_PATTERN = Pattern.compile(
            "((?<![0-9])"
                    + "(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?"
                    + "[0-9]{2,3}[가-힣][0-9]{4}"
                    + "(?![0-9]))");

    private final OcrClient clovaOcrClient;
    private final OcrProperties ocrProperties;
    /**
     * Built on first use by getExtractor and then shared by all calls; volatile lets other threads
     * see the finished instance under the double-checked lock.
     */
    private volatile LlmFieldExtractor extractor;

    /**
     * Errors leave as BusinessException: a missing or invalid file gives INVALID_INPUT, while OCR
     * and other failures give EXTERNAL_API_ERROR.
     */
    public ScrapReceiptOcrResponse parse(MultipartFile file) {
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        // File checks come before the configuration check, so a bad upload is reported as invalid
        // input even when OCR is not configured.
        validateFile(file);
        if (!clovaOcrClient.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "OCR API 설정이 올바르지 않습니다.");
        }

        try {
            byte[] bytes = file.getBytes();
            // A null or blank original filename is sent to OCR as "scrap-receipt".
            String filename = Optional.ofNullable(file.getOriginalFilename())
                    .filter(StringUtils::hasText).orElse("scrap-receipt");

            List<OcrWord> words = clovaOcrClient.recognize(bytes, filename);
            String text = ClovaTextBuilder.buildPlainText(words);

            // ── 1단계: regex로 1차 추출 (LLM 실패 시 fallback 값) ──────────────
            String regexPlate = stripSpaces(firstMatch(PLATE_PATTERN, text));
            String regexVin   = extractVin(text);
            log.info("[ScrapReceiptOcr] regex plate={} vin={}", regexPlate, regexVin);

            // 나머지 필드는 LLM 보강 단계에서만 채운다.
            ScrapReceiptOcrResponse base = new ScrapReceiptOcrResponse(
                    regexPlate, regexVin, null, null, null, null, null, null, null);

            // ── 2단계: LLM 보강 (활성화된 경우에만) ─────────────────────────────
            return refineWithLlm(base, text);

        } catch (IOException ex) {
            log.error("폐차인수증 OCR I/O 실패: {}", ex.getMessage(), ex);
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "폐차인수증 OCR 처리 중 오류가 발생했습니다.", ex);
        } catch (BusinessException ex) {
            // Rethrown as is so validation errors and errors from the OCR client keep their own
            // code instead of being rewrapped by the generic branch below.
            throw ex;
        } catch (Exception ex) {
            log.error("폐차인수증 OCR 처리 실패", ex);
            // Any other runtime failure is turned into a message by OcrErrorReason for the
            // document label "폐차인수증".
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    OcrErrorReason.message("폐차인수증", ex), ex);
        }
    }

    // ── LLM 보강 ──────────────────────────────────────────────────────────────

    private ScrapReceiptOcrResponse refineWithLlm(ScrapReceiptOcrResponse base, String text) {
        OcrProperties.Llm llm = ocrProperties.getLlm();
        // With no LLM settings, LLM disabled, or blank OCR text, the regex-only result is
        // returned.
        if (llm == null || !llm.isEnabled() || !StringUtils.hasText(text)) {
            log.info("[ScrapReceipt LLM] skipped (disabled) — regex 결과만 반환");
            return base;
        }
        // A null provider means no usable provider or key could be resolved from the configured
        // value.
        String provider = getExtractor().resolveProvider(llm.getProvider());
        if (provider == null) {
            log.info("[ScrapReceipt LLM] skipped (provider/key 미설정)");
            return base;
        }

        String truncated = text;
        int max = llm.getMaxTextChars();
        // A limit of zero or less means no truncation; with a limit of 4000 and 5000 characters of
        // text only the first 4000 are sent.
        if (max > 0 && truncated.length() > max) {
            truncated = truncated.substring(0, max);
        }

        try {
            LlmFieldExtractor ex = getExtractor();
            // Only the exact value "haiku" goes to Claude; any other resolved provider goes to
            // GPT.
            String raw = "haiku".equals(provider)
                    ? ex.extractWithClaude(truncated, SCRAP_RECEIPT_PROMPT)
                    : ex.extractWithGpt(truncated, SCRAP_RECEIPT_PROMPT);
            JsonNode j = ex.parseResponse(raw);
            // A null or non-object parse result, such as a JSON array, keeps the regex values.
            if (j == null || !j.isObject()) {
                log.info("[ScrapReceipt LLM] invalid JSON — regex 결과 유지");
                return base;
            }

            // VIN 정규화 후 17자면 채택, 아니면 regex 결과 유지
            String llmVin = normVin(str(j, "vin"));
            // normVin returns null unless it finds a 17-character VIN containing a letter, so an
            // LLM value such as a 17-digit number falls back to the regex VIN.
            String vinToUse = StringUtils.hasText(llmVin) ? llmVin : base.vin();

            // The LLM plate is accepted only if it matches PLATE_PATTERN after spaces are removed,
            // e.g. "59더 9607" becomes "59더9607"; otherwise the regex plate is kept.
            String plateToUse = pick(normPlate(str(j, "plateNo")), base.plateNo());

            // Only plate and VIN have a regex fallback; the other seven fields come from the LLM
            // alone and stay null when it omits them.
            ScrapReceiptOcrResponse refined = new ScrapReceiptOcrResponse(
                    plateToUse,
                    vinToUse,
                    str(j, "modelName"),
                    intOrNull(str(j, "modelYear")),
                    str(j, "carType"),
                    str(j, "engineType"),
                    str(j, "ownerName"),
                    str(j, "ownerBirth"),
                    str(j, "ownerAddress")
            );
            // Only whether an owner name exists is logged, as "O" or "-", not the name itself.
            log.info("[ScrapReceipt LLM] applied provider={} plate={} engine={} owner={}",
                    provider, refined.plateNo(),
                    refined.engineType(),
                    refined.ownerName() != null ? "O" : "-");
            return refined;
        } catch (Exception e) {
            log.warn("[ScrapReceipt LLM] failed, fallback to regex: {}", e.getMessage());
            return base;
        }
    }

    /**
     * Creation happens at most once per service instance; later calls read the volatile field
     * without locking.
     */
    private LlmFieldExtractor getExtractor() {
        if (extractor == null) {
            synchronized (this) {
                if (extractor == null) {
                    extractor = LlmFieldExtractor.from(ocrProperties);
                }
            }
        }
        return extractor;
    }

    /**
     * The prompt ends with an "OCR text:" label and is passed to the extractor together with the
     * truncated OCR text.
     */
    private static final String SCRAP_RECEIPT_PROMPT = """
            아래는 한국 「폐차인수증명서」(자동차해체재활용업자가 발급, 자동차등록규칙 별지 제18호서식)를 OCR로 읽은 텍스트입니다.
            다음 필드를 JSON으로 반환하세요.

            필드:
            - plateNo: 자동차 등록번호(번호판). 예: "59더9607"
            - vin: 차대번호. 정확히 17자리 영문/숫자. 알파벳 1자 이상 포함. 발급번호·주행거리와 혼동 금지
            - modelName: 차명. 예: "모닝", "엑센트(ACCENT)", "봉고Ⅲ". 라벨(차종·원동기형식 등)은 포함 금지
            - modelYear: 모델연식. 숫자 연도. 예: 2016
            - carType: 차종. 예: "경형승용", "중형승용", "소형화물"
            - engineType: 원동기형식. 예: "G3LA", "G4FA", "D4EA", "D4CB"
            - ownerName: '소유자' 칸의 성명/명칭. 하단 폐차장(자동차해체재활용업자) 대표자명이 아님
            - ownerBirth: '소유자' 칸의 생년월일. yyyy-MM-dd. 예: "1984-12-21".
                주민등록번호(예: 740610-2548613)로 적혀 있으면 앞 6자리로 생년월일을 만든다 —
                7번째 숫자가 1·2면 19YY, 3·4면 20YY (예: 740610-2… → "1974-06-10").
                법인등록번호(개인 주민번호가 아닌 사업자/법인 형태)면 null.
            - ownerAddress: '소유자' 칸의 주소. 원문 그대로(괄호 안 동/건물명 포함). 폐차장 주소가 아님

            주의:
            - OCR 텍스트에 없는 값은 추측하지 말고 null
            - 소유자 정보는 문서 상단 '소유자' 칸에서만 추출. 하단 '자동차해체재활용업자'(폐차장)의 대표·주소·전화는 소유자가 아님
            - 차명에 차종·원동기형식·라벨을 섞지 말 것
            - 순수 JSON만 반환
            OCR text:
            """;

    // ── 헬퍼 ──────────────────────────────────────────────────────────────────

    private String str(JsonNode node, String name) {
        // Missing keys, JSON null, blank text and the literal string "null" in any case all become
        // Java null; other values are trimmed.
        JsonNode v = node.get(name);
        if (v == null || v.isNull()) return null;
        String t = v.asText();
        if (!StringUtils.hasText(t)) return null;
        t = t.trim();
        return "null".equalsIgnoreCase(t) ? null : t;
    }

    /**
     * Blank new values count as absent, so the fallback wins for both null and "  ".
     */
    private String pick(String newValue, String fallback) {
        return StringUtils.hasText(newValue) ? newValue : fallback;
    }

    private Integer intOrNull(String s) {
        if (!StringUtils.hasText(s)) return null;
        // The first run of four digits is taken, so "2016년식" gives 2016 while "16" gives null.
        java.util.regex.Matcher m = Pattern.compile("(\\d{4})").matcher(s);
        try {
            return m.find() ? Integer.parseInt(m.group(1)) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** VIN 정규화: 공백 제거 + 대문자화 + 알파벳을 포함한 17자 매칭. */
    private String normVin(String raw) {
        if (!StringUtils.hasText(raw)) return null;
        String compact = raw.replaceAll("\\s+", "").toUpperCase();
        Matcher m = VIN_PATTERN.matcher(compact);
        // Matches come in order from the compacted, uppercased text, and the first one with at
        // least one letter wins; a run of digits only is skipped.
        while (m.find()) {
            String cand = m.group();
            // 숫자만으로 이루어진 17자리는 VIN이 아닐 가능성이 높음 (예: 주행거리·등록번호)
            if (cand.matches(".*[A-HJ-NPR-Z].*")) {
                return cand;
            }
        }
        return null;
    }

    private String normPlate(String raw) {
        // LLM 응답에서도 한글-숫자 사이 공백이 들어올 수 있어 강제 압축.
        String compact = (raw == null ? "" : raw.replaceAll("\\s+", ""));
        return firstMatch(PLATE_PATTERN, compact);
    }

    // ── 정규식 1차 추출 ─────────────────────────────────────────────────────

    private String extractVin(String text) {
        if (!StringUtils.hasText(text)) return null;
        // Whitespace is removed from the whole page before scanning, so a VIN split across OCR
        // words still forms one 17-character run.
        String compact = text.replaceAll("\\s+", "").toUpperCase();
        Matcher m = VIN_PATTERN.matcher(compact);
        while (m.find()) {
            String cand = m.group();
            if (cand.matches(".*[A-HJ-NPR-Z].*")) {
                return cand;
            }
        }
        return null;
    }

    private String stripSpaces(String value) {
        // Turns the regex plate "부산 12나1234" into "부산12나1234", the same form normPlate produces.
        return value == null ? null : value.replaceAll("\\s+", "");
    }

    private String firstMatch(Pattern pattern, String text) {
        if (!StringUtils.hasText(text)) return null;
        Matcher m = pattern.matcher(text);
        // Uses the first capturing group when the pattern has one, as PLATE_PATTERN does, and
        // otherwise the whole match.
        return m.find() ? m.group(m.groupCount() >= 1 ? 1 : 0) : null;
    }

    private void validateFile(MultipartFile file) {
        if (file.getSize() > MAX_FILE_SIZE_BYTES) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일 크기는 20MB 이하여야 합니다.");
        }
        String name = file.getOriginalFilename();
        // When the filename is null the extension check is skipped and only the size limit
        // applies.
        if (name != null) {
            String lower = name.toLowerCase();
            boolean ok = ALLOWED_EXTENSIONS.stream().anyMatch(lower::endsWith);
            if (!ok) {
                throw new BusinessException(ErrorCode.INVALID_INPUT, "PDF·JPG·PNG 파일만 업로드할 수 있습니다.");
            }
        }
    }
}
