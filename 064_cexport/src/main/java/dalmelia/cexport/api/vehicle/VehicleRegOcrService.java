/*
 * Turns an uploaded vehicle registration document (PDF or image) into structured fields. The
 * upload is checked for size and type and sent to the OCR client for words. The adapter parses
 * those words into a VehicleRegistration, and each field is then normalised into a
 * VehicleRegParsed. The same words are regrouped into lines as raw text for the LLM refiner, which
 * may revise that record, and the result is trimmed once more into the response DTO. Validation,
 * configuration and processing failures all leave as BusinessException. The class holds no mutable
 * state; patterns and limits are static constants.
 */
package dalmelia.cexport.api.vehicle;

import dalmelia.cexport.api.vehicle.carivclova.dto.VehicleRegistration;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegOcrResponse;
import dalmelia.cexport.api.vehicle.dto.response.VehicleRegParsed;
import dalmelia.cexport.global.clova.LineGrouper;
import dalmelia.cexport.global.clova.OcrClient;
import dalmelia.cexport.global.clova.OcrErrorReason;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.clova.TextLine;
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

@Service
@Slf4j
@RequiredArgsConstructor
public class VehicleRegOcrService {

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; validateFile rejects only sizes strictly greater, so a
     * file of exactly this size passes.
     */
    private static final long MAX_FILE_SIZE_BYTES = 20L * 1024 * 1024;
    /**
     * Content types and extensions are alternatives: validateFile accepts a file that matches
     * either set.
     */
    private static final Set<String> ALLOWED_CONTENT_TYPES = Set.of(
            "application/pdf", "image/jpeg", "image/png", "image/jpg", "image/webp");
    private static final Set<String> ALLOWED_EXTENSIONS = Set.of(
            ".pdf", ".jpg", ".jpeg", ".png", ".webp");

    /**
     * Six digits, an optional hyphen or space, then seven characters of digits, '*' or X, e.g.
     * "123456-7******" gives groups "123456" and "7******".
     */
    private static final Pattern OWNER_ID_FRONT_PATTERN   = Pattern.compile("(\\d{6})[-\\s]?([\\d*Xx]{7})");
    /**
     * Fallback for a bare six-digit run; \b keeps it from being part of a longer run of digits or
     * letters.
     */
    private static final Pattern OWNER_ID_FRONT_ONLY_PATTERN = Pattern.compile("\\b(\\d{6})\\b");
    /**
     * Captures the first run of digits; parseInteger applies it after removing commas and
     * whitespace.
     */
    private static final Pattern NUMBER_PATTERN           = Pattern.compile("(\\d+)");

    // 번호판 패턴 (차량번호 정규화용)
    private static final Pattern PLATE_PATTERN = Pattern.compile(
            "(?<![0-9])(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?[0-9]{2,3}[가-힣][0-9]{4}(?![0-9])");
    /**
     * The plate pattern above takes an optional region name, two or three digits, one Hangul
     * syllable and four digits, with lookarounds so it is not cut from a longer digit run, e.g.
     * "12가3456" or "서울12가3456". The VIN pattern is 17 uppercase letters or digits, excluding I, O
     * and Q.
     */
    private static final Pattern VIN_PATTERN   = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    private final OcrClient clovaOcrClient;
    private final DalmeliaVehicleRegParserAdapter dalmeliaVehicleRegParserAdapter;
    private final VehicleRegLlmRefiner llmRefiner;   // LLM 정제 레이어

    /**
     * The checks run in this order: missing or empty file, then size and type, then OCR
     * configuration, all before the bytes are read or sent.
     */
    public VehicleRegOcrResponse parseVehicleRegistration(MultipartFile file) {
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        validateFile(file);

        if (!clovaOcrClient.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "OCR API 설정이 올바르지 않습니다.");
        }

        try {
            // A default name is supplied when the original filename is absent or blank, since the
            // OCR client takes a file name alongside the bytes.
            String fileName = Optional.ofNullable(file.getOriginalFilename())
                    .filter(StringUtils::hasText).orElse("vehicle-reg.jpg");
            byte[] bytes = file.getBytes();

            long t0 = System.currentTimeMillis();
            List<OcrWord> words = clovaOcrClient.recognize(bytes, fileName);       // word 정보 반환
            long dtClova = System.currentTimeMillis() - t0;

            // parsed may be null, so the log below guards each getter and records only whether
            // each field has text, not its value.
            VehicleRegistration parsed = dalmeliaVehicleRegParserAdapter.parse(words); // [단계 0] 1차 파싱
            String rawText = collectRawText(words);          // [단계 1] LLM 재료용 원문 (LineGrouper 복원)
            log.info("[VehicleReg OCR] clovaMs={} plate={}, vin={}, model={}, owner={}",
                    dtClova,
                    hasText(parsed != null ? parsed.getVehicleNo() : null),
                    hasText(parsed != null ? parsed.getVin() : null),
                    hasText(parsed != null ? parsed.getModelName() : null),
                    hasText(parsed != null ? parsed.getOwnerName() : null));

            VehicleRegParsed regParsed = toVehicleRegParsed(parsed);
            long t1 = System.currentTimeMillis();
            // rawText is null when OCR returned no words or only blank lines; the refiner receives
            // it either way.
            regParsed = llmRefiner.refineIfNeeded(regParsed, rawText);     // LLM 정제
            log.info("[VehicleReg OCR] llmRefineMs={} (총 {}ms)",
                    System.currentTimeMillis() - t1, System.currentTimeMillis() - t0);

            return toResponse(regParsed);
        } catch (BusinessException be) {
            throw be;
        } catch (IOException ioe) {
            log.error("차량등록증 OCR I/O 실패: {}", ioe.getMessage(), ioe);
            // The I/O message is flattened to one line and capped at 160 characters before it is
            // put in the error.
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "차량등록증 OCR 처리 중 I/O 오류가 발생했습니다: " + shorten(ioe.getMessage()), ioe);
        } catch (Exception e) {
            log.error("차량등록증 OCR 처리 실패", e);
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    OcrErrorReason.message("차량등록증", e), e);
        }
    }

    /**
     * trimOrNull is applied again to the refined record, so blank strings reach the response as
     * null; numeric fields and inspections pass through as they are.
     */
    private VehicleRegOcrResponse toResponse(VehicleRegParsed p) {
        return new VehicleRegOcrResponse(
                trimOrNull(p.plateNo()),
                trimOrNull(p.vin()),
                trimOrNull(p.modelName()),
                p.modelYear(),
                trimOrNull(p.manufactureYearMonth()),
                trimOrNull(p.carType()),
                trimOrNull(p.vehicleUse()),
                trimOrNull(p.fuelType()),
                p.displacement(),
                p.weightKg(), p.lengthMm(), p.widthMm(), p.heightMm(), p.maxLoadKg(),
                trimOrNull(p.power()),
                trimOrNull(p.engineType()),
                trimOrNull(p.firstRegistratedAt()),
                p.seating(),
                trimOrNull(p.approvalNo()),
                trimOrNull(p.modelCode()),
                trimOrNull(p.ownerName()),
                trimOrNull(p.ownerIdFront()),
                trimOrNull(p.ownerAddress()),
                trimOrNull(p.docNo()),
                p.cylinders(),
                trimOrNull(p.issuer()),
                trimOrNull(p.issuedAt()),
                p.inspections()
        );
    }

    private VehicleRegParsed toVehicleRegParsed(VehicleRegistration p) {
        // A null parse yields a record with all 28 components null, so the refiner and toResponse
        // still get a non-null record.
        if (p == null) {
            return new VehicleRegParsed(null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null);
        }
        // Arguments follow VehicleRegParsed's component order. The owner address prefers
        // getAddress and falls back to getAddressResidence when that is blank.
        return new VehicleRegParsed(
                normalizePlate(p.getVehicleNo()),
                normalizeVin(p.getVin()),
                cleanModelName(p.getModelName()),
                p.getModelYear(),
                trimOrNull(p.getManufactureYearMonth()),
                trimOrNull(p.getCarType()),
                trimOrNull(p.getVehicleUse()),
                trimOrNull(p.getFuelType()),
                p.getDisplacement(),
                parseInteger(p.getWeight()),
                parseInteger(p.getLengthVal()),
                parseInteger(p.getWidthVal()),
                parseInteger(p.getHeightVal()),
                parseInteger(p.getMaxLoad()),
                trimOrNull(p.getPower()),
                trimOrNull(p.getEngineType()),
                normalizeDateForUi(p.getFirstRegistratedAt()),
                parseInteger(p.getSeating()),
                null, // 형식승인번호: 어댑터가 추출하지 않는 필드
                trimOrNull(p.getModelCode()),
                trimOrNull(p.getOwnerName()),
                extractOwnerIdFront(p.getOwnerId()),
                trimOrNull(firstNonBlank(p.getAddress(), p.getAddressResidence())),
                // 어댑터가 추출하지 않는 필드
                null, null, null, null, null
        );
    }

    /**
     * Blank lines are skipped and the rest are trimmed and joined with '\n'; the result is null
     * when nothing remains.
     */
    private String collectRawText(List<OcrWord> words) {
        if (words == null || words.isEmpty()) return null;
        List<TextLine> lines = LineGrouper.group(words, 0.5);
        StringBuilder sb = new StringBuilder();
        for (TextLine l : lines) {
            String t = l.fullText();
            if (!StringUtils.hasText(t)) continue;
            if (sb.length() > 0) sb.append('\n');
            sb.append(t.trim());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Commas and whitespace are removed before the first digit run is taken, e.g. "1,450 kg"
     * becomes "1450kg" and then 1450. A minus sign is dropped, and a run beyond int range throws
     * NumberFormatException and yields null.
     */
    private Integer parseInteger(String value) {
        if (!StringUtils.hasText(value)) return null;
        String cleaned = value.replaceAll("[,\\s]", "");
        Matcher m = NUMBER_PATTERN.matcher(cleaned);
        if (!m.find()) return null;
        try { return Integer.parseInt(m.group(1)); }
        catch (NumberFormatException ignored) { return null; }
    }

    /**
     * A full seven-digit back part is kept as "front-back", e.g. "123456 7654321" gives
     * "123456-7654321". A masked back part keeps only the front, e.g. "123456-7******" gives
     * "123456".
     */
    private String extractOwnerIdFront(String ownerId) {
        if (!StringUtils.hasText(ownerId)) return null;
        String trimmed = ownerId.trim();

        Matcher m1 = OWNER_ID_FRONT_PATTERN.matcher(trimmed);
        if (m1.find()) {
            String back = m1.group(2);
            return back.matches("\\d{7}") ? m1.group(1) + "-" + back : m1.group(1);
        }
        // When no back part can be matched, a lone six-digit run is returned, else null.
        Matcher m2 = OWNER_ID_FRONT_ONLY_PATTERN.matcher(trimmed);
        return m2.find() ? m2.group(1) : null;
    }

    /**
     * Only the exact yyyy-MM-dd shape is rewritten with dots, e.g. "1234-56-78" becomes
     * "1234.56.78"; any other text is returned trimmed but otherwise untouched.
     */
    private String normalizeDateForUi(String rawDate) {
        if (!StringUtils.hasText(rawDate)) return null;
        String trimmed = rawDate.trim();
        if (trimmed.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return trimmed.replace('-', '.');
        }
        return trimmed;
    }

    /**
     * Returns the first candidate with text as it is, untrimmed; the caller trims it.
     */
    private String firstNonBlank(String... candidates) {
        if (candidates == null) return null;
        for (String c : candidates) if (StringUtils.hasText(c)) return c;
        return null;
    }

    /**
     * Size is checked first. A file then passes if either its lower-cased content type or its
     * lower-cased filename ending is allowed, so a generic content type with a ".png" name still
     * passes.
     */
    private void validateFile(MultipartFile file) {
        if (file.getSize() > MAX_FILE_SIZE_BYTES) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일은 최대 20MB까지 허용됩니다.");
        }
        String contentType = Optional.ofNullable(file.getContentType())
                .map(String::trim).map(String::toLowerCase).orElse("");
        String fileName = Optional.ofNullable(file.getOriginalFilename())
                .map(String::trim).map(String::toLowerCase).orElse("");

        boolean contentTypeAllowed = ALLOWED_CONTENT_TYPES.contains(contentType);
        boolean extensionAllowed = ALLOWED_EXTENSIONS.stream().anyMatch(fileName::endsWith);

        if (!contentTypeAllowed && !extensionAllowed) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "PDF/JPG/PNG/WEBP 파일만 업로드할 수 있습니다.");
        }
    }

    /**
     * Null, empty and whitespace-only values all become null; anything else is returned trimmed.
     */
    private String trimOrNull(String value) {
        if (!StringUtils.hasText(value)) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Strips one trailing circled number (① to ⑳ or ㉑ to ㉟) and then one trailing space-separated
     * number of one or two digits, e.g. "ABC ②" and "ABC 12" both give "ABC". A digit joined to
     * the name with no space before it is kept.
     */
    private String cleanModelName(String raw) {
        String v = trimOrNull(raw);
        if (v == null) return null;
        String cleaned = v.replaceAll("\\s*[①-⑳㉑-㉟]\\s*$", "");
        cleaned = cleaned.replaceAll("\\s+\\d{1,2}\\s*$", "");
        cleaned = cleaned.trim();
        return cleaned.isEmpty() ? null : cleaned;
    }

    /**
     * Whitespace is removed first, so "12 가 3456" matches as "12가3456". A second pass keeps only
     * digits and Hangul, so "12-가3456" also gives "12가3456". If neither pass matches, the original
     * trimmed value is returned, spaces included.
     */
    private String normalizePlate(String raw) {
        String v = trimOrNull(raw);
        if (v == null) return null;
        String compact = v.replaceAll("\\s+", "");
        Matcher exact = PLATE_PATTERN.matcher(compact);
        if (exact.find()) return exact.group();

        String onlyKorNum = compact.replaceAll("[^0-9가-힣]", "");
        Matcher noSpace = PLATE_PATTERN.matcher(onlyKorNum);
        if (noSpace.find()) return noSpace.group();
        return v;
    }

    /**
     * Uppercases the value, drops non-alphanumerics and returns the first valid 17-character run.
     * Otherwise the first 17 characters are returned, a shorter value as it is, or null when
     * nothing is left; a string containing I, O or Q therefore falls through to this truncation.
     */
    private String normalizeVin(String raw) {
        String v = trimOrNull(raw);
        if (v == null) return null;
        String upper = v.toUpperCase().replaceAll("[^A-Z0-9]", "");
        Matcher m = VIN_PATTERN.matcher(upper);
        if (m.find()) return m.group();
        return upper.length() > 17 ? upper.substring(0, 17) : (upper.isEmpty() ? null : upper);
    }

    private boolean hasText(String v) { return StringUtils.hasText(v); }

    /**
     * Null or blank gives "unknown"; line breaks become spaces and the text is capped at 160
     * characters.
     */
    private String shorten(String message) {
        if (!StringUtils.hasText(message)) return "unknown";
        String oneLine = message.replace('\n', ' ').replace('\r', ' ').trim();
        return oneLine.length() <= 160 ? oneLine : oneLine.substring(0, 160);
    }
}
