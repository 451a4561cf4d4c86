package dalmelia.cexport.api.process;

import dalmelia.cexport.api.process.dto.response.MalsoDocOcrResponse;
import dalmelia.cexport.api.process.dto.response.MalsoVehicleInfo;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.clova.ClovaTextBuilder;
import dalmelia.cexport.global.clova.OcrClient;
import dalmelia.cexport.global.clova.OcrErrorReason;
import dalmelia.cexport.global.clova.OcrWord;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.VehicleRepository;
import dalmelia.cexport.repository.VehicleVinView;

import java.time.LocalDate;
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
 * 말소증 OCR 서비스 (사진·PDF)
 *
 * 파이프라인:
 *   1) OCR 로 단어 추출 후 줄 단위 본문 구성
 *   2) 정규식으로 VIN / 번호판 / 말소등록일 / 차량 제원 추출
 *   3) LLM 보정 — 필요할 때만 보완
 *
 * dateOnly=true 인 경우는 정규식 추출 결과(말소등록일 + 제원)만 반환한다 (LLM 보정·차량 매칭 생략).
 *
 * dateOnly=false 인 경우 companyId 가 주어지면 본문의 VIN 을 기업 차량과 매칭해
 * 매칭되면 vehicleId 를 함께 내려준다.
 *
 * OCR/파싱 실패는 빈 값을 반환하지 않고 예외를 던진다.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class MalsoDocOcrService {

    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, which fits in int arithmetic before widening to long;
     * the error message calls this 20MB.
     */
    private static final long MAX_FILE_SIZE_BYTES = 20 * 1024 * 1024;

    private static final Set<String> ALLOWED_CONTENT_TYPES = Set.of(
            "application/pdf", "image/jpeg", "image/png", "image/jpg", "image/webp");

    private static final Set<String> ALLOWED_EXTENSIONS = Set.of(
            ".pdf", ".jpg", ".jpeg", ".png", ".webp");

    /** 차대번호: 영문 대문자(I/O/Q 제외) + 숫자 17자리. */
    private static final Pattern VIN_PATTERN =
            Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    /**
     * 번호판: [지역 접두(서울/부산/…)] [+ 공백] + 2~3자리 + 1글자(한글) + 4자리.
     * 좌측 경계(negative lookbehind)로 긴 숫자열의 부분 문자열을 번호판으로 오인하지 않도록 하고,
     * "서울 100가1234" 처럼 지역명이 붙은 표기도 통째 캡처되도록 한다.
     * 지역 접두는 2글자 지역명 뒤에 선택적 공백을 허용한다("서울 100가1234" / "서울100가1234" 모두 매칭).
     * 우측 경계(negative lookahead)로 긴 숫자열 부분 매칭 차단.
     */
    private static final Pattern PLATE_PATTERN =
            Pattern.compile("((?<![0-9])(?:(?:서울|부산|대구|인천|광주|대전|울산|세종|경기|강원|충북|충남|전북|전남|경북|경남|제주)\\s?)?[0-9]{2,3}[가-힣][0-9]{4}(?![0-9]))");

    /** 날짜: 2021.03.02 / 2021-3-2 / 2021년 3월 2일 */
    private static final Pattern DATE_PATTERN =
            Pattern.compile("(\\d{4})[.\\-/년\\s]+(\\d{1,2})[.\\-/월\\s]+(\\d{1,2})");

    // ── 항목명 기준 차량 제원 추출 패턴 ──────────────────────
    private static final Pattern CAR_TYPE_PATTERN =
            Pattern.compile("(승용|승합|화물|특수|이륜)");
    private static final Pattern VEHICLE_USE_PATTERN =
            Pattern.compile("(자가용|영업용|사업용|관용)");
    private static final Pattern ENGINE_TYPE_PATTERN =
            Pattern.compile("([0-9]{0,2}[A-Z][A-Z0-9]{1,8})"); // 대문자 시작 — 소문자 섞인 모델명은 제외
    private static final Pattern SPEC_NO_PATTERN =
            Pattern.compile("(A\\d{2}-\\d-\\d{4,6}-\\d{4}-\\d{4})"); // 제원관리번호 형식(A00-0-NNNNNN-NNNN-NNNN)만 캡처
    private static final Pattern LIEN_COUNT_PATTERN =
            Pattern.compile("(\\d{1,3})건");                       // 압류/저당 건수
    private static final Pattern BIZ_PERIOD_PATTERN =
            Pattern.compile("(\\d{4}[.\\-/]\\d{1,2}[.\\-/]\\d{1,2}\\s*[~\\-]\\s*\\d{4}[.\\-/]\\d{1,2}[.\\-/]\\d{1,2})"); // 시작~종료(구분자 ~ 또는 -)

    // ── 주행거리 ───────────────────────
    private static final Pattern MILEAGE_PATTERN =
            Pattern.compile("(\\d{5,7})");                          // 주행거리 ≈ 5~7자리 정수
    /** 주행거리 검색 창을 이 키워드 앞에서 잘라 뒤따르는 VIN 조각을 제외한다. */
    private static final String[] MILEAGE_STOP = {"차대번호", "ChassisNo", "차명", "Model"};

    private final OcrClient clovaOcrClient;
    private final MalsoDocLlmRefiner llmRefiner;
    private final VehicleRepository vehicleRepository;

    public MalsoDocOcrResponse parseMalsoDocument(MultipartFile file) {
        return parseMalsoDocument(file, false, null);
    }

    public MalsoDocOcrResponse parseMalsoDocument(MultipartFile file, boolean dateOnly) {
        return parseMalsoDocument(file, dateOnly, null);
    }

    /**
     * @param dateOnly  true 면 정규식 추출 결과만 반환하고 LLM 보정과 차량 매칭을 생략한다.
     * @param companyId 기업 스코프 — VIN 이 이 기업의 차량과 매칭되면 vehicleId/기존 번호판을 반환한다
     *                  (dateOnly=false 일 때만 적용). null 이면 매칭 생략.
     */
    public MalsoDocOcrResponse parseMalsoDocument(MultipartFile file, boolean dateOnly,
                                                  Long companyId) {
        // Checked before validateFile because validateFile reads size, type and name without a
        // null check.
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드된 파일이 없습니다.");
        }
        validateFile(file);

        // Fails fast on missing OCR configuration before the file bytes are read or any OCR call
        // is made.
        if (!clovaOcrClient.isConfigured()) {
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    "OCR API 설정이 올바르지 않습니다.");
        }

        try {
            byte[] bytes = file.getBytes();
            // A blank or missing original name falls back to "malso-doc", so the OCR client always
            // receives a non-empty name.
            String fileName = Optional.ofNullable(file.getOriginalFilename())
                    .filter(StringUtils::hasText).orElse("malso-doc");

            // 1) OCR — 단어를 줄 단위 본문으로 합친다
            List<OcrWord> words = clovaOcrClient.recognize(bytes, fileName);
            String plainText = ClovaTextBuilder.buildPlainText(words);

            // 2) 정규식 추출 — dateOnly 면 말소등록일 + 제원만
            String malsoDate = findMalsoDate(plainText);
            // Never null; for blank text every field is null, and isEmpty decides whether
            // vehicleInfo is sent at all.
            MalsoVehicleInfo info = extractVehicleInfo(plainText);

            // Returns before VIN and plate extraction, LLM refinement and vehicle matching, so
            // companyId is ignored here.
            if (dateOnly) {
                log.info("[MalsoDocOcr] dateOnly regex date={} spec={}",
                        malsoDate, info.isEmpty() ? "none" : "found");
                return new MalsoDocOcrResponse(
                        trimOrNull(malsoDate), null, null, null)
                        .withVehicleInfo(info.isEmpty() ? null : info);
            }

            String vin = extractVin(plainText);
            String plateNo = extractPlate(plainText);
            log.info("[MalsoDocOcr] regex vin={} date={} plate={}", vin, malsoDate, plateNo);

            // 3) LLM 보정
            MalsoDocOcrResponse base = new MalsoDocOcrResponse(
                    trimOrNull(malsoDate), trimOrNull(vin), trimOrNull(plateNo), null)
                    .withVehicleInfo(info.isEmpty() ? null : info);

            MalsoDocOcrResponse refined = llmRefiner.refineIfNeeded(base, plainText);

            // 4) 본문 VIN → 기업 차량 매칭 → vehicleId 연결 (+ 기존 번호판 + matchStatus 확정)
            VehicleVinView match = matchVehicle(companyId, plainText);
            if (match == null) {
                return refined;
            }
            // 차량의 현재 단계로 완료 가능 여부를 결정한다.
            String status = match.getStage() == VehicleStage.BEFORE_DEREGISTRATION
                    ? "COMPLETABLE"
                    : "ALREADY_DONE";
            log.info("[MalsoDocOcr] matched vehicleId={} vin={} stage={} → {}",
                    match.getId(), match.getVin(), match.getStage(), status);
            // The VIN is replaced by the stored vehicle VIN; the OCR plate stays, and the stored
            // plate goes in its own field.
            return new MalsoDocOcrResponse(
                    refined.getMalsoDate(), match.getVin(), refined.getPlateNo(), null,
                    match.getId(), status, match.getPlateNo(),
                    refined.getVehicleInfo());
        } catch (BusinessException e) {
            // Rethrown unchanged so validation errors keep their own code instead of becoming
            // EXTERNAL_API_ERROR.
            throw e;
        } catch (Exception e) {
            // Everything else, such as a failed getBytes or OCR call, is reported as
            // EXTERNAL_API_ERROR with the cause attached.
            log.error("말소증 OCR 처리 실패", e);
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR,
                    OcrErrorReason.message("말소증", e), e);
        }
    }

    private static String extractVin(String s) {
        if (!StringUtils.hasText(s)) return null;
        // 공백으로 분리된 VIN 에 대응하기 위해 \s 를 모두 제거한 뒤 패턴 매칭.
        Matcher m = VIN_PATTERN.matcher(s.replaceAll("\\s+", "").toUpperCase());
        return m.find() ? m.group() : null;
    }

    /**
     * 본문에 기업 차량의 VIN 이 포함되어 있는지 대조한다.
     *
     * <p>완전 일치가 아닌 부분 포함(contains)으로 판정하며, 17자 미만 VIN 은 건너뛴다.
     *
     * <p>여러 차량이 매칭되면 <b>말소예정(BEFORE_DEREGISTRATION) 차량을 우선</b>하고,
     * 없으면 첫 매칭 차량을 반환한다.
     *
     * @return 매칭된 차량, 없으면 null
     */
    private VehicleVinView matchVehicle(Long companyId, String plainText) {
        // With no company scope or no text, the refined result is returned without a vehicleId.
        if (companyId == null || !StringUtils.hasText(plainText)) return null;
        String compact = plainText.replaceAll("\\s+", "").toUpperCase();

        VehicleVinView fallback = null;
        for (VehicleVinView v : vehicleRepository.findVinViewsByCompanyId(companyId)) {
            String vin = v.getVin();
            if (vin == null) continue;
            // Stored VINs are compared without separators, so "KMH-..." with hyphens still
            // matches. Values shorter than 17 characters are skipped so that short fragments
            // cannot match by contains.
            String norm = vin.replaceAll("[^A-Za-z0-9]", "").toUpperCase();
            if (norm.length() < 17 || !compact.contains(norm)) continue;
            // 말소예정 차량을 찾으면 즉시 반환, 아니면 첫 매칭을 폴백으로 둔다.
            if (v.getStage() == VehicleStage.BEFORE_DEREGISTRATION) return v;
            if (fallback == null) fallback = v;
        }
        return fallback;
    }

    private static String extractPlate(String s) {
        if (!StringUtils.hasText(s)) return null;
        // VIN 추출과 동일한 이유로 \s 모두 제거.
        Matcher m = PLATE_PATTERN.matcher(s.replaceAll("\\s+", ""));
        return m.find() ? m.group(1) : null;
    }

    /**
     * 키워드 근접 우선 → 첫 유효 날짜 fallback.
     * 키워드: "말소등록일" / "말소일자" / "DateofDe-registration"
     */
    private static String findMalsoDate(String s) {
        if (!StringUtils.hasText(s)) return null;
        // \s 모두 제거 — 공백으로 분리된 토큰 대응
        String compact = s.replaceAll("\\s+", "");
        // Keyword order sets priority. Unlike near(), the 60-character window starts at the
        // keyword itself.
        String[] keywords = {"말소등록일", "말소일자", "DateofDe-registration"};
        for (String kw : keywords) {
            int idx = compact.indexOf(kw);
            if (idx < 0) continue;
            int end = Math.min(compact.length(), idx + 60);
            Matcher m = DATE_PATTERN.matcher(compact.substring(idx, end));
            if (m.find()) return normalizeDate(m.group());
        }
        // Fallback takes the first date anywhere in the text, which may be a different date on the
        // document.
        Matcher m = DATE_PATTERN.matcher(compact);
        if (m.find()) return normalizeDate(m.group());
        return null;
    }

    private static String normalizeDate(String s) {
        if (!StringUtils.hasText(s)) return null;
        // LocalDate.of rejects impossible values such as month 13, giving null. "2021년3월2일"
        // becomes "2021-03-02".
        Matcher m = DATE_PATTERN.matcher(s.replaceAll("\\s+", ""));
        if (!m.find()) return null;
        try {
            LocalDate d = LocalDate.of(
                    Integer.parseInt(m.group(1)),
                    Integer.parseInt(m.group(2)),
                    Integer.parseInt(m.group(3)));
            return d.toString(); // yyyy-MM-dd
        } catch (Exception e) {
            return null;
        }
    }

    // ── 항목명 기준 차량 제원 추출 ──────────────────────────────────────────
    // 각 호출은 공백 제거된 본문(compact)에서 항목명 뒤의 값을 찾는다.

    private static MalsoVehicleInfo extractVehicleInfo(String plainText) {
        if (!StringUtils.hasText(plainText)) {
            return new MalsoVehicleInfo(null, null, null, null, null, null, null, null, null, null);
        }
        String compact = plainText.replaceAll("\\s+", "");
        return new MalsoVehicleInfo(
                near(compact, CAR_TYPE_PATTERN, 30, "차종"),
                extractVehicleUse(compact),
                near(compact, ENGINE_TYPE_PATTERN, 25, "원동기형식"),
                firstMatch(compact, SPEC_NO_PATTERN),
                normalizeDate(near(compact, DATE_PATTERN, 45, "최초등록일", "DateofInitial")),
                extractMileage(compact),
                near(compact, BIZ_PERIOD_PATTERN, 60, "사업용사용기간", "PeriodofBusinessUsage"),
                normalizeDate(near(compact, DATE_PATTERN, 50, "생년월일", "DateofBirth")),
                extractLienCount(compact, "압류", "Seizure"),
                extractLienCount(compact, "저당권", "Mortgage"));
    }

    /** 키워드 근처의 "NNN건" → 건수 (없으면 null). */
    private static Integer extractLienCount(String compact, String... keywords) {
        String raw = near(compact, LIEN_COUNT_PATTERN, 20, keywords);
        if (raw == null) return null;
        try {
            // Input like "3건" gives 3; at most three digits, so parsing cannot overflow.
            int n = Integer.parseInt(raw.replace("건", ""));
            return n >= 0 ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ── 공용 헬퍼 ──────────────────────────────────────────────────────────────

    /** 키워드 순서대로, 키워드 뒤 maxDist 자 창에서 pattern 첫 매칭(그룹0). 모두 미매치면 null. */
    private static String near(String compact, Pattern pattern, int maxDist, String... keywords) {
        for (String kw : keywords) {
            // Only the first occurrence of each keyword is examined; a later occurrence is never
            // tried.
            int idx = compact.indexOf(kw);
            if (idx < 0) continue;
            // The window starts after the keyword, so characters of the keyword itself cannot be
            // matched.
            int from = idx + kw.length();
            Matcher m = pattern.matcher(compact.substring(from, Math.min(compact.length(), from + maxDist)));
            if (m.find()) return m.group();
        }
        return null;
    }

    /** 본문 전체 첫 매칭(그룹0). */
    private static String firstMatch(String compact, Pattern pattern) {
        Matcher m = pattern.matcher(compact);
        return m.find() ? m.group() : null;
    }

    /**
     * 용도(자가용 등) — "용도" 등장 위치마다 뒤 40자 창을 독립적으로 검사한다.
     * "증명서용도" 처럼 "증명서" 바로 뒤의 "용도"는 건너뛴다.
     */
    private static String extractVehicleUse(String compact) {
        int from = 0;
        while (true) {
            int idx = compact.indexOf("용도", from);
            if (idx < 0) return null;
            // Skips the "용도" in "증명서용도", which is the certificate's purpose rather than the
            // vehicle's use.
            boolean isCertUse = idx >= 3 && compact.startsWith("증명서", idx - 3);
            if (!isCertUse) {
                Matcher m = VEHICLE_USE_PATTERN.matcher(
                        compact.substring(idx + 2, Math.min(compact.length(), idx + 2 + 40)));
                if (m.find()) return m.group(1);
            }
            // Moves past this occurrence. The loop ends only when no further "용도" exists.
            from = idx + 2;
        }
    }

    /**
     * 주행거리. 쉼표를 제거한 본문에서 키워드 뒤 60자 창의 5~7자리 후보를 스캔한다.
     * ① 다음 항목명(차대번호/차명 등)에서 창을 잘라 VIN 조각을 제외하고,
     * ② 후보의 좌우가 대문자인 경우(= VIN 영문 문맥)도 건너뛴다.
     */
    private static Integer extractMileage(String compact) {
        // Commas are removed so that "123,456" is read as 123456.
        String text = compact.replace(",", "");
        for (String kw : new String[]{"주행거리", "Mileage"}) {
            int idx = text.indexOf(kw);
            if (idx < 0) continue;
            int from = idx + kw.length();
            String window = text.substring(from, Math.min(text.length(), from + 60));
            // Cutting at every stop word that appears leaves the window ending before the earliest
            // one.
            for (String stop : MILEAGE_STOP) {          // 다음 항목명 전에서 절단
                int cut = window.indexOf(stop);
                if (cut >= 0) window = window.substring(0, cut);
            }
            Matcher m = MILEAGE_PATTERN.matcher(window);
            while (m.find()) {
                if (isVinFragment(window, m.start(), m.end())) continue; // VIN 영문 문맥 → 다음 후보
                try {
                    int km = Integer.parseInt(m.group());
                    // Zero values such as "00000" are skipped in favour of a later candidate.
                    if (km > 0) return km;
                } catch (NumberFormatException ignored) { /* 다음 후보 */ }
            }
        }
        return null;
    }

    /** 후보 바로 앞이나 뒤가 대문자면 VIN 조각으로 보고 true. */
    private static boolean isVinFragment(String window, int start, int end) {
        // Only uppercase neighbours count, so a lowercase unit such as "km" right after the number
        // does not exclude it.
        if (start > 0 && Character.isUpperCase(window.charAt(start - 1))) return true;
        return end < window.length() && Character.isUpperCase(window.charAt(end));
    }

    private void validateFile(MultipartFile file) {
        if (file.getSize() > MAX_FILE_SIZE_BYTES) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "업로드 파일은 최대 20MB까지 허용됩니다.");
        }
        String contentType = Optional.ofNullable(file.getContentType())
                .map(String::trim).map(String::toLowerCase).orElse("");
        String fileName = Optional.ofNullable(file.getOriginalFilename())
                .map(String::trim).map(String::toLowerCase).orElse("");
        boolean ctOk = ALLOWED_CONTENT_TYPES.contains(contentType);
        // Either a listed content type or a listed extension is enough, so a generic content type
        // with a ".pdf" name still passes.
        boolean extOk = ALLOWED_EXTENSIONS.stream().anyMatch(fileName::endsWith);
        if (!ctOk && !extOk) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "PDF/JPG/PNG/WEBP 파일만 업로드할 수 있습니다.");
        }
    }

    private static String trimOrNull(String value) {
        if (!StringUtils.hasText(value)) return null;
        String t = value.trim();
        return t.isEmpty() ? null : t;
    }
}
